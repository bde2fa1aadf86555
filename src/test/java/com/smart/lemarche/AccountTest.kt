/*
 * Drives the sign-in, account-creation, terms and account-tab screens under Robolectric, against
 * the Firebase database and the "Account" shared preferences. Each test calls AppHost.start first,
 * which clears the database root, then seeds users with addUser and clicks buttons. It checks each
 * branch by reading the latest dialog's text and the next started activity. Firebase work
 * completes asynchronously, so the tests wait with AppHost.settle before they read preferences or
 * stored records.
 */
package com.smart.lemarche

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.smart.lemarche.confirm.ConfirmViewController
import com.smart.lemarche.help.User
import com.smart.lemarche.help.ViewDialog
import com.smart.lemarche.livraison.LivraisonInfo
import com.smart.lemarche.main.MainActivity
import com.smart.lemarche.new_account.NewAccount
import com.smart.lemarche.new_account.TermesWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Holds what the sign-in flows save: username, email, account_type and tel. The tests take a
     * null account_type to mean signed out.
     */
    private val account get() = RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE)

    /**
     * Runs the main looper once, so that a dialog posted by a click is shown, then reads its
     * text_dialog view. It reads the latest dialog, so if a click showed none, the text of an
     * older dialog comes back.
     */
    private fun dialogText(): String {
        AppHost.settle { true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_dialog).text.toString()
    }

    /**
     * Each call pops one started intent, so two calls in a row read two launches in order; null
     * means nothing more was started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * User keys are the lowercased e-mail with '.' turned into ',', as the sign-in and creation
     * checks below rely on.
     */
    private fun addUser(key: String, password: String) = FirebaseDatabase.getInstance().reference.child("Users").child(key)
        .setValue(User("dev", "Ali Amrani", "ali@site.ma", "deviceAccont", password, "0600", ""))

    /**
     * A null intentType is the cart path, which opens delivery and home after sign-in; "account"
     * is the account tab's path, which only closes the screen.
     */
    private fun signInScreen(intentType: String?) = Robolectric.buildActivity(ConfirmViewController::class.java,
        Intent(RuntimeEnvironment.getApplication(), ConfirmViewController::class.java).putExtra("intentType", intentType)).setup().get()

    @Test
    fun signInChecksFieldsAndPasswordThenSavesTheAccount() {
        AppHost.start()
        addUser("ali@site,ma", "secret")
        val confirm = signInScreen(null)
        val connect = confirm.findViewById<Button>(R.id.connection_btn)
        // With both fields empty, the screen shows a dialog and turns the hints red.
        connect.performClick()
        assertEquals("Merci de remplir tous les champs.", dialogText())
        assertEquals(confirm.getColor(R.color.colorRed), confirm.findViewById<EditText>(R.id.confirm_email_text).currentHintTextColor)

        type(confirm, R.id.confirm_email_text, "nobody@site.ma")
        type(confirm, R.id.confirm_password_text, "secret")
        connect.performClick()
        // Once the fields are filled, the hint goes back to gray before the lookup; an unknown
        // e-mail gets the same message as a wrong password.
        assertEquals(confirm.getColor(R.color.colorGray), confirm.findViewById<EditText>(R.id.confirm_email_text).currentHintTextColor)
        assertEquals("Nom d'utilisateur et/ou mot de passe incorrects", dialogText())
        // Clearing the recorded dialogs means dialogText can only read a dialog from the next
        // click.
        ShadowDialog.reset()
        // Mixed case still finds key "ali@site,ma", so here only the password fails, and nothing
        // is saved.
        type(confirm, R.id.confirm_email_text, "Ali@Site.ma")
        type(confirm, R.id.confirm_password_text, "wrong")
        connect.performClick()
        assertEquals("Nom d'utilisateur et/ou mot de passe incorrects", dialogText())
        assertNull(account.getString("account_type", null))

        type(confirm, R.id.confirm_password_text, "secret")
        connect.performClick()
        // A successful sign-in writes the preferences asynchronously, so the test waits for
        // account_type before reading them.
        AppHost.settle { account.getString("account_type", null) != null }
        assertEquals("Ali Amrani", account.getString("username", null))
        // The saved email is the database key form, not the text the user typed.
        assertEquals("ali@site,ma", account.getString("email", null))
        assertEquals("deviceAccont", account.getString("account_type", null))
        assertEquals("0600", account.getString("tel", null))
        // With no intentType, delivery and then home are started, and the sign-in screen stays
        // open.
        assertEquals(LivraisonInfo::class.java.name, started(confirm))
        assertEquals(MainActivity::class.java.name, started(confirm))
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun signInFromTheAccountTabOnlyClosesAndCreateAccountKeepsTheType() {
        AppHost.start()
        addUser("ali@site,ma", "secret")
        val confirm = signInScreen("account")
        // Create account passes the incoming type on as the extra "accountType".
        confirm.findViewById<Button>(R.id.create_account_btn).performClick()
        val create = shadowOf(confirm).nextStartedActivity
        assertEquals(NewAccount::class.java.name, create.component!!.className)
        assertEquals("account", create.getStringExtra("accountType"))
        type(confirm, R.id.confirm_email_text, "ali@site.ma")
        type(confirm, R.id.confirm_password_text, "secret")
        confirm.findViewById<Button>(R.id.connection_btn).performClick()
        // From the account tab, a successful sign-in finishes the screen and starts nothing.
        AppHost.settle { confirm.isFinishing }
        assertNull(started(confirm))
    }

    /**
     * Fills every field the creation screen checks; the terms box is set separately.
     */
    private fun fillNewAccount(activity: Activity, email: String) {
        type(activity, R.id.new_account_name, "Sara")
        type(activity, R.id.new_account_family_name, "Idrissi")
        type(activity, R.id.new_account_email, email)
        type(activity, R.id.new_account_password, "pw")
        type(activity, R.id.new_account_tel, "0611")
    }

    @Test
    fun createAccountChecksBoxFieldsEmailAndTakenThenWritesTheUser() {
        AppHost.start()
        addUser("ali@site,ma", "secret")
        val screen = Robolectric.buildActivity(NewAccount::class.java).setup().get()
        val create = screen.findViewById<Button>(R.id.new_account_creation_btn)
        fillNewAccount(screen, "Sara@Site.ma")
        // The unticked terms box is checked first, so it stops creation even with every field
        // filled.
        create.performClick()
        assertEquals("Vous devez, au préalable , accepter les conditions pour utiliser nos servises", dialogText())
        screen.findViewById<CheckBox>(R.id.new_account_chek_box).isChecked = true
        // Next comes the empty-field check, which turns the empty field's hint red.
        type(screen, R.id.new_account_tel, "")
        create.performClick()
        assertEquals("Merci de remplir tous les champs", dialogText())
        assertEquals(screen.getColor(R.color.colorRed), screen.findViewById<EditText>(R.id.new_account_tel).currentHintTextColor)
        // Next the e-mail format is checked; this address has no '@'.
        fillNewAccount(screen, "sara.site.ma")
        create.performClick()
        assertEquals("Email invalid", dialogText())
        fillNewAccount(screen, "ali@site.ma")
        create.performClick()
        assertEquals("Cette adresse e-mail est déjà utilisée.", dialogText())

        fillNewAccount(screen, "Sara@Site.ma")
        create.performClick()
        AppHost.settle { account.getString("account_type", null) != null }
        var stored: Any? = null
        // Reads the new record back with a one-shot listener; the value arrives later, hence the
        // settle on stored.
        FirebaseDatabase.getInstance().reference.child("Users/sara@site,ma").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { stored = dataSnapshot.value }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        AppHost.settle { stored != null }
        val user = stored as Map<*, *>
        assertEquals("Sara Idrissi", user["username"])
        // The record keeps the e-mail as typed, while its key is lowercased with commas; username
        // joins first and family name with a space.
        assertEquals("Sara@Site.ma", user["email"])
        assertEquals("deviceAccont", user["accountType"])
        assertEquals("pw", user["password"])
        assertEquals("Sara Idrissi", account.getString("username", null))
        assertEquals("deviceAccont", account.getString("account_type", null))
        // Like sign-in, creation starts delivery and then home.
        assertEquals(LivraisonInfo::class.java.name, started(screen))
        assertEquals(MainActivity::class.java.name, started(screen))

        // The terms button on the creation screen opens the terms page.
        screen.findViewById<Button>(R.id.new_account_termes_btn).performClick()
        assertEquals(TermesWebView::class.java.name, started(screen))
    }

    @Test
    fun termsPageLoadsWithSpinnerUntilFinishedAndCloses() {
        AppHost.start()
        val terms = Robolectric.buildActivity(TermesWebView::class.java).setup().get()
        val web = terms.findViewById<WebView>(R.id.termes_webview)
        val spinner = terms.findViewById<View>(R.id.termes_webv_progressBar)
        // The page loads on create, and the spinner stays visible until the WebViewClient reports
        // onPageFinished, which the test calls by hand.
        assertEquals("https://terms-site.example/termes_et_conditions.html", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, spinner.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, spinner.visibility)
        terms.findViewById<View>(R.id.termes_webv_close_btn).performClick()
        // The close button finishes the terms screen.
        assertTrue(terms.isFinishing)
    }

    @Test
    fun accountTabSignsInOutAndOpensTerms() {
        AppHost.start()
        // With no stored account, the button offers sign-in and opens the sign-in screen with
        // intentType "account".
        val main = AppHost.accountTab()
        val connect = main.findViewById<Button>(R.id.account_connect)
        assertEquals("Se Connecter", connect.text.toString())
        connect.performClick()
        val signIn = shadowOf(main).nextStartedActivity
        assertEquals(ConfirmViewController::class.java.name, signIn.component!!.className)
        assertEquals("account", signIn.getStringExtra("intentType"))

        // signIn writes the preferences directly, and a fresh MainActivity is built so that the
        // tab reads them when it is created.
        AppHost.signIn(main, "ali@site.ma", "Ali Amrani")
        val signedIn = AppHost.accountTab()
        assertEquals("Ali Amrani", signedIn.findViewById<TextView>(R.id.account_user_name_text).text.toString())
        val disconnect = signedIn.findViewById<Button>(R.id.account_connect)
        assertEquals("Se Déconnecter", disconnect.text.toString())
        // Signing out clears account_type and relabels the button on the same screen.
        disconnect.performClick()
        assertNull(account.getString("account_type", null))
        assertEquals("Se Connecter", disconnect.text.toString())

        // Row 1 of the account list opens the terms page.
        signedIn.findViewById<RecyclerView>(R.id.my_account_recycle_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(TermesWebView::class.java.name, started(signedIn))
    }

    @Test
    fun dialogShowsMessageClosesOnOkAndActionOpensTheActivity() {
        AppHost.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With an activity and a visible action button, the label gets two spaces on each side. A
        // click dismisses the dialog and starts that activity's class.
        ViewDialog().showDialog(main, "Bienvenue", main, View.VISIBLE, "Accueil")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Bienvenue", dialogText())
        val action = dialog.findViewById<Button>(R.id.btn_action_dialog)
        assertEquals("  Accueil  ", action.text.toString())
        action.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(MainActivity::class.java.name, started(main))

        // With null and GONE, only the OK button is left, and it dismisses the dialog without
        // starting anything.
        ViewDialog().showDialog(main, "Rien", null, View.GONE, "")
        val plain = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.btn_action_dialog).visibility)
        plain.findViewById<View>(R.id.btn_dialog).performClick()
        assertFalse(plain.isShowing)
        assertNull(started(main))
    }
}
