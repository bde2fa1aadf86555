/*
 * Binds a header string to a list row's title, with the marker character removed and a bold
 * typeface read from assets once per holder.
 */
package com.smart.lemarche.home

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.lemarche.R

class HomeHeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
    var typeFace = Typeface.createFromAsset(itemView!!.context.assets,"fonts/Comfortaa-Bold.ttf")

    /**
     * Needs a non-empty input, since first() throws on an empty string; for example "#Fruits#"
     * renders as "Fruits".
     */
    fun render(input: String?)  {
        // drops every occurrence of the leading character
        var name=input!!.replace(input.first().toString(),"")
        itemView.findViewById<TextView>(R.id.header_title).text = name
        itemView.findViewById<TextView>(R.id.header_title).typeface = typeFace
    }

}
