/*
 * Binds a list of Modal items to grid cards. Each card shows a square image loaded by Picasso, a
 * name, and a price in a font loaded from assets. The constructor keeps the context for screen
 * metrics and loads the typeface once, and onBindViewHolder sizes every cell from the screen width
 * at bind time. Row clicks go from the holder to the listener set with setClickListener along with
 * the adapter position, and getItem maps that position back to its Modal.
 */
package com.smart.lemarche.search

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.text.LineBreaker
import android.os.Build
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

/**
 * The adapter stores the list reference it receives. The owner can refill that list and then call
 * notifyDataSetChanged to show the new items.
 */
class SearchAdapter(context: Context?, private var data: ArrayList<Modal>) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var mClickListener: MyAccountItemClickListener? = null
    var typeFace: Typeface? = null
    var myContext: Context? = null

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.search_recycle_view_row, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the textview in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each cell is a third of the screen width in pixels. For example, 1080 px gives 360 px,
        // and integer division drops the remainder, so 1081 px also gives 360 px.
        val screenWidth = myContext!!.resources.displayMetrics.widthPixels
        val sizeCell = screenWidth / 3
        // The extra height is 72 dp in pixels: 198 px at density 2.75. At density 3 on a 1080 px
        // screen a cell is 216 + 360 = 576 px tall.
        val density = Resources.getSystem().displayMetrics.density
        val extraHeight = (density * 72).toInt()
        val modal = data[position]
        holder.textName.text = modal.name
        holder.textName.typeface = this.typeFace
        // The size is written straight into the existing layout params. A cell is sizeCell wide
        // and extraHeight taller than the square image.
        holder.container.layoutParams.width = sizeCell
        holder.container.layoutParams.height = extraHeight + sizeCell
        holder.imgView.layoutParams.width = sizeCell
        holder.imgView.layoutParams.height = sizeCell
        // The spinner is shown on every bind and hidden by both Picasso callbacks. A recycled
        // holder therefore shows it again until the new image loads or fails.
        holder.spiner.setVisibility(View.VISIBLE)
        // This throws if images is null or empty. On a failed load the launcher icon is shown and
        // onError hides the spinner.
        Picasso.get().load(modal.images!!.first())
            .resize(sizeCell, sizeCell)
                .error(R.mipmap.ic_launcher)
                .priority(Picasso.Priority.HIGH)
                .into(holder.imgView, object : Callback {
                    override fun onSuccess() {
                        holder.spiner.setVisibility(View.GONE)
                    }

                    override fun onError(e: Exception) {
                        holder.spiner.setVisibility(View.GONE)
                    }
                })

        // The price is prefixed with a fixed label: a prix of 2500 gives "PRIX 2500".
        holder.textprix.text = String.format("PRIX " + modal.prix)
        holder.textprix.typeface = this.typeFace
        // Auto-sizing and inter-word justification are applied only on API 26 and above. On older
        // versions the text keeps its layout size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.textName.setAutoSizeTextTypeUniformWithConfiguration(
                    2, 12, 1, TypedValue.COMPLEX_UNIT_DIP)
            holder.textprix.setAutoSizeTextTypeUniformWithConfiguration(
                    2, 12, 1, TypedValue.COMPLEX_UNIT_DIP)
            holder.textName.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }
        // This runs after the block above, so textName's final auto-size range is 2 to 16 dp in 1
        // dp steps, while textprix keeps 2 to 12 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.textName.setAutoSizeTextTypeUniformWithConfiguration(
                    2, 16, 1, TypedValue.COMPLEX_UNIT_DIP)
        }
    }

    // total number of cells

    override fun getItemCount(): Int {
        return data.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
         var textName : TextView
         var textprix : TextView
        var container: CardView
         var imgView : ImageView
         var spiner : ProgressBar
        override fun onClick(view: View?) {
            // Forwards the click to the registered listener, if one is set, with the holder's
            // current adapter position.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }

        init {
            textName = itemView.findViewById(R.id.search_row_title)
            textprix = itemView.findViewById(R.id.search_row_prix)
            container = itemView.findViewById(R.id.search_row_container)
            imgView = itemView.findViewById(R.id.search_row_img)
            spiner = itemView.findViewById(R.id.search_row_spinner)
            // The whole row view is the click target, with this holder as its listener.
            itemView.setOnClickListener(this)
        }
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): Modal {
        return data[id]
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: MyAccountItemClickListener?) {
        mClickListener = itemClickListener
    }

    // the host implements this method to respond to click events
    interface MyAccountItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
        // Context must be non-null. The font is created once per adapter and shared by every cell.
        typeFace = Typeface.createFromAsset(context!!.assets, "fonts/Comfortaa-Bold.ttf")
        myContext = context
    }
}
