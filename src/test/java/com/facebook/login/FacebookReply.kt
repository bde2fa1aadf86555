package com.facebook.login

import android.content.Intent
import com.facebook.AccessToken

/**
 * Reads the sign-in request that a LoginButton sends to FacebookActivity, and makes the reply
 * that FacebookActivity hands back: the sign-in service is not reachable here, so the test
 * chooses the token.
 */
object FacebookReply {
    private fun request(sent: Intent): LoginClient.Request =
        sent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable(LoginFragment.EXTRA_REQUEST)!!

    fun permissions(sent: Intent): Set<String> = request(sent).permissions

    fun signedIn(sent: Intent, token: AccessToken): Intent =
        Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request(sent), token))
}
