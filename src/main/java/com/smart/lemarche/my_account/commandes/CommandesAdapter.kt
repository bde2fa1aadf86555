/*
 * Shows a list of orders in a RecyclerView, one row per order, with the customer name, date,
 * product count, computed total and status. onBindViewHolder fills each row from the shared mData
 * list, applies one typeface loaded when the adapter is built, and wires the row's button to open
 * RowDetail with that order's items. Taps on the row itself go through ViewHolder to whatever
 * listener was last given to setClickListener.
 */
package com.smart.lemarche.my_account.commandes

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.smart.lemarche.R
import com.smart.lemarche.help.DataFBaseObject
import com.smart.lemarche.help.Vibration

class CommandesAdapter(context: Context?,
                       private val mData: MutableList<DataFBaseObject>
) : RecyclerView.Adapter<CommandesAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: MesCommandesItemClickListener? = null
    /**
     * Loaded once per adapter and reused for every row; a null context throws here, so the adapter
     * cannot be built without one.
     */
    var typeFace: Typeface? = Typeface.createFromAsset(context!!.assets, "fonts/Comfortaa-Bold.ttf")
    var myContext: Context? = context

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = mInflater.inflate(R.layout.commandes_recycle_view_row, parent, false)

        return ViewHolder(view)
    }

    // binds the data to the TextView in each row

    @SuppressLint("SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.O)

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {

        // Reset for each bind, so a recycled holder never carries the previous row's total.
        var totalcount = 0

        val item = mData[position]

        holder.textName.text = item.username
        holder.textDate.text = item.timeDate

        // Each price has "Dhs" and spaces stripped before parsing, then is multiplied by its
        // quantity; a price or count that is not a plain integer throws NumberFormatException.
        for (i in 0 until item.objsComanded!!.size) {
            totalcount += (item.objsComanded!![i].prix!!.replace("Dhs", "")
                .replace(" ", "").toInt()) * (item.objsComanded!![i].itemsCount!!.toInt())

        }

        // The count shown is the number of entries in objsComanded, not the sum of their
        // quantities.
        holder.textCoutTitle.text = String.format("Vous avez commandez : " + item.objsComanded!!.size + " Produit(s)")
        // A fixed 20 is added once per order after the loop, e.g. one entry "15 Dhs" with count
        // "2" gives 30, shown as "50 Dhs".
        totalcount += 20

        holder.textItemsCount.text = String.format("$totalcount Dhs")


        holder.textStatus.text = String.format("Status : " + item.status)


        holder.textName.typeface = typeFace
        holder.textDate.typeface = typeFace
        holder.textCoutTitle.typeface = typeFace
        holder.textItemsCount.typeface = typeFace
        holder.textStatus.typeface = typeFace
        holder.btn.text = String.format("Voir")

        // Only the name, count title and status shrink to fit, from 16 down to 2 dip in steps of
        // 1; the date and total keep their layout size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.textName.setAutoSizeTextTypeUniformWithConfiguration(
                2,
                16,
                1, TypedValue.COMPLEX_UNIT_DIP
            )

            holder.textCoutTitle.setAutoSizeTextTypeUniformWithConfiguration(
                2,
                16,
                1, TypedValue.COMPLEX_UNIT_DIP
            )

            holder.textStatus.setAutoSizeTextTypeUniformWithConfiguration(
                2,
                16,
                1, TypedValue.COMPLEX_UNIT_DIP
            )
        }


        // A new listener is set on every bind, so it always captures the order currently shown in
        // this holder.
        holder.btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Vibration.vibration(myContext!!)

                val intent = Intent(myContext, RowDetail::class.java)
                // The items go in the Intent, which a restored RowDetail gets back.
                intent.putExtra("items", item.objsComanded)
                // Needed to start an activity from a context that may not be an Activity.
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                myContext!!.startActivity(intent)
            }

        })

    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var textName: TextView = itemView.findViewById(R.id.commandes_row_name)
        var textDate: TextView = itemView.findViewById(R.id.commandes_row_date)
        var textCoutTitle: TextView = itemView.findViewById(R.id.commandes_row_title_items_count)
        var textItemsCount: TextView = itemView.findViewById(R.id.commandes_row_items_count)
        var textStatus: TextView = itemView.findViewById(R.id.commandes_status)
        var btn: Button = itemView.findViewById(R.id.commandes_btn)


        init {
            // The row view forwards its clicks to onClick below, while the button keeps its own
            // listener set during binding.
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Nothing happens until setClickListener has been given a non-null listener; the
            // position is passed exactly as the holder reports it.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): DataFBaseObject {
        // Reads mData directly, so an index outside 0 until getItemCount() throws.
        return mData[id]
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: MesCommandesItemClickListener?) {
        // Passing null stops row clicks from being reported.
        mClickListener = itemClickListener
    }

    // implemented by the listener to respond to row click events
    interface MesCommandesItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }


}
