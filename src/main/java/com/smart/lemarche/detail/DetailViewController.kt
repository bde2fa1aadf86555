/*
 * Shows one product, read from the intent's "item" extra as a Modal, and can add it to the local
 * cart database. onCreate fills the title, image and text views from that object. The close button
 * and the add button each vibrate and then finish the activity. The add button first sets the
 * count to "1" and hands the item to SQLiteDatabaseHelper.addToDatabase.
 */
package com.smart.lemarche.detail

import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.smart.lemarche.R
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.SQLiteDatabaseHelper
import com.smart.lemarche.help.Vibration
import com.squareup.picasso.Picasso

/**
 * Shows the product passed as the Serializable extra "item" and puts it in the cart.
 */
class DetailViewController : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_view_controller)
        // The cast throws if the extra is missing or is not a Modal, so every caller must put a
        // Modal under "item".
        val item = intent.getSerializableExtra("item") as Modal
        val typeFace = Typeface.createFromAsset(assets, "fonts/Comfortaa-Bold.ttf")

        findViewById<ImageButton>(R.id.detail_view_close_btn).setOnClickListener {
            Vibration.vibration(this)
            finish()
        }
        findViewById<TextView>(R.id.detail_view_title).text = item.name
        findViewById<TextView>(R.id.detail_view_title).typeface = typeFace
        // images!! and first() throw on a null or an empty list; the launcher icon is shown only
        // when the load itself fails.
        Picasso.get().load(item.images!!.first()).error(R.mipmap.ic_launcher)
            .into(findViewById<ImageView>(R.id.detail_view_img))
        findViewById<TextView>(R.id.detail_view_prix).text = String.format("PRIX " + item.prix)
        findViewById<TextView>(R.id.detail_view_xprix).text = item.xprix
        findViewById<TextView>(R.id.detail_view_details).text = item.details
        findViewById<TextView>(R.id.detail_view_descriptions).text = item.descriptions
        findViewById<TextView>(R.id.detail_view_fiche_technique).text = item.fiche_technique
        findViewById<TextView>(R.id.detail_view_garantie).text = item.garantie

        findViewById<Button>(R.id.detail_view_add_btn).setOnClickListener {
            Vibration.vibration(this)
            // Each add stores a count of "1", whatever count the item carried before.
            item.itemsCount = "1"
            SQLiteDatabaseHelper(this, null).addToDatabase(item)
            finish()
        }
    }
}
