/*
 * Checks MainActivity's bottom navigation under Robolectric. One test walks from home to search,
 * then to cart and back to home. The other saves the activity's state, rebuilds the activity from
 * that Bundle and switches tabs again. Tabs are switched by setting selectedItemId, and each tab's
 * fragment is looked up by the decimal string of its menu id. The assertions expect an earlier tab
 * to be hidden, not removed, so the same home instance comes back.
 */
package com.smart.lemarche

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.smart.lemarche.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnHomeAndSwitchesTabsKeepingThemAlive() {
        AppHost.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.settle { true }
        val fragments = activity.supportFragmentManager
        val home = fragments.findFragmentByTag(R.id.navigation_home.toString())!!
        assertTrue(home.isVisible)
        assertTrue(activity.findViewById<View>(R.id.home_recycler).isShown)

        val nav = activity.findViewById<BottomNavigationView>(R.id.navigationView)
        // Setting selectedItemId runs the same selection path as a tap, which is why the vibration
        // can be checked right after.
        nav.selectedItemId = R.id.navigation_search
        // each tap gives a short vibration
        val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // Checked before any settle, so the vibration is started during the selection call itself.
        assertTrue(vibrator.isVibrating)
        assertEquals(30L, vibrator.milliseconds)
        AppHost.settle { true }
        assertTrue(fragments.findFragmentByTag(R.id.navigation_search.toString())!!.isVisible)
        // The home fragment is found and hidden rather than gone, so an earlier tab stays attached
        // while out of view.
        assertTrue(home.isHidden)

        nav.selectedItemId = R.id.navigation_cart
        AppHost.settle { true }
        assertTrue(fragments.findFragmentByTag(R.id.navigation_cart.toString())!!.isVisible)
        assertEquals("Compte", activity.findViewById<android.widget.TextView>(R.id.account_title_detail).text.toString())

        nav.selectedItemId = R.id.navigation_home
        AppHost.settle { true }
        // assertSame proves the home fragment was shown again, not rebuilt.
        assertSame(home, fragments.findFragmentByTag(R.id.navigation_home.toString()))
        assertFalse(home.isHidden)
    }

    @Test
    fun restoredInANewProcessTheNextTabHidesTheLastOne() {
        AppHost.start()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        first.get().findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_search
        AppHost.settle { true }
        val saved = Bundle()
        // The Bundle is filled only after stop, and setup(saved) then hands it to the new
        // activity.
        first.pause().stop().saveInstanceState(saved).destroy()

        // the fragments come back from the saved state, beside a new ViewModel
        val again = Robolectric.buildActivity(MainActivity::class.java).setup(saved).get()
        again.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_home
        AppHost.settle { true }
        assertTrue(again.supportFragmentManager.findFragmentByTag(R.id.navigation_search.toString())!!.isHidden)
        assertFalse(again.supportFragmentManager.findFragmentByTag(R.id.navigation_home.toString())!!.isHidden)
    }
}
