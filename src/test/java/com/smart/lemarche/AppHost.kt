package com.smart.lemarche

import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.facebook.internal.FacebookInitProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase
import com.smart.lemarche.help.MethodHelp
import com.smart.lemarche.help.Modal
import com.smart.lemarche.help.SQLiteDatabaseHelper
import com.smart.lemarche.main.MainActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.io.File
import java.time.Duration
import java.nio.file.Files

/**
 * The host's part, as a device does it: the manifest's providers are created, and the stand-in
 * server answers for the store and the mail relay, with the settings pointing at it.
 */
object AppHost {
    val server: StandInServer by lazy {
        StandInServer(Files.createTempDirectory("outbox").toFile()).also { it.pointSettings() }
    }

    fun start(outbox: File? = null): StandInServer {
        val started = if (outbox == null) server else StandInServer(outbox).also { it.pointSettings() }
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.smart.lemarche.com.squareup.picasso")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.smart.lemarche.FacebookInitProvider")
        FirebaseDatabase.getInstance().reference.setValue(null)
        return started
    }

    /** A product as the home screen builds it from the store. */
    fun product(id: String, name: String, prix: String) = Modal(id, name, prix, prix, "details", arrayListOf(server.base + "/img/fruits.png"),
        "descriptions", "fiche", "garantie", "1 kg", "Souk central", "", server.base + "/img/fruits.png")

    /** Puts products in the cart as the detail screen does, each with the count given. */
    fun fillCart(context: Context, vararg counts: Pair<Modal, String>) {
        for ((item, count) in counts) SQLiteDatabaseHelper(context, null).addToDatabase(item.also { it.itemsCount = count })
    }

    /** A stored account, as the sign-in screen saves it. */
    fun signIn(context: Context, email: String, name: String) {
        context.getSharedPreferences("Account", Context.MODE_PRIVATE).edit().putString("username", name)
            .putString("email", MethodHelp.encodeString(email)).putString("account_type", "deviceAccont").putString("tel", "0600").apply()
    }

    /** MainActivity, built by the controller given, with the account tab open and both of its rows shown. */
    fun accountTab(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)): MainActivity {
        val main = controller.setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_cart
        settle { main.findViewById<RecyclerView>(R.id.my_account_recycle_view)?.findViewHolderForAdapterPosition(1) != null }
        return main
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    fun settle(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "did not settle in $seconds s" }
            Thread.sleep(20)
        }
    }
}
