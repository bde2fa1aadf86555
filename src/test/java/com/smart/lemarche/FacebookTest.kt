/*
 * Checks the Facebook sign-in paths with tokens built in the test: the sign-in screen's
 * LoginButton, the cart, delivery and account tab under valid and expired tokens, and the account
 * tab's response to profile changes. FacebookReply reads the request each LoginButton sends and
 * builds the reply that receiveResult feeds back. The current token is cleared after every test,
 * so none carries over.
 */
package com.smart.lemarche

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.login.FacebookReply
import com.facebook.login.widget.LoginButton
import com.smart.lemarche.cart.CartPendingConfirmation
import com.smart.lemarche.confirm.ConfirmViewController
import com.smart.lemarche.livraison.LivraisonInfo
import com.smart.lemarche.main.MainActivity
import com.smart.lemarche.my_account.commandes.CommandesViewController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    /**
     * Only the expiry varies: user id "42" and the "email" permission are fixed, so a past date
     * gives an expired token.
     */
    private fun token(expires: Date) = AccessToken("token", FacebookSdk.getApplicationId(), "42", listOf("email"), null, null, null, expires, null, null)

    @After
    fun signOut() = AccessToken.setCurrentAccessToken(null)

    @Test
    fun signInScreenLoginButtonAsksEmailAndItsReplyOpensDelivery() {
        AppHost.start()
        val confirm = Robolectric.buildActivity(ConfirmViewController::class.java).setup().get()
        confirm.findViewById<LoginButton>(R.id.login_button).performClick()
        val request = shadowOf(confirm).nextStartedActivityForResult.intent
        assertEquals(setOf("email"), FacebookReply.permissions(request))
        // Replying with a token an hour ahead makes it current; the screen then starts delivery
        // and home, in that order.
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, FacebookReply.signedIn(request, token(Date(System.currentTimeMillis() + 3600_000))))
        assertEquals("42", AccessToken.getCurrentAccessToken()!!.userId)
        assertEquals(LivraisonInfo::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
    }

    @Test
    fun validTokenSignsInCartAccountTabAndOrdersExpiredDoesNot() {
        AppHost.start()
        // A valid token counts as signed in, so the cart goes straight to delivery and home rather
        // than the sign-in screen.
        AccessToken.setCurrentAccessToken(token(Date(System.currentTimeMillis() + 3600_000)))
        AppHost.fillCart(RuntimeEnvironment.getApplication(), AppHost.product("p01", "Pomme", "12 Dhs") to "1")
        val cart = Robolectric.buildActivity(CartPendingConfirmation::class.java).setup().get()
        cart.findViewById<Button>(R.id.confirm_btn_action).performClick()
        assertEquals(LivraisonInfo::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
        // the profile request cannot reach the service, so no e-mail comes and the order is refused
        val livraison = Robolectric.buildActivity(LivraisonInfo::class.java).setup().get()
        livraison.findViewById<Button>(R.id.livraison_commande_btn).performClick()
        assertEquals("Vous devez se connecter avec un compte pour passer la commande\nverifier votre connexion internet et réessayer.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_dialog).text.toString())

        // With a valid token, the tab shows the Facebook button and hides the account button, and
        // row 0 opens the orders screen.
        val main = AppHost.accountTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.account_fb_login_button).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.account_connect).visibility)
        // rows in key order: "Mes Commandes", "Termes et conditions"
        main.findViewById<RecyclerView>(R.id.my_account_recycle_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(CommandesViewController::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A token that expired a second ago counts as signed out: the cart sends the user to
        // sign-in, and the orders row shows a dialog instead.
        AccessToken.setCurrentAccessToken(token(Date(System.currentTimeMillis() - 1000)))
        cart.findViewById<Button>(R.id.confirm_btn_action).performClick()
        assertEquals(ConfirmViewController::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
        val signedOut = AppHost.accountTab()
        assertEquals(View.GONE, signedOut.findViewById<View>(R.id.account_fb_login_button).visibility)
        assertEquals("Se Connecter", signedOut.findViewById<Button>(R.id.account_connect).text.toString())
        signedOut.findViewById<RecyclerView>(R.id.my_account_recycle_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(null, shadowOf(signedOut).nextStartedActivity)
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_dialog).visibility)

        // the account tab's own button: its request asks for the e-mail and its reply shows the Facebook state
        signedOut.findViewById<LoginButton>(R.id.account_fb_login_button).performClick()
        val request = shadowOf(signedOut).nextStartedActivityForResult.intent
        assertEquals(setOf("email"), FacebookReply.permissions(request))
        shadowOf(signedOut).receiveResult(request, Activity.RESULT_OK, FacebookReply.signedIn(request, token(Date(System.currentTimeMillis() + 3600_000))))
        // Once the reply arrives, the same tab switches to the Facebook state without being
        // rebuilt.
        assertEquals(View.VISIBLE, signedOut.findViewById<View>(R.id.account_fb_login_button).visibility)
        assertEquals(View.GONE, signedOut.findViewById<View>(R.id.account_connect).visibility)
    }

    @Test
    fun profileClearedRefreshesTheAccountTabUntilItCloses() {
        AppHost.start()
        AccessToken.setCurrentAccessToken(token(Date(System.currentTimeMillis() + 3600_000)))
        // A token and a profile are both set before the tab is built, so it starts in the Facebook
        // state.
        Profile.setCurrentProfile(Profile("42", "Ali", null, "Amrani", "Ali Amrani", null))
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val main = AppHost.accountTab(controller)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.account_fb_login_button).visibility)

        // Clearing both lets the open tab switch back to the sign-in button; settle waits for that
        // change.
        AccessToken.setCurrentAccessToken(null)
        Profile.setCurrentProfile(null)
        AppHost.settle { main.findViewById<View>(R.id.account_connect).visibility == View.VISIBLE }
        assertEquals("Se Connecter", main.findViewById<Button>(R.id.account_connect).text.toString())

        // once the screen is gone, a later sign-out no longer reaches it
        controller.pause().stop().destroy()
        // Setting and clearing the profile after destroy must raise nothing; settle runs anything
        // they posted.
        Profile.setCurrentProfile(Profile("42", "Ali", null, "Amrani", "Ali Amrani", null))
        Profile.setCurrentProfile(null)
        AppHost.settle { true }
    }
}
