/*
 * Exercises the home catalogue, reloading after a failed store load, the cart button and its
 * badge, the detail screen, the full category list and search. All of these are fed by the store
 * that AppHost points the app at. openHome waits until the home list has an adapter. row creates
 * and binds a holder directly, so any position can be read. The tests then click rows and check
 * the next started intent or the local cart database.
 */
package com.smart.lemarche

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.readystatesoftware.viewbadger.BadgeView
import com.smart.lemarche.cart.CartPendingConfirmation
import com.smart.lemarche.detail.DetailViewController
import com.smart.lemarche.help.CompanionObject
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.SQLiteDatabaseHelper
import com.smart.lemarche.main.MainActivity
import com.smart.lemarche.voir_plus.VoirPlus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private fun openHome(): MainActivity {
        AppHost.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The store loads off the main thread, and the adapter is set only once data arrives.
        AppHost.settle { activity.findViewById<RecyclerView>(R.id.home_recycler).adapter != null }
        return activity
    }

    /** Creates and binds the home row at the position, as the RecyclerView does. */
    private fun row(activity: MainActivity, position: Int): View {
        val recycler = activity.findViewById<RecyclerView>(R.id.home_recycler)
        val adapter = recycler.adapter!!
        // Creating and binding by hand does not depend on which rows happen to be laid out on
        // screen.
        val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsSortedSectionsOfAtMostSixWithFooterOnlyWhenMore() {
        val activity = openHome()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        // 1 Fruits: header, 6 of 8 items, footer; 2 Legumes: header, 4, footer; 3 Epicerie: header, 3, footer
        assertEquals(19, activity.findViewById<RecyclerView>(R.id.home_recycler).adapter!!.itemCount)
        // Section headers begin with a space; row 1 is the first product of the first section.
        assertEquals(" Fruits", text(row(activity, 0), R.id.header_title))
        assertEquals("Pomme", text(row(activity, 1), R.id.home_item_title))
        // The price is shown as "PRIX " followed by the product's prix.
        assertEquals("PRIX 12 Dhs", text(row(activity, 1), R.id.home_item_prix))
        val fruitsFooter = row(activity, 7).findViewById<TextView>(R.id.footer_title)
        assertEquals(View.VISIBLE, fruitsFooter.visibility)
        assertEquals("Voir Plus de Fruits", fruitsFooter.text.toString())
        assertEquals(" Legumes", text(row(activity, 8), R.id.header_title))
        // Legumes has its header at 8, items at 9–12 and footer at 13; with only four items, its
        // footer is hidden.
        assertEquals(View.GONE, row(activity, 13).findViewById<View>(R.id.footer_title).visibility)
        assertEquals(" Epicerie", text(row(activity, 14), R.id.header_title))
    }

    @Test
    fun failedLoadShowsRechargerWhichReloads() {
        val server = AppHost.start()
        // Pointing the store at a missing file makes the load fail, which hides the spinner and
        // shows the reload button.
        System.setProperty("lemarche.store.url", server.base + "/missing.json")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val reload = activity.findViewById<Button>(R.id.img_reload_btn)
        AppHost.settle { reload.visibility == View.VISIBLE }
        assertEquals("Recharger", reload.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)

        // The working URL is restored before the click, so the reload succeeds with the same 19
        // rows.
        server.pointSettings()
        reload.performClick()
        AppHost.settle { activity.findViewById<RecyclerView>(R.id.home_recycler).adapter != null }
        assertEquals(View.GONE, reload.visibility)
        assertEquals(19, activity.findViewById<RecyclerView>(R.id.home_recycler).adapter!!.itemCount)

        // a load that ends after the screen is gone leaves it alone
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { store ->
            System.setProperty("lemarche.store.url", "http://127.0.0.1:${store.localPort}/j_s_store.json")
            // A socket that never answers on its own keeps this screen's load open until the
            // activity is destroyed.
            val failures = ArrayList<Throwable>()
            // Collects exceptions from the late result instead of letting them escape; the list
            // must stay empty.
            Thread.currentThread().setUncaughtExceptionHandler { _, e -> failures.add(e) }
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // accept blocks until the screen's request arrives, so destroy happens while that
            // request is in flight.
            val request = store.accept()
            controller.pause().stop().destroy()
            // The 404 comes only after destroy; the sleep lets the loading thread end, and idle
            // then runs whatever it posted.
            request.use { it.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray()) }
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.currentThread().uncaughtExceptionHandler = null
            assertEquals(listOf<Throwable>(), failures)
        }
        // The system property outlives this test, so the working URL is put back.
        server.pointSettings()
    }

    @Test
    fun emptyCartButtonShowsDialogAndBadgeIsHidden() {
        val activity = openHome()
        // The badge is the second child of the cart button's parent.
        val badge = activity.findViewById<View>(R.id.first_cart_btn).let { (it.parent as android.view.ViewGroup).getChildAt(1) as BadgeView }
        assertEquals(View.GONE, badge.visibility)
        // With an empty cart, the button shows a dialog and starts nothing.
        activity.findViewById<View>(R.id.first_cart_btn).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Ajoutez des Articles pour acceder au panie ?", dialog.findViewById<TextView>(R.id.text_dialog).text.toString())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun productTapOpensDetailWhoseButtonAddsToCartAndBadgeCountsIt() {
        // The controller is kept so that the same activity can be paused and resumed later to
        // refresh the badge.
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        AppHost.start()
        val activity = controller.setup().get()
        AppHost.settle { activity.findViewById<RecyclerView>(R.id.home_recycler).adapter != null }
        // Row 2 is the second product of the Fruits section.
        row(activity, 2).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailViewController::class.java.name, intent.component!!.className)
        assertEquals("Banane", (intent.getSerializableExtra("item") as Modal).name)

        val detail = Robolectric.buildActivity(DetailViewController::class.java, intent).setup().get()
        assertEquals("Banane", text(detail.window.decorView, R.id.detail_view_title))
        assertEquals("Banane de saison, livré frais.", text(detail.window.decorView, R.id.detail_view_descriptions))
        // Adding finishes the detail screen and writes one cart row with count "1".
        detail.findViewById<Button>(R.id.detail_view_add_btn).performClick()
        assertTrue(detail.isFinishing)
        val cursor = SQLiteDatabaseHelper(detail, null).getAllItems()
        cursor.moveToFirst()
        assertEquals(1, cursor.count)
        assertEquals("Banane", cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDatabaseHelper.COLUMN_NAME)))
        assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDatabaseHelper.COLUMN_items_count)))
        cursor.close()

        // On resume the badge shows 1, and the cart button now opens the pending cart instead of
        // the dialog.
        controller.pause().resume()
        val badge = (activity.findViewById<View>(R.id.first_cart_btn).parent as android.view.ViewGroup).getChildAt(1) as BadgeView
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("1", badge.text.toString())
        activity.findViewById<View>(R.id.first_cart_btn).performClick()
        assertEquals(CartPendingConfirmation::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun voirPlusShowsTheWholeCategoryAndOpensTheDetail() {
        val activity = openHome()
        // Row 7 is the Fruits footer; its click sends the category name.
        row(activity, 7).findViewById<View>(R.id.footer_title).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("Fruits", intent.getStringExtra("category"))
        // the list goes with the intent, so a screen rebuilt in a new process still has it
        CompanionObject.voirPlusArrayList = null
        val voirPlus = Robolectric.buildActivity(VoirPlus::class.java, intent).setup().get()
        assertEquals("Fruits", text(voirPlus.window.decorView, R.id.voir_plus_title_detail))
        val grid = voirPlus.findViewById<RecyclerView>(R.id.voir_plus_recycle_view)
        // All 8 Fruits products appear here, not only the six shown on the home screen.
        assertEquals(8, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(voirPlus).nextStartedActivity
        assertEquals(DetailViewController::class.java.name, detail.component!!.className)
        assertEquals("Banane", (detail.getSerializableExtra("item") as Modal).name)
    }

    @Test
    fun searchFiltersLoadedProductsFromThreeLettersIgnoringCase() {
        val activity = openHome()
        activity.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_search
        AppHost.settle { true }
        val field = activity.findViewById<EditText>(R.id.search_title_detail)
        val grid = activity.findViewById<RecyclerView>(R.id.searsh_recycle_view)
        // Filtering runs on each text change and matches anywhere in the name regardless of case,
        // so "ANA" matches Ananas and Banane.
        field.setText("ANA")
        val adapter = grid.adapter as com.smart.lemarche.search.SearchAdapter
        assertEquals(listOf("Ananas", "Banane"), (0 until adapter.itemCount).map { adapter.getItem(it).name!! }.sorted())
        // Two letters give an empty list, while three letters give matches.
        field.setText("an")
        assertEquals(0, adapter.itemCount)

        field.setText("miel")
        // The grid is laid out once the looper runs, so the holder at position 0 exists.
        AppHost.settle { true }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailViewController::class.java.name, intent.component!!.className)
        assertEquals("Miel", (intent.getSerializableExtra("item") as Modal).name)
    }
}
