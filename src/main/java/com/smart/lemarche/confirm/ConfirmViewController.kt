/*
 * Runs the sign-in screen, offering two ways to log in: email and password checked against the
 * Firebase Realtime Database, or the Facebook login button. A password login reads the Users node
 * once, keyed by the encoded, lowercased email. It then compares the stored password, caches the
 * account fields in the "Account" shared preferences and routes on intentType. The Facebook path
 * only reaches its callback because onActivityResult forwards results to the shared
 * callbackManager. Both paths finish when intentType is "account"; otherwise they open
 * MainActivity followed by LivraisonInfo.
 */
package com.smart.lemarche.confirm

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.hmomeni.progresscircula.ProgressCircula
import com.smart.lemarche.R
import com.smart.lemarche.help.MethodHelp
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.help.ViewDialog
import com.smart.lemarche.livraison.LivraisonInfo
import com.smart.lemarche.main.MainActivity
import com.smart.lemarche.new_account.NewAccount
import kotlinx.android.synthetic.main.activity_confirm_view_controller.*
import java.util.Locale

class ConfirmViewController : AppCompatActivity() {
    /**
     * Created with the activity, so the same manager is used both when the Facebook callback is
     * registered in onCreate and when results are forwarded in onActivityResult.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private lateinit var database: DatabaseReference
    /**
     * Filled from the launching intent's "intentType" extra. The value "account" makes a
     * successful login finish back to the caller, and it is also passed on to NewAccount.
     */
    var intentType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_view_controller)

        // Root reference; the login lookup builds its path from here under "Users".
        database = FirebaseDatabase.getInstance().reference

        //Custom Fonts
        val myCustomFont = Typeface.createFromAsset(
            assets,
            "fonts/Comfortaa-Bold.ttf"
        );
        val titleConfirm = this.findViewById<TextView>(R.id.confirm_title_detail)
        titleConfirm.text = String.format("CONNECTEZ-VOUS")
        titleConfirm.setTypeface(myCustomFont)

        val identificationTitle = this.findViewById<TextView>(R.id.confirm_identification_text)
        identificationTitle.text = String.format("Identifiez-vous")
        identificationTitle.setTypeface(myCustomFont)

        val passwordBtnTitle = this.findViewById<Button>(R.id.password_recovry_btn)
        passwordBtnTitle.text = String.format("MOT DE PASSE OUBLIÉ?")
        passwordBtnTitle.setTypeface(myCustomFont)

        //Close Btn
        val closeBtn = this.findViewById<ImageButton>(R.id.confirm_close_btn)
        closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                Vibration.vibration(this@ConfirmViewController)

                finish()
            }
        })

        //Password recovry Btn
        val passwordRecovryBtn = this.findViewById<Button>(R.id.password_recovry_btn)
        passwordRecovryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                Vibration.vibration(this@ConfirmViewController)
            }
        })

        // The Elvis default keeps intentType non-null, so when the extra is missing the "account"
        // comparisons below simply fail and the MainActivity route is taken.
        intentType = intent.getStringExtra("intentType") ?: ""

        val progressBar = this.findViewById<ProgressCircula>(R.id.confirm_progressBar)
        // Hidden until a database lookup starts; both callbacks of that lookup hide it again.
        progressBar.visibility = View.GONE

        //Connection Btn
        val connectionBtn = this.findViewById<Button>(R.id.connection_btn)
        connectionBtn.setTypeface(myCustomFont)
        connectionBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                Vibration.vibration(this@ConfirmViewController)

                val textFieldArray =
                    arrayOf<EditText>(confirm_email_text, confirm_password_text)

                // Only emptiness is checked, so a field holding just spaces counts as filled and
                // goes on to the lookup.
                if (
                    confirm_email_text.text.isNotEmpty() &&
                    confirm_password_text.text.isNotEmpty()
                ) {
                    // Resets both hints to the normal color, clearing any marking left by an
                    // earlier attempt with an empty field.
                    for (i in textFieldArray.indices) {
                        textFieldArray[i].setHintTextColor(MethodHelp.getNormalColorWrapper(this@ConfirmViewController))
                    }

                    progressBar.visibility = View.VISIBLE
                    database.child("Users")
                        .child(MethodHelp.encodeString(confirm_email_text.text.toString().lowercase(Locale.ROOT)))
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {

                                progressBar.visibility = View.GONE

                                // A missing user and a wrong password show the same dialog text.
                                if (dataSnapshot.exists()) {

                                    val username = dataSnapshot.child("username").value
                                    val accountClient = dataSnapshot.child("accountType").value
                                    val tel = dataSnapshot.child("tel").value
                                    val password = dataSnapshot.child("password").value

                                    // The snapshot value is compared with the typed text through
                                    // equals, so a stored value that is not a String never
                                    // matches.
                                    if (password == confirm_password_text.text.toString()) {
                                        //Mettre les infos utilisateur dans la cache
                                        val sharedPreferences =
                                            getSharedPreferences("Account", MODE_PRIVATE).edit()
                                        // Each field is stored via toString, so a child absent
                                        // from the snapshot is cached as the text "null".
                                        sharedPreferences.putString(
                                            "username",
                                            username.toString()
                                        )
                                        // The cached email is the snapshot key, that is the
                                        // encoded, lowercased form, not the text the user typed.
                                        sharedPreferences.putString(
                                            "email",
                                            dataSnapshot.key.toString()
                                        )
                                        sharedPreferences.putString(
                                            "account_type",
                                            accountClient.toString()
                                        )
                                        sharedPreferences.putString(
                                            "tel",
                                            tel.toString()
                                        )
                                        // apply writes asynchronously; the navigation below does
                                        // not wait for it to reach disk.
                                        sharedPreferences.apply()

                                        if (intentType == "account"){
                                            finish()
                                        }else{
                                            val intent = Intent(
                                                this@ConfirmViewController,
                                                MainActivity::class.java
                                            )
                                            // When MainActivity is already in the task, CLEAR_TOP
                                            // removes the activities above it, which includes this
                                            // screen if it sits there.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            startActivity(intent)

                                            val infoLivraison = Intent(
                                                this@ConfirmViewController,
                                                LivraisonInfo::class.java
                                            )
                                            // Started after MainActivity, so LivraisonInfo lands
                                            // on top and going back from it returns to
                                            // MainActivity.
                                            startActivity(infoLivraison)
                                        }


                                    } else {
                                        ViewDialog().showDialog(this@ConfirmViewController,"Nom d'utilisateur et/ou mot de passe incorrects",this@ConfirmViewController, View.GONE, "")
                                    }
                                } else {
                                    ViewDialog().showDialog(this@ConfirmViewController,"Nom d'utilisateur et/ou mot de passe incorrects",this@ConfirmViewController, View.GONE, "")
                                }
                            }

                            // A read failure only hides the progress bar and shows a generic
                            // error; nothing is cached and no navigation happens.
                            override fun onCancelled(databaseError: DatabaseError) {

                                progressBar.visibility = View.GONE

                                ViewDialog().showDialog(this@ConfirmViewController,"Erreur.",this@ConfirmViewController, View.GONE, "")
                            }
                        })
                } else {
                    ViewDialog().showDialog(this@ConfirmViewController,"Merci de remplir tous les champs.",this@ConfirmViewController, View.GONE, "")

                    val textFieldArray =
                        arrayOf<EditText>(confirm_email_text, confirm_password_text)

                    // Marks each empty field's hint with the color from getColorWrapper and
                    // restores the normal color on filled ones. For example, with the email filled
                    // and the password empty, only the password hint is marked.
                    for (i in textFieldArray.indices) {
                        if (textFieldArray[i].text.isEmpty()) {
                            textFieldArray[i].setHintTextColor(MethodHelp.getColorWrapper(this@ConfirmViewController))
                        } else {
                            textFieldArray[i].setHintTextColor(MethodHelp.getNormalColorWrapper(
                                this@ConfirmViewController
                            ))
                        }
                    }
                }
            }
        })





        val loginButton = this.findViewById<LoginButton>(R.id.login_button)
        // Asks Facebook for the email permission. The callback below is reached only through the
        // forwarding in onActivityResult.
        loginButton.setPermissions("email")
        loginButton.registerCallback(callbackManager,object: FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Uses the same routing as the password login; loginResult itself is not read
                // here.
                if (intentType == "account"){
                    finish()
                }else{
                    val intent = Intent(
                        this@ConfirmViewController,
                        MainActivity::class.java
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)

                    val infoLivraison = Intent(
                        this@ConfirmViewController,
                        LivraisonInfo::class.java
                    )
                    startActivity(infoLivraison)
                }
            }
            override fun onCancel() {
                // Cancel and error only log, and the screen stays open.
                Log.e("onCancel :","onCancel")
            }
            override fun onError(exception: FacebookException) {
                Log.e("error :",exception.toString())
            }
        }
        )





        //Nouveau Client text View
        val nouveauTextView = this.findViewById<TextView>(R.id.nouveau_text)
        nouveauTextView.text = String.format("Nouveau client?")
        nouveauTextView.setTypeface(myCustomFont)

        //Create Account Btn
        val createAccountBtn = this.findViewById<Button>(R.id.create_account_btn)
        createAccountBtn.text = String.format("Créer un compte")
        createAccountBtn.setTypeface(myCustomFont)
        createAccountBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                Vibration.vibration(this@ConfirmViewController)

                val intent = Intent(this@ConfirmViewController,NewAccount::class.java)

                // The flow is forwarded under a different key name, "accountType"; other launches
                // send NewAccount no extra.
                if (intentType == "account"){
                    intent.putExtra("accountType","account")
                }

                startActivity(intent)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Forwards every result to the Facebook SDK so it can match the login result and call the
        // registered FacebookCallback; without this, onSuccess never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs each time the screen becomes visible, resetting both hints to the normal color, so any
     * marking from a failed validation is cleared on return.
     */
    override fun onStart() {
        super.onStart()

        //Setting Hint Text Color
        confirm_email_text.setHintTextColor(
            MethodHelp.getNormalColorWrapper(
                this
            ))
        confirm_password_text.setHintTextColor(MethodHelp.getNormalColorWrapper(
            this
        ))
    }
}
