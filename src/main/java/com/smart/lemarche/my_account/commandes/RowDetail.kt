/*
 * A close button vibrates and finishes, and a vertical RecyclerView shows the Modal list from the
 * intent through a RowDetailAdapter.
 */
package com.smart.lemarche.my_account.commandes

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smart.lemarche.R
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.Vibration

/**
 * Shows the products of one order, read from the intent's "items" as set by
 * CommandesViewController.
 */
class RowDetail : AppCompatActivity() {

    /**
     * Assigned once in onCreate from the intent's list and kept for the life of the screen.
     */
    var adapter: RowDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_row_detail)

        findViewById<ImageButton>(R.id.detail_close_btn).setOnClickListener {
            Vibration.vibration(this)
            finish()
        }

        findViewById<TextView>(R.id.detail_title_detail).text = String.format("Commandes")
        findViewById<RecyclerView>(R.id.detail_recycle_view).layoutManager = LinearLayoutManager(this)
        // The extra comes back as a plain Serializable, so the cast to a Modal list is unchecked;
        // the one-argument getSerializableExtra is deprecated on newer Android APIs, hence
        // DEPRECATION.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val products = intent.getSerializableExtra("items") as ArrayList<Modal>?

        // If this screen opens without the "items" extra, this throws.
        adapter = RowDetailAdapter(this, products!!)
        findViewById<RecyclerView>(R.id.detail_recycle_view).adapter = adapter
    }
}
