package com.smart.lemarche.help

/*
Model of the signed-in user's profile
*/
data class FbObject(
        var id: String? = "",
        var name: String? = "",
        var email: String? = "",
        var head: String? = ""
)
