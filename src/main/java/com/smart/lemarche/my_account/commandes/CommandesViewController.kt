/*
 * Activity that lists the orders of the current user, read from Firebase Realtime Database.
 * onStartAction picks the identity. A valid Facebook token sends the email fetched by GetFbInfo to
 * the "faceUsers" branch. Otherwise an "Account" preference with an account_type sends the stored
 * email to "Users". Otherwise no lookup is made and a toast asks the user to sign in. The listener
 * parses the node's "data" child as a JSON list of DataFBaseObject and shows it in descending
 * timeDate order through CommandesAdapter. A tapped row opens RowDetail with that order's
 * objsComanded. The listener and its reference are kept in fields so onDestroy can detach them.
 */
package com.smart.lemarche.my_account.commandes

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.AccessToken
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.smart.lemarche.R
import com.smart.lemarche.help.DataFBaseObject
import com.smart.lemarche.help.FbObject
import com.smart.lemarche.help.GetFbInfo
import com.smart.lemarche.help.MethodHelp
import com.smart.lemarche.help.Vibration

import java.lang.reflect.Type

class CommandesViewController : AppCompatActivity(), CommandesAdapter.MesCommandesItemClickListener {

    /**
     * Root reference, assigned in onCreate before onStartAction runs; as a lateinit it would throw
     * if read earlier.
     */
    private lateinit var database : DatabaseReference
    var posts: ArrayList<DataFBaseObject>? = null
    var adapter: CommandesAdapter? = null
    /**
     * Filled by onStartAction before getDataFromFirebase reads it; empty means no identity was
     * found.
     */
    var email: String = ""
    /**
     * Kept together with ordersListener so onDestroy removes exactly the listener that was added.
     */
    private var ordersRef: DatabaseReference? = null
    private var ordersListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commandes_view_controller)
        database = FirebaseDatabase.getInstance().reference


        findViewById<ImageButton>(R.id.commandes_close_btn).setOnClickListener {
            Vibration.vibration(this)
            finish()
        }

        findViewById<TextView>(R.id.commandes_title_detail).text = String.format("Mes Commandes")
        findViewById<TextView>(R.id.commandes_title_detail).typeface =
            Typeface.createFromAsset(assets, "fonts/Comfortaa-Bold.ttf")
        // Called last, after database is assigned, because the lookup it starts reads database.
        onStartAction()
    }

    private fun onStartAction() {
        val accessToken = AccessToken.getCurrentAccessToken()
        // A present but expired token counts as logged out and falls through to the preference
        // path.
        val isLoggedIn = accessToken != null && !accessToken.isExpired
        val preferences = getSharedPreferences("Account", Context.MODE_PRIVATE)
        // The default text is the sentinel compared below, so a missing key means no stored
        // account.
        val accountType = preferences.getString("account_type", "No account_type defined")

        if (isLoggedIn) {
            GetFbInfo()
                .fetchFbUserInfo { fbObject: FbObject ->
                    email = String.format(fbObject.email!!)
                    // Called inside the callback, so the query starts only after email has been
                    // set.
                    getDataFromFirebase("faceUsers")
                }
        }
        else {
            if (accountType != "No account_type defined") {
                preferences.getString("username", "No name defined")
                val email = preferences.getString("email", "No name defined")
                this.email = String.format(email!!)
                getDataFromFirebase("Users")
            }
            else {
                // With email and userType both empty, the check in getDataFromFirebase fails and
                // no listener is attached; it only shows the progress bar, which the next line
                // hides.
                getDataFromFirebase("")
                findViewById<ProgressBar>(R.id.commandes_progressBar).visibility = View.GONE
                Toast.makeText(this, "Vous deviez vous connectez d'abord", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getDataFromFirebase(userType: String) {
        findViewById<ProgressBar>(R.id.commandes_progressBar).visibility = View.VISIBLE
        if (email != "" || userType != "") {
            // The email is lowercased before use as the child key, so case differences in the
            // email reach the same node. addValueEventListener fires once now and again on every
            // later change, rebuilding the list each time, until the screen is destroyed.
            ordersRef = database.child(userType).child(MethodHelp.encodeString(this.email.lowercase()))
            ordersListener = ordersRef!!.addValueEventListener(object: ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        val getUserInfo = dataSnapshot.child("data")
                        // The string template turns a null value into the text "null", which the
                        // next line rejects along with an empty string.
                        val getData = "${getUserInfo.value}"
                        if (getData != "null" && getData != "") {
                            val gson = Gson()
                            // TypeToken keeps the generic element type, so Gson builds
                            // DataFBaseObject items instead of plain maps.
                            val type: Type = object : TypeToken<ArrayList<DataFBaseObject>>() {}.type
                            posts = gson.fromJson(getData,type)
                            // Ascending by timeDate; the reversed() below turns it around.
                            // Example: timeDates 1, 3, 2 sort to 1, 2, 3 and are shown as 3, 2, 1.
                            val sortedPosts = posts!!.sortedWith(compareBy({ it.timeDate }, { it.timeDate }))
                            // Layout manager and adapter are rebuilt on every change event, so
                            // each update replaces the whole list.
                            findViewById<RecyclerView>(R.id.commandes_recycle_view).layoutManager = LinearLayoutManager(this@CommandesViewController)
                            adapter = CommandesAdapter(applicationContext, sortedPosts.reversed().toMutableList())
                            adapter!!.setClickListener(this@CommandesViewController)
                            findViewById<RecyclerView>(R.id.commandes_recycle_view).adapter = adapter
                            findViewById<ProgressBar>(R.id.commandes_progressBar).visibility = View.GONE
                        }
                        else {
                            findViewById<ProgressBar>(R.id.commandes_progressBar).visibility = View.GONE
                            Toast.makeText(applicationContext, "Achats vide", Toast.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        // A missing node hides the bar silently, unlike an empty "data" value,
                        // which shows a toast.
                        findViewById<ProgressBar>(R.id.commandes_progressBar).visibility = View.GONE
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {
                    findViewById<ProgressBar>(R.id.commandes_progressBar).visibility = View.GONE
                    Toast.makeText(applicationContext, "Erreur de chargement de vos commandes", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    override fun onDestroy() {
        // Without this the listener would keep firing after the activity is gone and would look up
        // views of a destroyed screen.
        ordersListener?.let { ordersRef?.removeEventListener(it) }
        super.onDestroy()
    }
    override fun onItemClick(view: View?, position: Int) {
        Vibration.vibration(this)
        // position indexes the adapter's reversed list, so it matches the row shown; adapter is
        // set before the click listener is registered.
        val transaction = adapter!!.getItem(position)
        val products = transaction.objsComanded!!
        val intent = Intent(this, RowDetail::class.java)
        // The products go in the intent, so a RowDetail restored after the process is gone still
        // has them.
        intent.putExtra("items", products)
        startActivity(intent)
    }
}
