/*
 * Shows each Modal in a list as a row with its name, quantity, a computed line total and a logo
 * image. Each row is built from the detail_recycle_row layout. When a row is bound, its texts are
 * filled from the Modal at that position and given one shared font. The logo is then loaded with
 * Glide. The context must be non-null, because the constructor reads fonts from its assets.
 */
package com.smart.lemarche.my_account.commandes

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.smart.lemarche.R
import com.smart.lemarche.help.Modal

class RowDetailAdapter(context: Context?, private val Data: ArrayList<Modal>) : RecyclerView.Adapter<RowDetailAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The font is loaded once per adapter rather than on every bind; a null context throws here.
     */
    var typeFace = Typeface.createFromAsset(context!!.assets, "fonts/Comfortaa-Bold.ttf")
    var myContext: Context? = context

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textName: TextView = itemView.findViewById(R.id.detail_row_name)
        var imgView: ImageView = itemView.findViewById(R.id.detail_row_image)
        var qttText: TextView = itemView.findViewById(R.id.detail_row_qtt)
        var totalText: TextView = itemView.findViewById(R.id.detail_row_total)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = inflater.inflate(R.layout.detail_recycle_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modal: Modal = Data[position]

        holder.textName.text = modal.name
        holder.qttText.text = String.format("QTT: "+modal.itemsCount)

        // Strip the currency suffix and spaces so price and quantity parse as integers
        val prixd = modal.prix!!.replace("Dhs", "").replace(" ", "")
        val qttd = modal.itemsCount!!.replace(" ", "")

        // The total is price times quantity; for example, prix "120 Dhs" with itemsCount "3" gives
        // "TOTAL: 360 Dhs". A null value or non-numeric text left after stripping throws.
        holder.totalText.text = String.format("TOTAL: " + (prixd.toInt() * qttd.toInt())+" Dhs")

        holder.textName.typeface = typeFace
        holder.qttText.typeface = typeFace
        holder.totalText.typeface = typeFace
        // Auto-sizing (2 to 14 dip, step 1) and justification exist only from API 26, so older
        // devices keep the layout's sizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.textName.setAutoSizeTextTypeUniformWithConfiguration(2, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
            holder.qttText.justificationMode = JUSTIFICATION_MODE_INTER_WORD
            holder.totalText.setAutoSizeTextTypeUniformWithConfiguration(2, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        }

        // The placeholder shows until the logo finishes loading into this holder's ImageView.
        Glide.with(myContext!!).load(modal.logo).placeholder(R.drawable.progressdrawable)
            .into(holder.imgView)
    }

    override fun getItemCount(): Int {
        return Data.size
    }
}
