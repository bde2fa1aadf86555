package com.smart.lemarche.voir_plus

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.smart.lemarche.R
import com.smart.lemarche.help.Modal
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.util.ArrayList

/**
 * Binds each Modal to a card one third of the screen wide, with a square image and 72 dp of extra
 * card height.
 */
class VoirPlusAdapter
constructor(context: Context?, private var data: ArrayList<Modal>) :
    RecyclerView.Adapter<VoirPlusAdapter.ViewHolder>() {
    private val inflater: LayoutInflater
    private var clickListener: MyAccountItemClickListener? = null
    var typeFace: Typeface?
    var myContext: Context?


    // convenience method for getting data at click position
    fun getItem(id: Int): Modal {
        return data[id]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.voir_plus_recycle_row, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        //setting the width
        val displayWidth_voir_plus_recycle = myContext!!.resources.displayMetrics.widthPixels/3
        val dpValue_voir_plus_recycle = 72
        val containerHeight_voir_plus_recycle = (Resources.getSystem().displayMetrics.density * dpValue_voir_plus_recycle).toInt()

        val modal = data[position]
        holder.textName.text = modal.name
        holder.textName.typeface = typeFace

        holder.container.layoutParams.width = displayWidth_voir_plus_recycle
        // With a 1080 px screen and density 2.75, each cell is 360 px wide. 72 dp is 198 px, so the
        // card is 558 px tall.
        holder.container.layoutParams.height = containerHeight_voir_plus_recycle + displayWidth_voir_plus_recycle
        holder.imgView.layoutParams.width = displayWidth_voir_plus_recycle
        holder.imgView.layoutParams.height = displayWidth_voir_plus_recycle
        // Holders are recycled, so the spinner is reset on every bind. A load hides it whether it
        // succeeds or fails.
        holder.spiner.visibility = View.VISIBLE

        // images must be non-null and non-empty, since first() throws on an empty list.
        Picasso.get().load(modal.images!!.first())
            .resize(displayWidth_voir_plus_recycle, displayWidth_voir_plus_recycle)
            .error(R.mipmap.ic_launcher)
            .priority(Picasso.Priority.HIGH)
            .into(holder.imgView, object : Callback {
                override fun onSuccess() {
                    holder.spiner.visibility = View.GONE
                }
                override fun onError(e: Exception) {
                    holder.spiner.visibility = View.GONE
                }
            })

        holder.textprix.text = String.format("PRIX " + modal.prix)
        holder.textprix.typeface = typeFace

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The arguments are a minimum of 2, a maximum of 12 and a step of 1.
            holder.textName.setAutoSizeTextTypeUniformWithConfiguration(
                2, 12, 1,
                TypedValue.COMPLEX_UNIT_DIP)
            holder.textprix.setAutoSizeTextTypeUniformWithConfiguration(
                2, 12, 1,
                TypedValue.COMPLEX_UNIT_DIP)
            holder.textName.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }

        // This runs after the block above, so textName ends with a maximum of 16 while textprix
        // keeps 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.textName.setAutoSizeTextTypeUniformWithConfiguration(
                2, 16, 1,
                TypedValue.COMPLEX_UNIT_DIP)
        }

    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var textName: TextView
        var textprix: TextView
        var container: CardView
        var imgView: ImageView
        var spiner: ProgressBar

        init {
            textprix = itemView.findViewById(R.id.voir_plus_row_prix)
            textName = itemView.findViewById(R.id.voir_plus_row_title)
            container = itemView.findViewById(R.id.voir_plus_row_container)
            imgView = itemView.findViewById(R.id.voir_plus_row_img)
            spiner = itemView.findViewById(R.id.voir_plus_row_spinner)

            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // adapterPosition is read at click time, so it matches the current data index.
            if (clickListener != null) clickListener!!.onItemClick(view, adapterPosition)
        }
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: MyAccountItemClickListener?) {
        this.clickListener = itemClickListener
    }

    // parent activity will implement this method to respond to click events
    interface MyAccountItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    // data is passed into the constructor
    init {
        this.inflater = LayoutInflater.from(context)
        // context is declared nullable but must not be null here. The font is loaded once per
        // adapter rather than on every bind.
        this.typeFace = Typeface.createFromAsset(context!!.assets, "fonts/Comfortaa-Bold.ttf")
        this.myContext = context
    }
}
