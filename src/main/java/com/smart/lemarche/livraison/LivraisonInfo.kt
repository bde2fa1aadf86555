/*
 * Collects a delivery address for the cart held in local storage, shows the cart totals and places
 * the order. On create it loads the cart items and picks the account: a valid Facebook token makes
 * the user info arrive asynchronously under "faceUsers", otherwise it is read from shared
 * preferences under "Users". Either way, the itemObject setter fills the name and email views. The
 * order button runs a chain: a field check, a single read of the user node keyed by the encoded
 * lowercase email, a write of the order list, then taskFiniched, which clears the local cart and
 * posts a confirmation email. Failures before the order is stored hide the progress bar and
 * re-enable the button; the success path returns to MainActivity and onDestroy shows the final
 * dialog there.
 */
package com.smart.lemarche.livraison

import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.facebook.AccessToken
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hmomeni.progresscircula.ProgressCircula
import com.smart.lemarche.R
import com.smart.lemarche.email.SendEmail
import com.smart.lemarche.help.DataFBaseObject
import com.smart.lemarche.help.FbObject
import com.smart.lemarche.help.GetAllItemsFromDataBase
import com.smart.lemarche.help.GetFbInfo
import com.smart.lemarche.help.MethodHelp
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.SQLiteDatabaseHelper
import com.smart.lemarche.help.User
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.help.ViewDialog
import com.smart.lemarche.main.MainActivity

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the cart list loaded in onCreate for its whole lifetime, so the totals, the stored order
 * and the email all read that same list, even after the local cart table is cleared.
 */
class LivraisonInfo : AppCompatActivity() {

    /**
     * Root reference; every path used below is built as userType, then the encoded email, then
     * optionally "data".
     */
    private lateinit var database: DatabaseReference
    /**
     * The setter runs on each assignment, writing the name into the editable field and the decoded
     * email into the detail view. That email text later both gates ordering and keys the database
     * node. Assigning null, or an object with a null name or email, throws through the !! calls.
     */
    private var itemObject : FbObject? = null
        set(value) {
            field = value
            val name: EditText = findViewById(R.id.livraison_name_text)
            val text = String.format(field!!.name!!)
            name.setText(text)

            val emailDetail: TextView = findViewById(R.id.livraison_email_detail)
            val emailText = String.format(MethodHelp.decodeString(field!!.email!!));
            emailDetail.text = emailText
        }
    /**
     * Filled once in onCreate and read with !! everywhere after, so it must be non-null before any
     * button action.
     */
    private var listItems: ArrayList<Modal>? = null
    private var typeFace: Typeface? = null
    /**
     * Either "faceUsers" or "Users"; it is the top-level database node and is also saved as the
     * account type of a new user.
     */
    var userType = "";

    /**
     * Becomes true only when the email post reports "Success"; onDestroy reads it to decide
     * whether to show the confirmation.
     */
    var destroyedByAllTasksFiniched: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_livraison_infon)

        typeFace = Typeface.createFromAsset(assets, "fonts/Comfortaa-Bold.ttf")

        database = FirebaseDatabase.getInstance().reference

        // Loaded before the totals loop and before any order is built, since both dereference it.
        listItems = GetAllItemsFromDataBase().showData(this)

        findViewById<ImageButton>(R.id.livraison_close_btn).setOnClickListener {
            Vibration.vibration(this)
            finish()
        }

        val title: TextView = findViewById(R.id.livraison_title_detail)
        val text = String.format("Ajouter votre adresse")
        title.text = text
        title.typeface = typeFace

        val  accessToken = AccessToken.getCurrentAccessToken();

        // With Facebook the setter fires only when the callback delivers. Until then the email
        // view may be empty, which checkTextsIfIsDone rejects with a connection message.
        if (accessToken != null && !accessToken.isExpired) {
            GetFbInfo().fetchFbUserInfo {
                itemObject = it
            }
            userType = "faceUsers"
        }else {
            val sharedPref = getSharedPreferences("Account", MODE_PRIVATE)
            // The fallback strings are used when the "Account" preferences lack these keys, so the
            // fields are never null here.
            val username = sharedPref.getString("username", "No name defined")
            val email = sharedPref.getString("email", "No email defined")
            val deviceID: String = MethodHelp.id(this)!!
            val objectItem = FbObject(deviceID,username!!,email!!,"image_url")
            itemObject = objectItem
            userType = "Users"
        }


        // The spacer takes the screen height left over after 750 density units, if any
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        val height: Int = displayMetrics.heightPixels
        val density: Float = Resources.getSystem().displayMetrics.density
        val space: Space = findViewById(R.id.livraison_space)
        space.layoutParams.height = (height - 750 * density).toInt().coerceAtLeast(0)

        findViewById<Button>(R.id.livraison_commande_btn).setOnClickListener {
            Vibration.vibration(this)
            // Disabled before the asynchronous chain starts so repeated taps cannot send a second
            // order; each failure path before the write succeeds turns it back on.
            findViewById<Button>(R.id.livraison_commande_btn).isEnabled = false
            commandeBtnAction()
        }
        findViewById<Button>(R.id.livraison_commande_btn).typeface = typeFace

        findViewById<ProgressCircula>(R.id.livraison_progressBar).visibility = View.GONE
        // Reset on every creation so a new instance never reuses an earlier success.
        destroyedByAllTasksFiniched = false


        // items counts cart entries, not units: entries with counts 3 and 1 show "2 Produit(s)".
        var items = 0
        var prix = 0

        for (i in 0 until listItems!!.size) {
            // Spaces and "Dhs" are stripped before parsing: "1 250 Dhs" becomes 1250, and with
            // itemsCount "3" it adds 3750. Any other character left in the price makes toInt
            // throw.
            val p = listItems!![i].prix!!.replace("Dhs","").replace(" ","").toInt()
            prix += p * listItems!![i].itemsCount!!.toInt()
            items++
        }

        val sousTotal: TextView = findViewById(R.id.livrason_sous_total)
        val sText = String.format("Sous-Total : $prix Dhs Pour $items Produit(s)")
        sousTotal.text = sText

        val livraisontext: TextView = findViewById(R.id.livrason_livraison_txt)
        val lText = String.format("Frais de livraison : 20 Dhs")
        livraisontext.text = lText

        val totalTxt: TextView = findViewById(R.id.livrason_total)
        // The fixed 20 Dhs delivery fee is added here and again in the email total.
        val totalPrix = prix + 20;
        val toaltText = String.format("Total : $totalPrix Dhs")
        totalTxt.text = toaltText

        findViewById<TextView>(R.id.livrason_sous_total).typeface = typeFace
        findViewById<TextView>(R.id.livrason_livraison_txt).typeface = typeFace
        findViewById<TextView>(R.id.livrason_total).typeface = typeFace

    }

    /**
     * Returns true only when an account email is shown and the name, city, address and phone
     * fields are non-empty; the second address line is optional. On false it has already shown a
     * dialog and re-enabled the button.
     */
    private fun checkTextsIfIsDone(): Boolean {

        val texts =
            arrayOf<EditText>(
                findViewById(R.id.livraison_name_text),
                findViewById(R.id.livraison_ville_text),
                findViewById(R.id.livraison_adress_text),
                findViewById(R.id.livraison_tel_text)
            )

        val src: TextView = findViewById(R.id.livraison_email_detail)
        val getSource = src.text
        // The account check comes first and returns early, so the field hints are not recoloured
        // when no one is signed in.
        if (getSource.isEmpty()) {
            ViewDialog().showDialog(this, "Vous devez se connecter avec un compte pour passer la commande\nverifier votre connexion internet et réessayer.",this,View.GONE,"")
            findViewById<Button>(R.id.livraison_commande_btn).isEnabled = true
            return false
        }

        var allDone = true
        // The loop does not stop at the first empty field, so every empty field gets the warning
        // hint colour and filled ones are reset to the normal colour.
        for ((pos, e: EditText) in texts.withIndex()){
            if (e.text.isEmpty()){
                texts[pos].setHintTextColor(MethodHelp.getColorWrapper(this))
                allDone = false
            }else{
                texts[pos].setHintTextColor(MethodHelp.getNormalColorWrapper(this))
            }
        }
        if (!allDone){
            ViewDialog().showDialog(this, "Merci de remplire tous les champs.",this,View.GONE,"")
            findViewById<Button>(R.id.livraison_commande_btn).isEnabled = true
        }
        return allDone
    }

    private fun commandeBtnAction() {
        if (checkTextsIfIsDone()) {
            findViewById<ProgressCircula>(R.id.livraison_progressBar).visibility = View.VISIBLE
            // The key is the encoded lowercase email text, the same key the two write methods
            // build, so the read and the write hit the same node.
            database.child(userType).child(MethodHelp.encodeString((findViewById<TextView>(R.id.livraison_email_detail)).text.toString().lowercase(Locale.ROOT)))
                .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // When the node or its "data" child is missing, the value is null and Kotlin's
                    // toString yields "null", which updateOrdersInDataBase treats as no earlier
                    // orders.
                    val data = updateOrdersInDataBase(dataSnapshot.child("data").value.toString())

                    // An existing node has only its order list replaced; a missing one is created
                    // as a full User carrying the name and phone.
                    if(dataSnapshot.exists()) {
                            writeUserExists(userType,findViewById<TextView>(R.id.livraison_email_detail).text.toString(),data)
                    }else{
                            writeNewUser(
                                userType,
                                MethodHelp.id(this@LivraisonInfo)!!,
                                findViewById<EditText>(R.id.livraison_name_text).text.toString(),
                                findViewById<TextView>(R.id.livraison_email_detail).text.toString(),
                                userType,
                                (findViewById<EditText>(R.id.livraison_tel_text)).text.toString(),
                                data
                            )
                        }
                }
                // A cancelled read restores the button and hides the progress bar without a
                // dialog.
                override fun onCancelled(databaseError: DatabaseError) {
                    findViewById<ProgressCircula>(R.id.livraison_progressBar).visibility = View.GONE
                    findViewById<Button>(R.id.livraison_commande_btn).isEnabled = true
                }
            })
        }
    }

    /**
     * Overwrites the whole node at path/encoded email with a new User; on success it continues to
     * taskFiniched.
     */
    private fun writeNewUser(
        path: String,
        deviseId: String,
        userName: String,
        email: String,
        accountType: String,
        tel: String,
        data: String
    ) {
        val user = User(deviseId, userName, email,accountType,"",tel,data)
        database.child(path).child(MethodHelp.encodeString(email.lowercase(Locale.ROOT)))
            .setValue(user)
            .addOnSuccessListener {
                taskFiniched()
            }
            .addOnFailureListener {
                findViewById<ProgressCircula>(R.id.livraison_progressBar).visibility = View.GONE
                ViewDialog().showDialog(this, "writeNewUser Failure Listener",this,View.GONE,"")
                findViewById<Button>(R.id.livraison_commande_btn).isEnabled = true
            }
    }


    /**
     * Replaces only the "data" child, leaving the user's other fields as stored. The string is the
     * full order list, already including the new order.
     */
    private fun writeUserExists(path: String,email: String,dataToSende : String) {
        database.child(path).child(MethodHelp.encodeString(email.lowercase(Locale.ROOT))).child("data")
            .setValue(dataToSende)
            .addOnSuccessListener {
                taskFiniched()
            }
            .addOnFailureListener {
                findViewById<ProgressCircula>(R.id.livraison_progressBar).visibility = View.GONE
                ViewDialog().showDialog(this, "writeUserExists Failure Listener",this,View.GONE,"")
                findViewById<Button>(R.id.livraison_commande_btn).isEnabled = true
            }
    }

     /**
      * With two stored orders, "[{…},{…}]" is parsed, the current form is appended and three
      * orders are returned as JSON. An empty string or "null" yields a one-order list from
      * dataFBaseObjectFunc.
      */
     fun updateOrdersInDataBase(data: String): String {
        if (data != "null" && data != ""){
            val gson = Gson()
            val listType = object : TypeToken<java.util.ArrayList<DataFBaseObject>>() {}.type
            val dataFBaseObjectList = gson.fromJson<ArrayList<DataFBaseObject>>(data, listType)
            dataFBaseObjectList.add(completeDataFBaseObjectFunc())
            return  gson.toJson(dataFBaseObjectList)

        }else {
            return  dataFBaseObjectFunc()
        }
    }


    /**
     * Builds the same order as completeDataFBaseObjectFunc, but wrapped in a one-element list and
     * serialised, for users with no earlier orders.
     */
    private fun dataFBaseObjectFunc () : String {

        val dataFBaseObjectList = ArrayList<DataFBaseObject>()
        val items: ArrayList<Modal> = ArrayList()

        val nom: String = findViewById<EditText>(R.id.livraison_name_text).text.toString()
        val ville: String = findViewById<EditText>(R.id.livraison_ville_text).text.toString()
        val adress: String = findViewById<EditText>(R.id.livraison_adress_text).text.toString()
        val adressSuit: String = findViewById<EditText>(R.id.livraison_adress_two_text).text.toString()
        val tel: String = findViewById<EditText>(R.id.livraison_tel_text).text.toString()
        // Minute-precision timestamp formatted in the device locale; it is stored as the order's
        // first field.
        val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(
            Date()
        ).toString()

        // Each cart item is copied with !! on its fields and an empty image list, so a cart item
        // with any of these fields null throws here.
        for (i in 0 until listItems!!.size){
            val item = listItems!![i]
            items.add(Modal(
                id = item.id!!, name = item.name!!,
                prix = item.prix!!, xprix = item.xprix!!, details = "item.details!!",
                images = ArrayList(), descriptions = "item.descriptions!!",
                fiche_technique = "item.fiche_technique!!", garantie = item.garantie!!,
                quantite = item.quantite!!, adressowner = item.adressowner!!,
                itemsCount = item.itemsCount!!,logo = item.logo!!))
        }

        dataFBaseObjectList.add(
            DataFBaseObject(
                currentTime.toString(),
                nom,
                ville,
                adress,
                adressSuit,
                tel,
                items,
                "Votre commande est enregistrée et elle est en attente de validation."
            )
        )

        return Gson().toJson(dataFBaseObjectList)
    }


    /**
     * Returns the order as an object so updateOrdersInDataBase can append it to a parsed list
     * before serialising.
     */
    private fun completeDataFBaseObjectFunc () : DataFBaseObject {

        val items: ArrayList<Modal> = ArrayList()

        val nom: String = findViewById<EditText>(R.id.livraison_name_text).text.toString()
        val ville: String = findViewById<EditText>(R.id.livraison_ville_text).text.toString()
        val adress: String = findViewById<EditText>(R.id.livraison_adress_text).text.toString()
        val adressSuit: String = findViewById<EditText>(R.id.livraison_adress_two_text).text.toString()
        val tel: String = findViewById<EditText>(R.id.livraison_tel_text).text.toString()
        val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(
            Date()
        ).toString()

        for (i in 0 until listItems!!.size){
            val item = listItems!![i]
            items.add(Modal(
                id = item.id!!, name = item.name!!,
                prix = item.prix!!, xprix = item.xprix!!, details = "item.details!!",
                images = ArrayList(), descriptions = "item.descriptions!!",
                fiche_technique = "item.fiche_technique!!", garantie = item.garantie!!,
                quantite = item.quantite!!, adressowner = item.adressowner!!,
                itemsCount = item.itemsCount!!,logo = item.logo!!))
        }

        return DataFBaseObject(
            currentTime.toString(),
            nom,
            ville,
            adress,
            adressSuit,
            tel,
            items,
            "Votre commande est enregistrée et elle est en attente de validation."
        )
    }



    /**
     * Runs only after a database write succeeded. It clears the SQLite cart, but the email still
     * lists the items because listItems is the in-memory copy loaded in onCreate.
     */
    fun taskFiniched () {
        // The button stays disabled from here on, in both outcomes of the email post.
        findViewById<Button>(R.id.livraison_commande_btn).isEnabled = false
        SQLiteDatabaseHelper(this, null).deleteAll()

        var info = ""
        var items = 0
        var prix = 0

        // Uses the same price parsing and subtotal as onCreate, adding an HTML block per entry
        // with its line price (unit price times count) and logo.
        for (i in 0 until listItems!!.size) {
            val p = listItems!![i].prix!!.replace("Dhs","").replace(" ","")
            info += "<p><b>${listItems!![i].itemsCount} - ${listItems!![i].name}</b></p>" +
                    "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
                    "    <tr>\n" +
                    "        <td align=\"center\">\n" +
                    "            <p><b>Prix : ${p.toInt() * listItems!![i].itemsCount!!.toInt()} Dhs</b></p>" +
                    "            <img src=\"${listItems!![i].logo}\" alt=\"Paris\" class=\"center\" style=\"width:100px;height:100px;\">" +
                    "        </td>\n" +
                    "    </tr>\n" +
                    "</table>"
            prix += p.toInt() * listItems!![i].itemsCount!!.toInt()
            items++
        }

        // each value is form-encoded on its own, so an '&' or a '+' in it stays in that value
        val params = listOf(
            "owneremail" to "orders@shop.example",
            "password" to System.getProperty("lemarche.mail.password", "YOUR_PASSWORD"),
            "receiverMail" to MethodHelp.decodeString(findViewById<TextView>(R.id.livraison_email_detail).text.toString()),
            "info" to "<p><b> Votre commande :</b></p><p><b> $info </b></p><p><b> a bien été enregistrée et sera traitée dans les plus brefs délais</b></p>" +
                "<p><b>Total à payer à la livraison : ${prix + 20} Dhs</b></p><p><b>Merci.</b></p>",
            "senderName" to "Example Shop"
        ).joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }

        // The callback result is handled inside runOnUiThread because it starts an activity and
        // changes views.
        SendEmail.performPostCall(
            params
        ) { result ->
            runOnUiThread {
                if (result == "Success") {
                    // CLEAR_TOP closes the activities above an existing MainActivity in the task,
                    // which destroys this one and triggers onDestroy with the flag set.
                    val i = Intent(this, MainActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                    destroyedByAllTasksFiniched = true
                } else {
                    // Any other result means the order is stored but the email was not confirmed;
                    // only a dialog is shown.
                    ViewDialog().showDialog(
                        this,
                        "Votre commande a bien été enregistrée avec un erreur",
                        this,View.GONE,""
                    )
                }
                // The progress bar is hidden in both outcomes.
                findViewById<ProgressCircula>(R.id.livraison_progressBar).visibility =
                    View.GONE
            }
        }

    }


    /**
     * The confirmation is shown on MainActivity.instance because this activity's window is gone.
     * It appears only when the success flag was set and that instance exists.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (destroyedByAllTasksFiniched == true && MainActivity.instance != null)
            ViewDialog().showDialog(
                MainActivity.instance!!,
                "Votre commande a bien été enregistrée et sera traitée dans les plus brefs délais",
                null,View.GONE,"")
    }


}
