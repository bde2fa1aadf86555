/*
 * Binds one product item to a grid cell sized to a third of the screen width. render sets the card
 * and square image sizes, then shows a spinner while Picasso loads the item's first image, and
 * fills in the title and price. The typeface is read from assets once when the holder is created
 * and is reused on every later bind. Both Picasso callbacks hide the spinner, so it clears whether
 * the image loads or the launcher icon is shown instead.
 */
package com.smart.lemarche.home

import android.content.res.Resources
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.smart.lemarche.R
import com.smart.lemarche.help.Modal
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.lang.Exception

class HomeItemViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView!!) {
    var typeFace = Typeface.createFromAsset(itemView!!.context.assets,"fonts/Comfortaa-Bold.ttf")

    fun render(item: Modal)  {
        // The cell is a third of the screen width, and the card adds 72 dp. For example, 1080 px at
        // density 2.75 gives 360 + 198 = 558 px.
        val sizeCell = itemView.context!!.resources.displayMetrics.widthPixels / 3
        // The density comes from the system resources, while the width comes from the view's
        // context.
        val screenMetric = Resources.getSystem().displayMetrics.density
        val heightCard = (72 * screenMetric).toInt() + sizeCell

        itemView.findViewById<CardView>(R.id.home_item_container).layoutParams.width= sizeCell
        itemView.findViewById<CardView>(R.id.home_item_container).layoutParams.height= heightCard

        // The image is a sizeCell square, which matches the resize below, so Picasso decodes the
        // bitmap at the size it is shown.
        itemView.findViewById<ImageView>(R.id.home_item_img).layoutParams.width=sizeCell
        itemView.findViewById<ImageView>(R.id.home_item_img).layoutParams.height=sizeCell

        // Holders are recycled, and an earlier bind may have hidden the spinner, so it is shown
        // again before every load.
        itemView.findViewById<ProgressBar>(R.id.home_item_spinner).visibility= View.VISIBLE
        // images must be non-null and non-empty, or first() throws; centerInside fits the picture
        // inside the square without cropping.
        Picasso.get().load(item.images!!.first()).resize(sizeCell,sizeCell).error(R.mipmap.ic_launcher_round)
                .priority(Picasso.Priority.HIGH).centerInside()
                .into(itemView.findViewById<ImageView>(R.id.home_item_img),object: Callback {
                    override fun onSuccess() {
                        itemView.findViewById<ProgressBar>(R.id.home_item_spinner).visibility= View.GONE
                    }

                    override fun onError(e: Exception?) {
                        itemView.findViewById<ProgressBar>(R.id.home_item_spinner).visibility= View.GONE
                    }
                })
        itemView.findViewById<TextView>(R.id.home_item_title).text= item.name
        itemView.findViewById<TextView>(R.id.home_item_title).typeface= typeFace
        // For example, a prix of 12 shows as "PRIX 12".
        itemView.findViewById<TextView>(R.id.home_item_prix).text= String.format("PRIX "+item.prix)
        itemView.findViewById<TextView>(R.id.home_item_prix).typeface= typeFace
    }
}
