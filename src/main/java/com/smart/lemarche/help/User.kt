package com.smart.lemarche.help

/*
Model User Object
*/
data class User (
        var devise_id: String ?= "",
        var username: String ?= "",
        var email: String ?= "",
        var accountType: String ?="",
        var password: String ?="",
        var tel:String ?= "",
        var data: String ?= ""
)
