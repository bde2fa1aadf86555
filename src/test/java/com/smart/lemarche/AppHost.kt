package com.smart.lemarche

import android.os.Looper
import com.facebook.internal.FacebookInitProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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
        return started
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
