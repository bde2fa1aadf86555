/*
 * Runs the sign-up screen, where a form with name, family name, email, password, phone and a terms
 * checkbox creates a user record under Users in Firebase Realtime Database. Pressing create shows
 * the spinner and runs allTextsAndBoxIsDone, then reads once at the encoded lower-case email key.
 * Only when that key is absent does writeNewUser store a User there. On a successful write the
 * profile is cached in the "Account" shared preferences and MainActivity opens, followed by
 * LivraisonInfo unless the launching intent's accountType extra was "account". Every failure path
 * hides the spinner and shows a ViewDialog message.
 */
package com.smart.lemarche.new_account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.hmomeni.progresscircula.ProgressCircula
import com.smart.lemarche.R
import com.smart.lemarche.help.MethodHelp
import com.smart.lemarche.help.User
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.help.ViewDialog
import com.smart.lemarche.help.accountType
import com.smart.lemarche.livraison.LivraisonInfo
import com.smart.lemarche.main.MainActivity

class NewAccount : AppCompatActivity() {
    /**
     * Set to this in onCreate; the Firebase callbacks dereference it with !!, so they depend on
     * onCreate having run first.
     */
    var context: Context? = null
    private lateinit var database: DatabaseReference
    /**
     * Shared dialog used by the validation checks; the Firebase callbacks build a fresh ViewDialog
     * instead.
     */
    private val alert = ViewDialog()
    /**
     * Stays empty unless the launching intent carries an accountType extra; writeNewUser compares
     * it with "account" to choose between finishing and opening LivraisonInfo.
     */
    var accountTp = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_account)
        context = this
        // The spinner starts hidden and is shown only while a create attempt is in flight.
        findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.GONE
        val firebaseDatabase = FirebaseDatabase.getInstance()
        // Root reference; every read and write in this activity goes under its Users child.
        database = firebaseDatabase.reference
        findViewById<TextView>(R.id.new_account_title_detail).text = String.format("Créer un compte")
        val closeActivity = findViewById<ImageButton>(R.id.new_account_close_btn)
        closeActivity.setOnClickListener { v: View? ->
            Vibration.vibration(this@NewAccount)
            finish()
        }
        findViewById<TextView>(R.id.new_account_create_text).text = String
                .format("Créer un nouveau compte")
        findViewById<TextView>(R.id.new_account_condition).text = String
                .format("J'ai lu et j'accepte les Conditions d'utilisation.")
        val termesBtn = findViewById<Button>(R.id.new_account_termes_btn)
        termesBtn.setOnClickListener {
            Vibration.vibration(this@NewAccount)
            val tIntent = Intent(this@NewAccount, TermesWebView::class.java)
            startActivity(tIntent)
        }
        val createAnAccount = findViewById<Button>(R.id.new_account_creation_btn)
        createAnAccount.setOnClickListener {
            // Shown before validation; allTextsAndBoxIsDone hides it again when a check fails, and
            // each Firebase callback hides it when it finishes.
            findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.VISIBLE
            Vibration.vibration(this@NewAccount)
            if (allTextsAndBoxIsDone()) {
                // the account key is the encoded lower-case email, so an existing key means the email is taken
                database.child("Users").child(MethodHelp.encodeString(findViewById<EditText>(R.id.new_account_email).text.toString().lowercase()))
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.GONE
                                    ViewDialog().showDialog(context!!, "Cette adresse e-mail est déjà utilisée.",
                                            this@NewAccount, View.GONE, "")
                                }else {
                                    // The full name is the first name and family name joined by
                                    // one space, so "Ana" and "Diaz" give "Ana Diaz".
                                    // MethodHelp.id must return non-null or the !! throws.
                                    writeNewUser(MethodHelp.id(context!!)!!,
                                            findViewById<EditText>(R.id.new_account_name).text.toString()
                                            + " " + findViewById<EditText>(R.id.new_account_family_name).text.toString(),
                                            findViewById<EditText>(R.id.new_account_email).text.toString(), accountType,
                                            findViewById<EditText>(R.id.new_account_password).text.toString(),
                                            findViewById<EditText>(R.id.new_account_tel).text.toString())
                                }
                            }

                            // The read was refused or failed, so no account is written.
                            override fun onCancelled(databaseError: DatabaseError) {
                                findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.GONE
                                ViewDialog().showDialog(context!!, "Erreur l'or de creation de votre compte.",
                                        this@NewAccount, View.GONE, "")
                            }
                        })
            }
        }
        val checkBox = findViewById<CheckBox>(R.id.new_account_chek_box)
        checkBox.setOnClickListener { view: View? -> Vibration.vibration(this@NewAccount) }
        // This is read after the listeners are set, but accountTp is only consulted in the write
        // callback after a click, so it is assigned by then.
        val acTp = intent.getStringExtra("accountType")
        if (acTp != null) {
            accountTp = acTp
        }
    }

    /**
     * Writes the User at the same encoded lower-case email key that the existence check read,
     * replacing any value stored there. The seventh User argument is always an empty string here.
     * Both task listeners run on the main thread and read the form fields as they are at that
     * moment.
     */
    fun writeNewUser(deviseId: String?, userName: String?, email: String?,
                     accountType: String?, password: String?, tel: String?) {
        val user = User(deviseId, userName, email, accountType, password, tel, "")
        // email must be non-null; the !! throws otherwise.
        database.child("Users").child(MethodHelp.encodeString(email!!.lowercase())).setValue(user)
                .addOnSuccessListener {
                    findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.GONE
                    val sp = getSharedPreferences("Account", MODE_PRIVATE)
                    val editor = sp.edit()
                    // The cached username is rebuilt from the fields the same way as the userName
                    // argument.
                    editor.putString("username", findViewById<EditText>(R.id.new_account_name).text.toString() + " " +
                            findViewById<EditText>(R.id.new_account_family_name).text.toString())
                    editor.putString("email", findViewById<EditText>(R.id.new_account_email).text.toString())
                    editor.putString("account_type", accountType)
                    editor.putString("tel", findViewById<EditText>(R.id.new_account_tel).text.toString())
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply()
                    val i = Intent(this@NewAccount, MainActivity::class.java)
                    // If MainActivity is already in the task, the activities above it are cleared
                    // and it is brought to the front.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                    // With no extra, accountTp is "", so the else branch runs and LivraisonInfo
                    // opens on top of MainActivity while this activity is not finished.
                    if (accountTp == "account") {
                        finish()
                    }else {
                        val liIntent = Intent(context, LivraisonInfo::class.java)
                        context!!.startActivity(liIntent)
                    }
                }.addOnFailureListener {
                    findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.GONE
                    // $it appends the exception's text to the message after a line break.
                    ViewDialog().showDialog(this@NewAccount,
                            "Erreur de création d'un compte.\n $it",
                            this@NewAccount, View.GONE, "")
                }
    }
    // verify that the box is checked, all texts are filled and the email is valid
    fun allTextsAndBoxIsDone(): Boolean {
        /******************** TEXTS *****************/
        val name = findViewById<EditText>(R.id.new_account_name)
        val familyName = findViewById<EditText>(R.id.new_account_family_name)
        val email = findViewById<EditText>(R.id.new_account_email)
        val password = findViewById<EditText>(R.id.new_account_password)
        val tel = findViewById<EditText>(R.id.new_account_tel)
        // Kept in form order so the hint recolouring below visits every field.
        val texts = arrayOf(name, familyName, email, password, tel)

        /******************** BOX *****************/
        val checkBox = findViewById<CheckBox>(R.id.new_account_chek_box)
        val istrue: Boolean
        // The first failing branch wins, so at most one dialog appears. For example, with the box
        // checked, the name filled and the family name empty, only the family-name branch fires
        // and the result is false.
        istrue = when {
            !checkBox.isChecked -> {
                alert.showDialog(this@NewAccount,
                        "Vous devez, au préalable , accepter les conditions pour utiliser nos servises",
                        this@NewAccount, View.GONE, "")
                // The warning tint stays until a later call finds the box checked.
                val checkBoxColor = ContextCompat.getColorStateList(this@NewAccount, R.color.checkbox_tinit_dark_theme)
                CompoundButtonCompat.setButtonTintList(findViewById<CheckBox>(R.id.new_account_chek_box),
                        checkBoxColor)
                false
            }
            name.text.isEmpty() -> {
                alert.showDialog(this@NewAccount, "Merci de remplir tous les champs",
                        this@NewAccount, View.GONE, "")
                false
            }
            familyName.text.isEmpty() -> {
                alert.showDialog(this@NewAccount, "Merci de remplir tous les champs",
                        this@NewAccount, View.GONE, "")
                false
            }
            email.text.isEmpty() -> {
                alert.showDialog(this@NewAccount, "Merci de remplir tous les champs",
                        this@NewAccount, View.GONE, "")
                false
            }
            password.text.isEmpty() -> {
                alert.showDialog(this@NewAccount, "Merci de remplir tous les champs",
                        this@NewAccount, View.GONE, "")
                false
            }
            tel.text.isEmpty() -> {
                alert.showDialog(this@NewAccount, "Merci de remplir tous les champs",
                        this@NewAccount, View.GONE, "")
                false
            }
            // Reached only after every field is non-empty; surrounding spaces are trimmed for this
            // check.
            !MethodHelp.isEmailValid(email.text.toString().trim()) -> {
                alert.showDialog(this@NewAccount, "Email invalid", this@NewAccount, View.GONE, "")
                false
            }
            else -> {
                true
            }
        }
        // On any failure every field's hint is recoloured, not just the one named in the dialog.
        // Empty fields get the getColorWrapper colour, and filled ones are reset to
        // getNormalColorWrapper.
        if (!istrue) {
            findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.GONE
            for (i in texts.indices) {
                if (texts[i].text.isEmpty()) {
                    texts[i].setHintTextColor(MethodHelp.getColorWrapper(this))
                } else {
                    texts[i].setHintTextColor(MethodHelp.getNormalColorWrapper(this))
                }
            }
        }

        // Runs whatever istrue is, so checking the box clears the warning tint on the next press
        // even if another check then fails.
        if (checkBox.isChecked) {
            val cbTint = ContextCompat.getColorStateList(this, R.color.check_box_normal_tint)
            CompoundButtonCompat.setButtonTintList(findViewById<CheckBox>(R.id.new_account_chek_box),
                    cbTint)
        }
        // True only when the else branch was reached, meaning every check passed.
        return istrue
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ProgressCircula>(R.id.naw_account_progressBar).visibility = View.GONE
        database.onDisconnect()
    }
}
