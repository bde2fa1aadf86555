/*
 * Declares a single no-argument callback that implementers supply for item clicks.
 */
package com.smart.lemarche.help

interface OnAdapterClickInterface {
    fun onItemClicked()
}
