package com.smart.lemarche.my_account.commandes

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smart.lemarche.R
import com.smart.lemarche.help.CompanionObject
import com.smart.lemarche.help.Vibration

/**
 * Shows the products of one order, read from CompanionObject.items as set by
 * CommandesViewController.
 */
class RowDetail : AppCompatActivity() {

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
        val products = CompanionObject.items

        // If this screen opens while CompanionObject.items is still null, this throws.
        adapter = RowDetailAdapter(this, products!!)
        findViewById<RecyclerView>(R.id.detail_recycle_view).adapter = adapter
    }
}
