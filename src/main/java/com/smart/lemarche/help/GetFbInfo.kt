/*
 * Requests the current Facebook user's id, name and email with an asynchronous Graph API me
 * request. On success it passes the completion callback an FbObject built from those values and a
 * large profile picture address derived from the id.
 */
package com.smart.lemarche.help

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.GraphRequest
import org.json.JSONException

class GetFbInfo {
    fun fetchFbUserInfo(completion: (FbObject) -> Unit) {
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken())
        { jsonObject, response ->
            if (jsonObject != null) {
                try {
                    val id: String = jsonObject.getString("id")
                    val name: String = jsonObject.getString("name")
                    val head: String = "http://graph.facebook.com/" + id + "/picture?type=large"
                    // the callback is only invoked when the account exposes an email
                    if (jsonObject.has("email")) {
                        val email: String = jsonObject.getString("email")
                        completion(FbObject(id, name, email, head))
                    }
                } catch (e: JSONException) {
                    // A missing id or name field ends up here: the error is printed and completion
                    // is never called.
                    e.printStackTrace()
                }
            }
        }
        val parameters = Bundle()
        // These field names match the keys the callback above reads from the returned JSON.
        parameters.putString("fields", "id,name,email")
        request.parameters = parameters
        request.executeAsync()
    }
}
