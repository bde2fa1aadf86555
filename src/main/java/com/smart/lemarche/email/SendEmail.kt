/*
 * Sends a form-encoded POST on a new background thread and reports the outcome to the callback as
 * "Success" or "Error". The target URL comes from the system property lemarche.mail.url, with a
 * built-in default. performPostCall returns as soon as the thread starts, so the callback always
 * runs on that worker thread.
 */
package com.smart.lemarche.email

import android.util.Log
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object SendEmail {
    fun performPostCall(params : String, callback : (String) -> Unit ) {
        val thread = Thread( Runnable {
            var connection: HttpURLConnection? = null
            try {
                val request = URL(System.getProperty("lemarche.mail.url", "http://mail-relay.example/send_mail.php"))

                connection = request.openConnection() as HttpURLConnection

                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                connection.requestMethod = "POST"
                // Fixed-length mode needs the byte count, not the character count: "é" is one
                // character but two UTF-8 bytes.
                connection.setFixedLengthStreamingMode(params.toByteArray().size)

                // the parameters come form-encoded, each value on its own, and go in the body alone
                OutputStreamWriter(connection.outputStream).use { outputStreamWriter ->
                    outputStreamWriter.write(params)
                }

                // Only 200 counts as success; any other status, including other 2xx codes, yields
                // "Error".
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val text = connection.inputStream.bufferedReader().use { it.readText() }
                    Log.e("gtag", "EMAIL RESPONSE: "+connection.responseMessage+" "+text)
                    callback("Success")
                } else{
                    // errorStream can be null, in which case text is null and is logged as "null".
                    val text = connection.errorStream?.bufferedReader()?.use { it.readText() }
                    Log.e("gtds", "ERROR ON EMAIL: "+text)
                    callback("Error")

                }

            } catch (error : MalformedURLException) {
                callback("Error")
                error.printStackTrace()
            } catch (error : IOException) {
                callback("Error")
                error.printStackTrace()
            } finally {
                // Runs on every path, so the connection is released even after a caught exception.
                connection?.disconnect()
            }
        })
        thread.start()
    }
}
