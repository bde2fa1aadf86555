package com.smart.lemarche.help

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import com.smart.lemarche.R
import java.util.UUID
import java.util.regex.Pattern

object MethodHelp {
    private var uniqueID: String? = null
    private var PREF_UNIQUE_ID: String = "PREF_UNIQUE_ID"

    /**
     * function doit return an integer
     * she check the sdk version
     * if the sdk version is 23 or higher
     * then we get color normally
     * else we get an absolute code color
     */
    fun getColorWrapper(context: Context): Int {
        // Context.getColor exists only from API 23. Older devices get the fixed Color.RED.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColor(R.color.colorRed)
        } else {
            Color.RED
        }
    }

    /**
     * function doit return an integer
     * she check the sdk version
     * if the sdk version is 23 or higher
     * then we get color normally
     * else we get an absolute code color
     */
    fun getNormalColorWrapper(context: Context): Int {
        // Same API 23 split as getColorWrapper, falling back to Color.GRAY.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColor(R.color.colorGray)
        } else {
            Color.GRAY
        }
    }

    /**
     * fonction to check if we have a responsible mail
     *  with Regular expression
     *  ^: this symbol means that every thing after her should be in the beggin
     *  $: this symbol means that every thing before her should be in the end
     *  [A-Z]: this means that character from A to Z (case insensitive)
     *  {2,4}: this means that number of character should be between 2 to 4
     *  if we have a responsable mail we return (true) else we return (false)
     */
    fun isEmailValid(email: String?): Boolean {
        val expression: String = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        // A null email becomes the text "null", which has no @ and so never matches.
        val matcher = pattern.matcher(email.toString())
        return matcher.matches()
    }

    /**
     * functions to encode mail
     */
    fun encodeString(string: String): String {
        return string.replace(".", ",")
    }

    /**
     * functions to decode mail
     */
    fun decodeString(string: String): String {
        return string.replace(",", ".")
    }

    /**
     * Synchronized so that two first calls cannot create and store two different UUIDs.
     */
    @Synchronized
    fun id(context: Context): String? {
        if (uniqueID == null) {
            // The preferences file name and the key are the same string. After the first call the
            // value is served from memory.
            val sharedPrefs: SharedPreferences = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE)
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null)
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString()
                val editor: SharedPreferences.Editor = sharedPrefs.edit()
                editor.putString(PREF_UNIQUE_ID, uniqueID)
                editor.apply()
            }
        }
        return uniqueID
    }
}
