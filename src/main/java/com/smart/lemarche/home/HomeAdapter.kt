/*
 * Feeds a sectioned RecyclerView from a sorted map, with each key as a header and its list
 * supplying at most six rows. Keys and values are indexed by the same position in sorted order, so
 * a section's header, rows and footer match one entry. Every section has a footer, but its link
 * shows only for lists longer than six. Tapping a row opens DetailViewController with that item.
 */
package com.smart.lemarche.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.smart.lemarche.R
import com.smart.lemarche.detail.DetailViewController
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.Vibration
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import java.util.Scanner
import java.util.SortedMap

class HomeAdapter(
    private var context: Context?,
    private var articlesDict: SortedMap<String, ArrayList<Modal>>
) :
    SectionedRecyclerViewAdapter<HomeHeaderViewHolder, HomeItemViewHolder, HomeFooterViewHolder>() {
    /**
     * Caps rows at six, so a list of 9 shows 6 and a list of 4 shows 4.
     */
    override fun getItemCountForSection(section: Int): Int {
        if (articlesDict.values.toTypedArray()[section].size >= 6){
            return 6
        }else{
            return articlesDict.values.toTypedArray()[section].size
        }


    }

    override fun getSectionCount(): Int {
        return articlesDict.size
    }

    override fun hasFooterInSection(section: Int): Boolean = true

    private fun getLayoutInflater(): LayoutInflater {
        return LayoutInflater.from(context)
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): HomeHeaderViewHolder {
        val view = getLayoutInflater().inflate(R.layout.view_home_header, parent, false);
        return HomeHeaderViewHolder(view)
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup, viewType: Int): HomeFooterViewHolder {
        val view = getLayoutInflater().inflate(R.layout.view_home_footer, parent, false);
        return HomeFooterViewHolder(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): HomeItemViewHolder {
        val view = getLayoutInflater().inflate(R.layout.view_home_item, parent, false);
        return HomeItemViewHolder(view)
    }

    override fun onBindSectionHeaderViewHolder(holder: HomeHeaderViewHolder, section: Int) {
        // Only underscores change, so a key "2 Cat_A" shows as "2 Cat A" with its number kept.
        holder.render(articlesDict.keys.toTypedArray()[section].replace("_"," "))
    }

    override fun onBindSectionFooterViewHolder(holder: HomeFooterViewHolder, section: Int) {

        // The footer is reset to hidden first because footers are recycled across sections.
        // Otherwise a link from a long section would stay on a short one.
        holder.itemView.findViewById<TextView>(R.id.footer_title).visibility = View.GONE
        if (articlesDict.values.toTypedArray()[section].size > 6){
            holder.itemView.findViewById<TextView>(R.id.footer_title).visibility = View.VISIBLE
            val category = articlesDict.keys.toTypedArray()[section]
            // Reads the first run of digits, and a key without digits makes nextInt throw. For "2
            // Cat_A" the count is 2, and removing "2 " leaves "Cat_A".
            val count = Scanner(category).useDelimiter("[^0-9]+").nextInt()
            holder.render("Voir Plus de " + category.replace(count.toString()+ " ", "") ,articlesDict, section)
        }


    }

    override fun onBindItemViewHolder(holder: HomeItemViewHolder, section: Int, position: Int) {

        holder.render(articlesDict.values.toTypedArray()[section][position])
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Vibration.vibration(context!!)
                val intent = Intent(context, DetailViewController::class.java)
                // The item is looked up again by section and position when the click happens.
                intent.putExtra("item", articlesDict.values.toTypedArray()[section][position])
                context!!.startActivity(intent)
            }
        })
    }
}
