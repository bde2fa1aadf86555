/*
 * Binds cart rows and lets each row delete its item or step its quantity within 1 to 3. Every
 * action follows the same order: write to SQLiteDatabaseHelper, reload the whole list from the
 * database, call notifyDataSetChanged, then call the host's onItemClicked so the totals refresh.
 * The host context must implement OnAdapterClickInterface. The delete path also treats that
 * context as CartPendingConfirmation and closes it once the cart is empty.
 */
package com.smart.lemarche.cart

import android.graphics.text.LineBreaker
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.smart.lemarche.R
import com.smart.lemarche.help.GetAllItemsFromDataBase
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.OnAdapterClickInterface
import com.smart.lemarche.help.SQLiteDatabaseHelper
import com.smart.lemarche.help.Vibration

class PendingAdapter(private var listItems: ArrayList<Modal>) : RecyclerView.Adapter<PendingAdapter.ViewHolder>() {


    /**
     * Set from the row's context on each bind, and used by all three button handlers.
     */
    private var mListener: OnAdapterClickInterface? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.pending_rc_item, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: PendingAdapter.ViewHolder, position: Int) {
        // Binding throws when the host does not implement the callback interface, so a wrong host
        // fails on the first row.
        if (holder.itemView.context is OnAdapterClickInterface) {
            mListener = holder.itemView.context as OnAdapterClickInterface
        } else {
            throw RuntimeException(holder.toString() + ".itemView.context must implement OnAdapterClickInterface")
        }
        holder.itemView.findViewById<ImageButton>(R.id.delete_pending_btn).setOnClickListener {
            Vibration.vibration(holder.itemView.context)
            val db = SQLiteDatabaseHelper(holder.itemView.context, null)
            db.deleteById(listItems[position].id!!.toInt())
            // The old list is cleared before listItems points to the freshly loaded one.
            // getItemCount then reports the size read from the database.
            listItems.clear()
            listItems = GetAllItemsFromDataBase().showData(holder.itemView.context)
            notifyDataSetChanged()
            mListener!!.onItemClicked()
            // An empty cart closes the screen, so the user is not left on an empty list.
            if (listItems.size == 0){
                (holder.itemView.context as CartPendingConfirmation).finish()
            }
        }
        // quantity shared by the plus and minus buttons of this item
        var qtn = 0
        //Plus_btn
        holder.itemView.findViewById<ImageButton>(R.id.plus_pending_btn).setOnClickListener {
            Vibration.vibration(holder.itemView.context)
            // Plus maps 1 to 2 and 2 to 3. A count of 3 stays 3, which keeps the maximum quantity
            // at 3.
            when (listItems[position].itemsCount) {
                "1" -> qtn = 2
                "2" -> qtn = 3
                "3" -> qtn = 3
            }
            val db = SQLiteDatabaseHelper(holder.itemView.context, null)
            db.updateById(listItems[position].id!!.toInt(), qtn.toString())
            listItems.clear()
            listItems = GetAllItemsFromDataBase().showData(holder.itemView.context)
            notifyDataSetChanged()
            mListener!!.onItemClicked()
        }

        //Minus_btn
        holder.itemView.findViewById<ImageButton>(R.id.minus_pending_btn).setOnClickListener {
            Vibration.vibration(holder.itemView.context)
            // Minus maps 3 to 2 and 2 to 1. A count of 1 stays 1, so an item can only be removed
            // with the delete button.
            when (listItems[position].itemsCount) {
                "1" -> qtn = 1
                "2" -> qtn = 1
                "3" -> qtn = 2
            }
            val db = SQLiteDatabaseHelper(holder.itemView.context, null)
            db.updateById(listItems[position].id!!.toInt(), qtn.toString())
            listItems.clear()
            listItems = GetAllItemsFromDataBase().showData(holder.itemView.context)
            notifyDataSetChanged()
            mListener!!.onItemClicked()

        }

        // The listeners are attached before the texts are filled, and bindMain reads the current
        // listItems.
        holder.bindMain(listItems, position)

    }


    override fun getItemCount() = listItems.size


    /**
     * Looks up its views on every bind instead of caching them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindMain(listItem: ArrayList<Modal> = ArrayList(), position: Int) {
            val modal = listItem[position]

            //Glide images
            Glide.with(itemView.context)
                    .load(modal.logo)
                    .placeholder(R.drawable.progressdrawable)
                    .into(itemView.findViewById<ImageView>(R.id.im_item_pending))

            //textView
            itemView.findViewById<TextView>(R.id.card_text_pending).text = modal.name

            // Auto-sizing and justification are set only on API 26 and above. Older devices keep
            // the layout's text settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The text shrinks from 12 dp down to 2 dp in 1 dp steps to fit its box.
                itemView.findViewById<TextView>(R.id.card_text_pending).setAutoSizeTextTypeUniformWithConfiguration(
                        2,
                        12, 1,
                        TypedValue.COMPLEX_UNIT_DIP
                )
                itemView.findViewById<TextView>(R.id.card_text_pending).justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD

                //prix section
                itemView.findViewById<TextView>(R.id.prix_total_text).setAutoSizeTextTypeUniformWithConfiguration(
                        2,
                        12, 1,
                        TypedValue.COMPLEX_UNIT_DIP
                )
                itemView.findViewById<TextView>(R.id.prix_total_text).justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
            }
            itemView.findViewById<TextView>(R.id.pending_qtt_text).text = java.lang.String.format("Qtt : " + modal.itemsCount)
            // The price is parsed the same way as in the activity. For example, "15 Dhs" with
            // quantity "3" shows "Total : 45 Dhs".
            val prix = modal.prix!!.replace("Dhs", "").replace(" ", "")
            itemView.findViewById<TextView>(R.id.prix_total_text).text = java.lang.String.format("Total : " + prix.toInt() * modal.itemsCount!!.toInt() + " " + "Dhs")
        }
    }
}
