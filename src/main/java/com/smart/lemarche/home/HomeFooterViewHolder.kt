/*
 * Renders a section footer as a tappable label that opens VoirPlus with the section's name, minus
 * its leading number, and its item list. The font is loaded once per holder. The text and click
 * listener are set on each bind, replacing the previous listener.
 */
package com.smart.lemarche.home

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smart.lemarche.R
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.voir_plus.VoirPlus
import java.util.Scanner
import java.util.SortedMap

class HomeFooterViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    var typeFace: Typeface? = null

    init {
        typeFace = Typeface.createFromAsset(itemView!!.context.assets,"fonts/Comfortaa-Bold.ttf")
    }

    /**
     * section indexes the map's sorted keys and values the same way the adapter does, so it must
     * be a valid position there.
     */
    fun render(text: String?, array:SortedMap<String, ArrayList<Modal>>, section: Int) {
        itemView.findViewById<TextView>(R.id.footer_title).text = text
        itemView.findViewById<TextView>(R.id.footer_title).typeface = typeFace

        itemView.findViewById<TextView>(R.id.footer_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Vibration.vibration(itemView.context!!)

                val list = array.values.toTypedArray()[section]
                val intent = Intent(itemView.context!!, VoirPlus::class.java)
                val category = array.keys.toTypedArray()[section]
                // Uses the same stripping as the adapter's label, so "2 Cat_A" is sent as "Cat_A".
                val count = Scanner(category).useDelimiter("[^0-9]+").nextInt()
                intent.putExtra("category", category.replace(count.toString()+ " ", ""))
                // The whole list, not just the 6 shown, goes in the intent.
                intent.putExtra("items", list)
                itemView.context!!.startActivity(intent)
            }
        })
    }
}
