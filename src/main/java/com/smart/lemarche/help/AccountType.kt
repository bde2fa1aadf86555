/*
 * Holds a top-level mutable account type string with a fixed starting value.
 */
package com.smart.lemarche.help

    var accountType = "deviceAccont"
