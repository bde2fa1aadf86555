/*
 * Runs the shopping flow end to end under Robolectric: the cart screen's rows, counts and totals,
 * the confirm button's routing, the delivery form that stores and mails an order, the relay
 * failure path, and the my-orders list with its detail screen. Orders live in the database tree at
 * Users/<key>/data as one JSON string of DataFBaseObject entries; readData reads it back and
 * orders() parses it. The key is the account email with '.' written as ','. AppHost.start gives a
 * server whose outbox folder gains a file for the mail an order sends. The row helpers read
 * laid-out view holders, so each step settles before the next read.
 */
package com.smart.lemarche

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.smart.lemarche.cart.CartPendingConfirmation
import com.smart.lemarche.confirm.ConfirmViewController
import com.smart.lemarche.help.CompanionObject
import com.smart.lemarche.help.DataFBaseObject
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.SQLiteDatabaseHelper
import com.smart.lemarche.help.User
import com.smart.lemarche.livraison.LivraisonInfo
import com.smart.lemarche.main.MainActivity
import com.smart.lemarche.my_account.commandes.CommandesViewController
import com.smart.lemarche.my_account.commandes.RowDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /**
     * A getter, so each use asks Robolectric for the application of the test now running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * findViewHolderForAdapterPosition gives null for a row not laid out yet, and the !! then
     * fails, so callers settle before reading.
     */
    private fun rowText(recycler: RecyclerView, position: Int, id: Int) =
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    private fun click(recycler: RecyclerView, position: Int, id: Int) {
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        // Settling after the click lets the adapter rebind before the next rowText reads the row.
        AppHost.settle { true }
    }

    private fun readData(path: String): String? {
        // The marker tells "no answer yet" apart from a null value, which the snapshot holds when
        // the node is missing.
        var data: Any? = "unread"
        // The stub posts each snapshot to the main looper, so the listener runs only once settle
        // lets that looper work.
        FirebaseDatabase.getInstance().reference.child(path).child("data").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { data = dataSnapshot.value }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        AppHost.settle { data != "unread" }
        // The stored order list is a JSON string; any other value type would fail this cast.
        return data as String?
    }

    /**
     * The TypeToken gives Gson the list's element type at run time.
     */
    private fun orders(json: String?): List<DataFBaseObject> =
        Gson().fromJson(json, object : TypeToken<ArrayList<DataFBaseObject>>() {}.type)

    @Test
    fun cartRowsCountsTotalsAndDeleteUntilClosed() {
        AppHost.start()
        AppHost.fillCart(context, AppHost.product("p01", "Pomme", "12 Dhs") to "1", AppHost.product("p02", "Miel", "90 Dhs") to "3")
        val cart = Robolectric.buildActivity(CartPendingConfirmation::class.java).setup().get()
        val rows = cart.findViewById<RecyclerView>(R.id.rc_pending)
        AppHost.settle { true }
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals("Qtt : 1", rowText(rows, 0, R.id.pending_qtt_text))
        // A row total is price times quantity: 90 × 3 = 270.
        assertEquals("Total : 270 Dhs", rowText(rows, 1, R.id.prix_total_text))
        // The sum is 12 + 270 = 282, and the count is of units, 1 + 3 = 4, not of rows.
        assertEquals("Sous-total : 282 Dhs pour 4 Produit(s)", text(cart, R.id.sous_total_text))
        // 302 is 282 plus 20; the two spaces before Dhs are part of the expected text.
        assertEquals("Total : 302  Dhs", text(cart, R.id.total_complete))

        // plus stops at 3, minus at 1
        click(rows, 0, R.id.plus_pending_btn)
        click(rows, 0, R.id.plus_pending_btn)
        // From 1, two taps reach 3, so this third tap is the one held back.
        click(rows, 0, R.id.plus_pending_btn)
        assertEquals("Qtt : 3", rowText(rows, 0, R.id.pending_qtt_text))
        // With Pomme at 3: 3 × 12 + 270 = 306, over 3 + 3 = 6 units.
        assertEquals("Sous-total : 306 Dhs pour 6 Produit(s)", text(cart, R.id.sous_total_text))
        click(rows, 1, R.id.minus_pending_btn)
        click(rows, 1, R.id.minus_pending_btn)
        // Miel goes 3, 2, 1, and this third tap is held at 1.
        click(rows, 1, R.id.minus_pending_btn)
        assertEquals("Qtt : 1", rowText(rows, 1, R.id.pending_qtt_text))
        // 36 + 90 = 126, plus 20, gives 146.
        assertEquals("Total : 146  Dhs", text(cart, R.id.total_complete))

        click(rows, 0, R.id.delete_pending_btn)
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("Miel", rowText(rows, 0, R.id.card_text_pending))
        // With one row left the screen stays open.
        assertTrue(!cart.isFinishing)
        click(rows, 0, R.id.delete_pending_btn)
        // A fresh helper reads the stored cart, showing the delete reached the database and not
        // only the adapter.
        assertEquals(0, SQLiteDatabaseHelper(context, null).getItemsCount())
        // Deleting the last row finishes the activity.
        assertTrue(cart.isFinishing)
    }

    @Test
    fun cartConfirmOpensSignInOrDeliveryByAccount() {
        AppHost.start()
        AppHost.fillCart(context, AppHost.product("p01", "Pomme", "12 Dhs") to "1")
        val cart = Robolectric.buildActivity(CartPendingConfirmation::class.java).setup().get()
        cart.findViewById<Button>(R.id.confirm_btn_action).performClick()
        // Signed out, the confirm button leads to ConfirmViewController.
        assertEquals(ConfirmViewController::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)

        AppHost.signIn(context, "ali@site.ma", "Ali Amrani")
        cart.findViewById<Button>(R.id.confirm_btn_action).performClick()
        // started last, LivraisonInfo comes first
        assertEquals(LivraisonInfo::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
        // The second read shows that, signed in, MainActivity is started as well.
        assertEquals(MainActivity::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
    }

    private fun fillDelivery(livraison: LivraisonInfo) {
        livraison.findViewById<EditText>(R.id.livraison_ville_text).setText("Rabat")
        livraison.findViewById<EditText>(R.id.livraison_adress_text).setText("1 rue des Fleurs")
        livraison.findViewById<EditText>(R.id.livraison_tel_text).setText("0600000000")
    }

    @Test
    fun orderIsAppendedToTheUsersDataMailedAndConfirmed() {
        val server = AppHost.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.signIn(context, "ali@site.ma", "Ali Amrani")
        // The key is the email with '.' written as ','. The empty last argument gives a user with
        // no orders yet; the my-orders test puts the orders' JSON in that place.
        FirebaseDatabase.getInstance().reference.child("Users").child("ali@site,ma")
            .setValue(User("dev", "Ali Amrani", "ali@site.ma", "deviceAccont", "secret", "0600", ""))
        AppHost.fillCart(context, AppHost.product("p01", "Pomme", "12 Dhs") to "2", AppHost.product("p02", "Miel & Thym", "90 Dhs") to "1")
        // The count of mail files is taken before the order, so the count after it can be
        // compared.
        val mails = server.outbox.list()!!.size

        val controller = Robolectric.buildActivity(LivraisonInfo::class.java).setup()
        val livraison = controller.get()
        // The form opens filled from the signed-in account.
        assertEquals("Ali Amrani", livraison.findViewById<EditText>(R.id.livraison_name_text).text.toString())
        assertEquals("ali@site.ma", text(livraison, R.id.livraison_email_detail))
        // 114 is 2 × 12 + 90, and the 2 counts cart lines, whereas the cart screen counted units.
        assertEquals("Sous-Total : 114 Dhs Pour 2 Produit(s)", text(livraison, R.id.livrason_sous_total))
        // 134 is 114 plus the same 20 as on the cart screen.
        assertEquals("Total : 134 Dhs", text(livraison, R.id.livrason_total))

        livraison.findViewById<Button>(R.id.livraison_commande_btn).performClick()
        // With empty fields the button shows this dialog and stores nothing, as the single order
        // found later confirms.
        assertEquals("Merci de remplire tous les champs.", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_dialog).text.toString())

        fillDelivery(livraison)
        livraison.findViewById<Button>(R.id.livraison_commande_btn).performClick()
        // Peeking leaves the intent queued for the nextStartedActivity check further down.
        AppHost.settle { shadowOf(livraison).peekNextStartedActivity() != null }
        val first = orders(readData("Users/ali@site,ma"))
        assertEquals(1, first.size)
        assertEquals("Rabat", first[0].ville)
        // Products keep the cart's order, each with its count as a string.
        assertEquals(listOf("Pomme" to "2", "Miel & Thym" to "1"), first[0].objsComanded!!.map { it.name to it.itemsCount })
        // Placing the order empties the cart.
        assertEquals(0, SQLiteDatabaseHelper(context, null).getItemsCount())
        // The newest file in the outbox is taken as this order's mail.
        val mail = server.outbox.listFiles()!!.maxByOrNull { it.lastModified() }!!.readText()
        assertEquals(mails + 1, server.outbox.list()!!.size)
        assertTrue(mail, mail.contains("receiverMail: ali@site.ma\n"))
        // each value arrives whole, an ampersand in a name included
        assertTrue(mail, mail.contains("2 - Pomme") && mail.contains("1 - Miel & Thym") && mail.contains("Total à payer à la livraison : 134 Dhs"))
        val back: Intent = shadowOf(livraison).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // The way back to MainActivity carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        controller.pause().stop().destroy()
        assertEquals("Votre commande a bien été enregistrée et sera traitée dans les plus brefs délais",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_dialog).text.toString())

        // a second order is added after the first
        AppHost.fillCart(context, AppHost.product("p03", "Riz", "20 Dhs") to "1")
        val again = Robolectric.buildActivity(LivraisonInfo::class.java).setup().get()
        fillDelivery(again)
        again.findViewById<Button>(R.id.livraison_commande_btn).performClick()
        AppHost.settle { shadowOf(again).peekNextStartedActivity() != null }
        // Two orders, in the order placed: the second is appended and the first is kept whole.
        assertEquals(listOf(listOf("Pomme", "Miel & Thym"), listOf("Riz")), orders(readData("Users/ali@site,ma")).map { o -> o.objsComanded!!.map { it.name } })
        main.finish()
    }

    @Test
    fun relayFailureShowsTheErrorDialog() {
        val server = AppHost.start()
        // The relay address is taken from this system property, here one where the request fails.
        System.setProperty("lemarche.mail.url", "http://127.0.0.1:1/send_mail.php")
        AppHost.signIn(context, "ali@site.ma", "Ali Amrani")
        AppHost.fillCart(context, AppHost.product("p01", "Pomme", "12 Dhs") to "1")
        val livraison = Robolectric.buildActivity(LivraisonInfo::class.java).setup().get()
        fillDelivery(livraison)
        livraison.findViewById<Button>(R.id.livraison_commande_btn).performClick()
        // Waits only until some dialog is shown.
        AppHost.settle { ShadowDialog.getLatestDialog() != null }
        // The order is still stored, but the message reports the error.
        assertEquals("Votre commande a bien été enregistrée avec un erreur", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_dialog).text.toString())
        // a user not yet under Users is written whole, with the order
        assertEquals(1, orders(readData("Users/ali@site,ma")).size)
        server.pointSettings()
    }

    @Test
    fun myOrdersNewestFirstOpenRowDetail() {
        AppHost.start()
        AppHost.signIn(context, "ali@site.ma", "Ali Amrani")
        val older = DataFBaseObject("2026-01-02 10:00", "Ali Amrani", "Rabat", "1 rue", "", "0600",
            arrayListOf(AppHost.product("p01", "Pomme", "12 Dhs").also { it.itemsCount = "2" }), "en attente")
        val newer = DataFBaseObject("2026-03-04 09:00", "Ali Amrani", "Rabat", "1 rue", "", "0600",
            arrayListOf(AppHost.product("p02", "Miel", "90 Dhs").also { it.itemsCount = "1" }, AppHost.product("p03", "Riz", "20 Dhs").also { it.itemsCount = "3" }), "livrée")
        FirebaseDatabase.getInstance().reference.child("Users").child("ali@site,ma")
            .setValue(User("dev", "Ali Amrani", "ali@site.ma", "deviceAccont", "secret", "0600", Gson().toJson(listOf(older, newer))))

        val controller = Robolectric.buildActivity(CommandesViewController::class.java).setup()
        val commandes = controller.get()
        val list = commandes.findViewById<RecyclerView>(R.id.commandes_recycle_view)
        // Waits until the adapter is set and the second row is laid out, since the order list
        // arrives through a listener.
        AppHost.settle { list.adapter != null && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("2026-03-04 09:00", rowText(list, 0, R.id.commandes_row_date))
        // Two lines, though Riz alone has 3 units.
        assertEquals("Vous avez commandez : 2 Produit(s)", rowText(list, 0, R.id.commandes_row_title_items_count))
        // 170 is 90 × 1 + 20 × 3 = 150, plus 20.
        assertEquals("170 Dhs", rowText(list, 0, R.id.commandes_row_items_count))
        assertEquals("Status : livrée", rowText(list, 0, R.id.commandes_status))
        assertEquals("Ali Amrani", rowText(list, 1, R.id.commandes_row_name))

        // The row's button starts RowDetail from the application, so its intent is read from the
        // application's shadow. A tap on the row itself starts RowDetail from the activity.
        click(list, 1, R.id.commandes_btn)
        val voir = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RowDetail::class.java.name, voir.component!!.className)
        // The button passes the older order's products as a serialized list.
        assertEquals(listOf("Pomme"), (voir.getSerializableExtra("items") as ArrayList<*>).map { (it as Modal).name })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(commandes).nextStartedActivity
        assertEquals(RowDetail::class.java.name, open.component!!.className)

        // the detail holds its order, even rebuilt in a new process
        CompanionObject.items = null
        val detail = Robolectric.buildActivity(RowDetail::class.java, open).setup().get()
        val products = detail.findViewById<RecyclerView>(R.id.detail_recycle_view)
        AppHost.settle { products.findViewHolderForAdapterPosition(1) != null }
        // Row 1 is Riz: 3 × 20 = 60.
        assertEquals("QTT: 3", rowText(products, 1, R.id.detail_row_qtt))
        assertEquals("TOTAL: 60 Dhs", rowText(products, 1, R.id.detail_row_total))

        // closed, the list no longer follows the orders
        val shown = commandes.adapter
        controller.pause().stop().destroy()
        // The stub splits this path on '/', so it writes the same node as chained child calls.
        // Every listener still registered at or above that node would be called.
        FirebaseDatabase.getInstance().reference.child("Users/ali@site,ma/data").setValue(Gson().toJson(listOf(newer)))
        AppHost.settle { true }
        // The adapter object is unchanged, so no listener rebuilt the list.
        assertSame(shown, commandes.adapter)
    }

    @Test
    fun myOrdersWithoutAccountOrOrdersToasts() {
        AppHost.start()
        Robolectric.buildActivity(CommandesViewController::class.java).setup()
        // Read without settling: the signed-out toast is shown while the activity is being set up.
        assertEquals("Vous deviez vous connectez d'abord", ShadowToast.getTextOfLatestToast())
        AppHost.signIn(context, "sara@site.ma", "Sara")
        FirebaseDatabase.getInstance().reference.child("Users").child("sara@site,ma")
            .setValue(User("dev", "Sara", "sara@site.ma", "deviceAccont", "pw", "0600", ""))
        Robolectric.buildActivity(CommandesViewController::class.java).setup()
        // With an empty data value the toast comes only after the database read, hence the wait.
        AppHost.settle { ShadowToast.getTextOfLatestToast() == "Achats vide" }
    }
}
