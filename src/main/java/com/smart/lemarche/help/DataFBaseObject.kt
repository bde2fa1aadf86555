/*
 * Carries one order record: time, customer name, city and address lines, phone, the ordered Modal
 * items and a status.
 */
package com.smart.lemarche.help

data class DataFBaseObject(var timeDate: String?="",
                           var username:String?="",
                           var ville:String?="",
                           var firstAdresse:String?="",
                           var secondAddresse:String?="",
                           var tel:String?="",
                           var objsComanded: ArrayList<Modal>?,
                           var status: String?="")
