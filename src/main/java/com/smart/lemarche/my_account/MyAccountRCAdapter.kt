package com.smart.lemarche.my_account

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.smart.lemarche.R

import java.util.SortedMap

/**
 * Lists the entries of a sorted map. Row i shows the i-th key, and clicking it yields the i-th
 * value.
 */
class MyAccountRCAdapter(context: Context?, data: SortedMap<String, Activity>) : RecyclerView.Adapter<MyAccountRCAdapter.ViewHolder>() {
    private var mClickListener: MyAccountItemClickListener? = null
    private var data: SortedMap<String, Activity>
    private val mInflater: LayoutInflater
    var typeFace: Typeface?
    var myContext: Context?

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAccountRCAdapter.ViewHolder {
        val view = mInflater.inflate(R.layout.my_account_recycle_view_row, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val key = data.keys
        // Keys are copied in sorted order on each bind. The index must line up with getItem, which
        // copies the values in the same order.
        holder.textName.text = key.toTypedArray()[position]
        holder.textName.setTypeface(typeFace)
        // Autosizing exists only from API 26. This sets 2 to 16 dp in steps of 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.textName.setAutoSizeTextTypeUniformWithConfiguration(
                2,
                16,
                1, TypedValue.COMPLEX_UNIT_DIP)
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return data.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var textName: TextView

        override fun onClick(view: View?) {
            // With no listener set, clicks do nothing.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }

        init {
            textName = itemView.findViewById(R.id.myAccount_row_name)
            itemView.setOnClickListener(this)
        }
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): Activity {
        // Values come in the same key order as the labels, so the clicked position returns the
        // Activity of the label shown.
        return data.values.toTypedArray()[id]
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: MyAccountItemClickListener?) {
        mClickListener = itemClickListener
    }

    // the click listener implements this method to respond to click events
    interface MyAccountItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
        // A null context throws here, so the adapter needs a non-null context.
        typeFace = Typeface.createFromAsset(context!!.assets, "fonts/" + "Comfortaa-Bold.ttf")
        this.data = data
        myContext = context
    }
}
