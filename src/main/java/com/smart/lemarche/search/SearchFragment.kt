/*
 * Filters every Modal in the shared dictionary by name as the user types, shows the matches in a
 * three-column grid, and opens the detail screen on tap. The fragment owns modalArray and passes
 * that same list to SearchAdapter. The text watcher refills the list in place and then notifies
 * the adapter. All setup happens in onActivityCreated, after onCreateView has inflated the layout
 * that requireView() returns.
 */
package com.smart.lemarche.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smart.lemarche.R
import com.smart.lemarche.detail.DetailViewController
import com.smart.lemarche.help.CompanionObject
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.Vibration

import java.util.HashMap
import java.util.Locale

class SearchFragment : Fragment(), SearchAdapter.MyAccountItemClickListener {
    val modalArray = ArrayList<Modal>()
    /**
     * The map is read once, when the fragment is constructed. Its values are lists of Modal, and
     * the search scans every list regardless of key.
     */
    val map:HashMap<String, ArrayList<Modal>> = CompanionObject.dict
    var adapter:SearchAdapter? =null

    companion object {
        fun newInstance(): SearchFragment = SearchFragment()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val searchField = requireView().findViewById<EditText>(R.id.search_title_detail)
        searchField.hint = "Entrer le nom de produit a rechercher"

        requireView().findViewById<EditText>(R.id.search_title_detail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Log.e("beforeTextChanged","beforeTextChanged")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The list is emptied first, so each keystroke rebuilds the results from scratch.
                modalArray.clear()
                // The query and each name are lowercased with Locale.ROOT, making the match a
                // case-insensitive substring test. For example, typing "POM" matches a name like
                // "Pommes".
                val searchText = requireView().findViewById<EditText>(R.id.search_title_detail).text.toString().lowercase(Locale.ROOT)
                // Only queries of three or more characters are searched. A Modal present in two
                // lists is added twice.
                if (map.size > 0 && searchText.length > 2 ){
                    for (entry in map.entries) {
                        val value = entry.value
                        for (modal in value) {
                            // This throws if any Modal has a null name.
                            if (modal.name!!.lowercase(Locale.ROOT).contains(searchText)) {
                                modalArray.add(modal)
                            }
                        }
                        // The adapter is notified after each map entry, not once after the whole
                        // scan.
                        adapter!!.notifyDataSetChanged()
                    }
                }
                // A query shorter than three characters, such as "po", leaves the grid empty.
                if (searchText.length < 3){
                    modalArray.clear()
                    adapter!!.notifyDataSetChanged()
                }

            }

            override fun afterTextChanged(s: Editable) {
                Log.e("afterTextChanged","afterTextChanged");
            }
        })



        val recyclerView = requireView().findViewById<RecyclerView>(R.id.searsh_recycle_view)
        recyclerView.layoutManager = GridLayoutManager(context,3)
        // The adapter is created after the watcher is registered. The watcher's adapter!! depends
        // on this assignment happening before the first text change.
        adapter = SearchAdapter(context, modalArray)
        adapter!!.setClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.searsh_recycle_view).adapter = adapter

    }

    override fun onItemClick(view: View?, position: Int) {
        Vibration.vibration(context!!)
        // The position indexes modalArray, which the adapter holds as its data.
        val modal = adapter!!.getItem(position)
        // The Modal is sent as a Serializable extra under "item".
        val intent = Intent(context, DetailViewController::class.java).putExtra("item", modal)
        // context!! throws if the fragment is no longer attached when the click arrives.
        context!!.startActivity(intent)
    }
}
