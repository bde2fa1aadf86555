/*
 * Keeps process-wide mutable Modal lists and a string-keyed map, shared by all callers.
 */
package com.smart.lemarche.help

class CompanionObject{
    companion object{
        var items: ArrayList<Modal>? = null
        var voirPlusArrayList:ArrayList<Modal>? = null
        var dict = HashMap<String, ArrayList<Modal>>()

    }
}
