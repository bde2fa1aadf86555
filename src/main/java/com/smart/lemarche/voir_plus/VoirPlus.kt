package com.smart.lemarche.voir_plus

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.smart.lemarche.R
import com.smart.lemarche.detail.DetailViewController
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.Vibration

/**
 * Shows the passed "items" as a three-column grid titled with the passed category.
 * Tapping a cell opens the detail screen.
 */
class VoirPlus : AppCompatActivity(), VoirPlusAdapter.MyAccountItemClickListener {
    var adapter: VoirPlusAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voir_plus)

        // The caller must supply a "category" extra. Without it this throws and the screen never
        // opens.
        val category = intent.getStringExtra("category")!!
        findViewById<TextView>(R.id.voir_plus_title_detail).text=String.format(category)

        findViewById<TextView>(R.id.voir_plus_title_detail).typeface = Typeface.createFromAsset(
            assets, "fonts/Comfortaa-Bold.ttf")

        //close btn
        findViewById<ImageButton>(R.id.voir_plus_close_btn).setOnClickListener{
            Vibration.vibration(this)
            finish()
        }

        // Set up RecyclerView
        val numberOfColumns = 3
        findViewById<RecyclerView>(R.id.voir_plus_recycle_view).layoutManager = GridLayoutManager(this, numberOfColumns)
        // The caller must supply the "items" extra, or this line throws. Being in the intent, the
        // items are still there when the screen is restored after the process is gone.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        adapter = VoirPlusAdapter(this, (intent.getSerializableExtra("items") as ArrayList<Modal>?)!!)
        adapter!!.setClickListener(this)
        findViewById<RecyclerView>(R.id.voir_plus_recycle_view).adapter = adapter

    }

    override fun onItemClick(view: View?, position: Int) {
        Vibration.vibration(this)

        var item = adapter!!.getItem(position)

        val intent = Intent(this, DetailViewController::class.java)
        intent.putExtra("item", item)
        startActivity(intent)
    }

}
