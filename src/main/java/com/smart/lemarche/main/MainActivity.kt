/*
 * Hosts three bottom-navigation tabs as fragments in one container. A switch hides the previous
 * fragment and adds or shows the selected one, so no tab's fragment is replaced. Each fragment is
 * tagged with its menu item id, and the visible tab's tag is kept in MainViewModel's
 * SavedStateHandle. The companion holds the running activity from onCreate until onDestroy.
 */
package com.smart.lemarche.main

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.smart.lemarche.R
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.home.HomeFragment
import com.smart.lemarche.my_account.CartFragment
import com.smart.lemarche.search.SearchFragment

class MainActivity : AppCompatActivity() {

    private lateinit var viewModel: MainViewModel

    /**
     * Each of the three known items vibrates and loads its tab, then returns true so the item
     * shows as selected; any other id returns false.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                Vibration.vibration(this)
                loadFragment(item.itemId)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_search -> {
                Vibration.vibration(this)
                loadFragment(item.itemId)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_cart -> {
                Vibration.vibration(this)
                loadFragment(item.itemId)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        instance = this
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        findViewById<BottomNavigationView>(R.id.navigationView).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Only a fresh start loads the home tab; after recreation the fragment manager restores
        // the fragments and the stored tag is still valid.
        savedInstanceState ?: onTempSavedInstance()
    }

    /**
     * Reuses a fragment found by its tag or else creates one; an unknown id gives null, and
     * nothing changes.
     */
    private fun loadFragment(itemId: Int) {

        val tag = itemId.toString()

        var fragment = supportFragmentManager.findFragmentByTag(tag)

        if (fragment == null) {
            fragment = when (itemId) {
                R.id.navigation_home ->HomeFragment.newInstance()
                R.id.navigation_search -> SearchFragment.newInstance()
                R.id.navigation_cart ->CartFragment.newInstance()
                else -> null
            }
        }

        fragment?.let {

            val transaction = supportFragmentManager.beginTransaction()

            // Reselecting the current tab hides and shows the same fragment in one transaction, so
            // it stays visible.
            supportFragmentManager.findFragmentByTag(viewModel.lastActiveFragmentTag)?.let {
                if (viewModel.lastActiveFragmentTag != null) {
                    transaction.hide(it)
                }
            }

            // Adding only once keeps a single instance per tag, since adding an already added
            // fragment throws.
            if (!fragment.isAdded) {
                transaction.add(R.id.container, fragment, tag)
            } else {
                transaction.show(fragment)
            }

            // commit runs later, but the tag is stored right away, so the next switch uses this
            // tag.
            transaction.commit()

            // The tag lives in the ViewModel's saved state so it survives configuration changes and
            // the process's death, and the next switch can still find the fragment to hide.
            viewModel.lastActiveFragmentTag = tag
        }
    }

    private fun onTempSavedInstance(){
        loadFragment(R.id.navigation_home)
        getSharedPreferences("Account",Context.MODE_PRIVATE).edit().apply()
    }

    /**
     * The default ViewModelProvider factory of an AppCompatActivity supplies the SavedStateHandle;
     * lastActiveFragmentTag is null until the first tab loads.
     */
    class MainViewModel(private val state: SavedStateHandle) : ViewModel() {

        var lastActiveFragmentTag: String?
            get() = state.get<String>("lastActiveFragmentTag")
            set(value) = state.set("lastActiveFragmentTag", value)
    }

    override fun onDestroy() {
        // Clearing the reference keeps the static field from holding a destroyed activity.
        instance = null
        super.onDestroy()
    }
    companion object {
        @JvmStatic
        var instance: MainActivity? = null
    }
}
