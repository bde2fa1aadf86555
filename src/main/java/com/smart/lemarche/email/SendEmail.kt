package com.smart.lemarche.email

import android.util.Log
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

object SendEmail {
    fun performPostCall(params : String, callback : (String) -> Unit ) {
        val thread = Thread( Runnable {
            try {
                val urlParameters = params

                // a URL may hold no line break, so the markup's own line breaks are dropped
                val request = URL(System.getProperty("lemarche.mail.url", "http://mail-relay.example/send_mail.php") + urlParameters.replace("\n", ""))
                val encodedData = URLEncoder.encode(urlParameters, "UTF-8")

                val connection = request.openConnection() as HttpURLConnection

                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8\\r\\n")
                connection.requestMethod = "POST"
                connection.setFixedLengthStreamingMode(encodedData.toByteArray().size)

                val outputStreamWriter = OutputStreamWriter(connection.outputStream)
                outputStreamWriter.write(encodedData)
                outputStreamWriter.flush()
                outputStreamWriter.close()

                val inputStream = connection.inputStream

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val text = connection.inputStream
                    Log.e("gtag", "EMAIL RESPONSE: "+connection.responseMessage+" "+text)
                    callback("Success")
                } else{
                    val text = connection.errorStream
                    Log.e("gtds", "ERROR ON EMAIL: "+text)
                    callback("Error")

                }

                inputStream.close()
                connection.disconnect()

            } catch (error : MalformedURLException) {
                callback("Error")
                error.printStackTrace()
            } catch (error : IOException) {
                callback("Error")
                error.printStackTrace()
            }
        })
        thread.start()
    }
}
