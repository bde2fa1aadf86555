/*
 * Shows the cart screen. It lists the locally stored items through PendingAdapter and shows a
 * subtotal, item count and total that includes a fixed 20 Dhs delivery fee. The confirm button
 * opens the delivery-info screen when the user is logged in, and a confirmation screen when not.
 * Totals are read from the database again whenever the adapter reports a delete or a quantity
 * change through onItemClicked, so the screen and the stored cart stay in step.
 */
package com.smart.lemarche.cart

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.smart.lemarche.R
import com.smart.lemarche.confirm.ConfirmViewController
import com.smart.lemarche.help.GetAllItemsFromDataBase
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.OnAdapterClickInterface
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.livraison.LivraisonInfo
import com.smart.lemarche.main.MainActivity
import android.content.Intent

class CartPendingConfirmation : AppCompatActivity(), OnAdapterClickInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_pending_confirmation)
        val pendingTitle = findViewById<TextView>(R.id.pending_title_detail)
        pendingTitle.text = java.lang.String.format("Panier")
        pendingTitle.typeface = Typeface.createFromAsset(assets, "fonts/Comfortaa-Bold.ttf")
        val livraisonTitle = findViewById<TextView>(R.id.livraison_prix__text)
        livraisonTitle.text = java.lang.String.format("Livraison : 20 Dhs")
        livraisonTitle.typeface = Typeface.createFromAsset(assets, "fonts/Comfortaa-Bold.ttf")


        findViewById<ImageButton>(R.id.pending_close_btn).setOnClickListener {
            Vibration.vibration(this@CartPendingConfirmation)
            finish()
        }
        // A user counts as logged in when there is a non-expired Facebook access token or when an
        // account type has been saved in the "Account" preferences.
        findViewById<Button>(R.id.confirm_btn_action).setOnClickListener {
            Vibration.vibration(this@CartPendingConfirmation)
            //verify login
            val isLoggedIn = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken()!!.isExpired
            // The default string marks that no account type was ever saved, so any other stored
            // value counts as logged in.
            val isLoggedInPref = getSharedPreferences("Account", Context.MODE_PRIVATE).getString("account_type", "No account_type defined")
            if (isLoggedIn || isLoggedInPref != "No account_type defined") {
                // CLEAR_TOP closes any activities above MainActivity if it is already in the task.
                // LivraisonInfo is then started on top of MainActivity, so going back from it
                // returns to the main screen.
                val intent = Intent(this@CartPendingConfirmation, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                val intent2 = Intent(this@CartPendingConfirmation, LivraisonInfo::class.java)
                startActivity(intent2)
            } else {
                val intent = Intent(this@CartPendingConfirmation, ConfirmViewController::class.java)
                startActivity(intent)
            }
        }
        showData()
        updateTexts()
    }


    private fun showData() {
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val adapter = PendingAdapter(GetAllItemsFromDataBase().showData(this))
        val recyclerview = findViewById<RecyclerView>(R.id.rc_pending)

        recyclerview.layoutManager = manager
        recyclerview.adapter = adapter
    }

    /**
     * PendingAdapter calls this after each delete, plus or minus action, once the database has
     * already changed.
     */
    override fun onItemClicked() {
        updateTexts()
    }

    private fun updateTexts() {
        // The list is read from the database again, so the adapter's in-memory list is not used
        // for the totals.
        val listItem: ArrayList<Modal> = GetAllItemsFromDataBase().showData(this)
        var sousTotal = 0
        var productNumbers = 0
        for (i in 0..(listItem.size - 1)) {
            // The price text has "Dhs" and spaces removed before parsing. For example, prix "15
            // Dhs" with itemsCount "2" adds 15 × 2 = 30.
            sousTotal += listItem[i].prix!!.replace("Dhs", "").replace(" ", "").toInt() * listItem[i].itemsCount!!.toInt()
            productNumbers += listItem[i].itemsCount!!.toInt()
        }
        findViewById<TextView>(R.id.sous_total_text).text = java.lang.String.format("Sous-total : " + sousTotal + " Dhs pour " + productNumbers + " Produit(s)")
        // The fixed 20 Dhs delivery fee shown in onCreate is added here. A subtotal of 30 gives
        // "Total : 50  Dhs".
        findViewById<TextView>(R.id.total_complete).text = java.lang.String.format("Total : " + (sousTotal + 20) + "  Dhs")
    }

}
