/*
 * Downloads a JSON store catalogue on a background thread, groups its items into per-category
 * lists of Modal, and shows them as sections in a three-column grid. onActivityCreated starts
 * getData, which shows the progress bar, fetches and parses on a plain Thread, and fills dict and
 * CompanionObject.dict. It then posts setupRecycler back to the main thread. The cart button and
 * its badge read the item count from SQLiteDatabaseHelper. The badge is created in
 * onActivityCreated, and onResume depends on it already existing.
 */
package com.smart.lemarche.home

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.readystatesoftware.viewbadger.BadgeView
import com.smart.lemarche.R
import com.smart.lemarche.cart.CartPendingConfirmation
import com.smart.lemarche.help.CompanionObject
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.SQLiteDatabaseHelper
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.help.ViewDialog
import com.smart.lemarche.main.MainActivity
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

class HomeFragment : Fragment() {
	private var activity: MainActivity? = null
	private var badge: BadgeView? = null
	private var typeFace: Typeface? = null
	/**
	 * Maps each top-level category key to its items, sorted by id. It is written from the worker
	 * thread in getData and read by setupRecycler and by the cart click, which shows its dialog
	 * only when this map is non-empty.
	 */
	var dict = hashMapOf<String, ArrayList<Modal>>()

	companion object{
		fun newInstance() = HomeFragment()
	}
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
	 return inflater.inflate(R.layout.fragment_home,container,false)	}
	/**
	 * The view exists by this point because onCreateView has returned. The UI changes in getData
	 * are launched on Dispatchers.Main, so they run after this method finishes setting up the
	 * view.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
        getData()

        typeFace = Typeface.createFromAsset(requireContext().assets,"fonts/Comfortaa-Bold.ttf")

		val showText: TextView = requireView().findViewById(R.id.first_text)
        showText.text = String.format("Demo Shop")
        showText.typeface = typeFace

        val cart_btn: ImageButton = requireView().findViewById(R.id.first_cart_btn)
        // With items in the cart, the click opens CartPendingConfirmation. With an empty cart, a
        // dialog appears only once the catalogue has loaded, because dict must be non-empty.
        cart_btn.setOnClickListener {

            Vibration.vibration(requireContext())

            val count = SQLiteDatabaseHelper(requireContext(),null).getItemsCount()
            if (count>0){
                val intent = Intent(requireContext(), CartPendingConfirmation::class.java)
                requireContext().startActivity(intent)
            }else{
                // ViewDialog receives the host as a MainActivity, so any other host makes this
                // click throw RuntimeException.
                if (context !is MainActivity) {
                    throw RuntimeException("$context must implement MainActivity")
                }
                activity = context as MainActivity
                if (dict.size>0) {
                    ViewDialog().showDialog(requireContext(),"Ajoutez des Articles pour acceder au panie ?",activity!!,View.GONE,"")
                }
            }
        }


        // onResume dereferences badge with !!. This works because onActivityCreated runs before
        // onResume in the fragment lifecycle.
        badge = BadgeView(requireContext(),cart_btn)
        badge!!.setBadgeBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorOrange))
        val refresh_btn:Button = requireView().findViewById(R.id.img_reload_btn)
        refresh_btn.text = String.format("Recharger")
        // Reloading reruns all of getData: a new scope, a new observer and a new thread.
        // Categories with the same key replace their earlier lists in dict.
        requireView().findViewById<Button>(R.id.img_reload_btn).setOnClickListener {
            getData()
        }
	}
    /**
     * The badge shows the current count, for example 3 shows "3", and it is hidden when the count
     * is 0.
     */
    override fun onResume() {
        super.onResume()
        val number:Int = SQLiteDatabaseHelper(requireContext(), null).getItemsCount()
        badge!!.text = "" + number
        badge!!.setBadgeMargin(4)
        badge!!.show()
        if (number.toString()=="0"){
            badge!!.hide()
        }
    }

    private fun getData(){
        // Work handed back to the main thread runs only while this view lives: its scope is
        // cancelled when the view is destroyed.
        val viewScope = CoroutineScope(Dispatchers.Main)
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) viewScope.cancel()
        })
        viewScope.launch {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.img_reload_btn).visibility = View.GONE
        }
        // The system property lemarche.store.url overrides the catalogue address; otherwise the
        // default address is used.
        val url = URL(System.getProperty("lemarche.store.url", "https://store-data.example/j_s_store.json"))
        // The network read runs on its own thread because Android rejects network access on the
        // main thread.
        Thread {
            try {
                val result = url.readText()
                val js = JSONObject(result)
                // The top-level object maps category keys to objects, and those objects map item
                // keys to item objects. Non-object top-level values are skipped. For example,
                // {"a":{"k2":{..},"k1":{..}},"v":1} adds only "a", with two items.
                js.keys().forEach { firstKey ->
                    if (js.get(firstKey) is JSONObject){
                        val nestedJsonObject: JSONObject = JSONObject(js.getString(firstKey))
                        val list: MutableList<Modal> = mutableListOf()
                        nestedJsonObject.keys().forEach { secondKey ->
                            val itemJsonObject: JSONObject = JSONObject(nestedJsonObject.getString(secondKey))
                            // Each getString throws JSONException if its field is missing, which
                            // moves the whole load to the catch block. Categories already stored
                            // in dict before the failure stay there.
                            val name = itemJsonObject.getString("name")
                            val prix = itemJsonObject.getString("prix")
                            val xprix = itemJsonObject.getString("xprix")
                            val details = itemJsonObject.getString("details")
                            val description = itemJsonObject.getString("descriptions")
                            val fichetechnique = itemJsonObject.getString("fiche_technique")
                            val garantie = itemJsonObject.getString("garantie")
                            val quantite = itemJsonObject.getString("quantite")
                            val adressowner = itemJsonObject.getString("adressowner")
                            // "images" is itself an object. Its values are collected in key order,
                            // and the first one is also passed as the last Modal argument. An
                            // empty images object makes first() throw, which the catch block
                            // handles.
                            val img = itemJsonObject.getString("images")
                            val jimages = JSONObject(img)
                            val images = arrayListOf<String>()
                            jimages.keys().forEach { thirdKey->
                                images.add(jimages.getString(thirdKey))
                            }

                            val modal = Modal(
                                secondKey,
                                name,
                                prix,
                                xprix,
                                details,
                                images,
                                description,
                                fichetechnique,
                                garantie,
                                quantite,
                                adressowner,
                                "",
                                images.first().toString()
                            )
                            list.add(modal)
                        }
                        // Both maps get their own ArrayList copy of the sorted items.
                        val sortedList = list.sortedBy { it.id }
                        dict.put(firstKey, ArrayList(sortedList))
                        // Also store the data in CompanionObject
                        CompanionObject.dict[firstKey] = ArrayList(sortedList)
                    }
                }

                // Views may only be touched on the main thread, so results are posted back through
                // the view's scope on Dispatchers.Main.
                viewScope.launch {
                    // Each successful load builds a new adapter from the current contents of dict.
                    setupRecycler()
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.img_reload_btn).visibility = View.GONE
                }

            } catch (excep: Exception) {
                // After any failure the progress bar is hidden and the reload button is shown, so
                // the user can try again.
                excep.printStackTrace()
                viewScope.launch {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.img_reload_btn).visibility = View.VISIBLE
                }
            }
        }.start()
    }
    fun setupRecycler(){
        // toSortedMap orders the sections alphabetically by category key.
        val adapter = HomeAdapter(context, dict.toSortedMap())
        // Setup Grid Recycler View
        val gridRecyclerView: RecyclerView = requireView().findViewById(R.id.home_recycler)
        gridRecyclerView.adapter = adapter
        val gridLayoutManager = GridLayoutManager(context, 3)
        // The span of each position comes from the sectioned adapter, so section rows and item
        // cells can take different widths within the three columns.
        gridLayoutManager.spanSizeLookup = SectionedSpanSizeLookup(adapter, gridLayoutManager)
        gridRecyclerView.layoutManager = gridLayoutManager
        // With nested scrolling off, the grid does not run its own nested scrolling and leaves
        // scrolling to any scrolling parent.
        gridRecyclerView.isNestedScrollingEnabled = false
    }
}
