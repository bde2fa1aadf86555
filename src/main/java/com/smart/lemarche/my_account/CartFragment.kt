/*
 * Shows the account screen, with a list of account entries and a login area. The login area has
 * three states: logged in with Facebook, logged in through a stored account, or logged out.
 * changeUiElementsData picks the state from the current Facebook access token and the "Account"
 * shared preferences. It runs on start, after a Facebook login succeeds, after logout, and when
 * the Facebook profile becomes null. Facebook login results reach the registered callback only
 * because onActivityResult forwards them to callbackManager.
 */
package com.smart.lemarche.my_account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginResult
import com.smart.lemarche.R
import com.smart.lemarche.confirm.ConfirmViewController
import com.smart.lemarche.help.GetFbInfo
import com.smart.lemarche.help.Vibration
import com.smart.lemarche.help.ViewDialog
import com.smart.lemarche.main.MainActivity
import com.smart.lemarche.my_account.commandes.CommandesViewController
import com.smart.lemarche.new_account.TermesWebView

import kotlinx.android.synthetic.main.fragment_cart.view.*

import java.util.SortedMap

class CartFragment : Fragment(), MyAccountRCAdapter.MyAccountItemClickListener {

    val callbackManager = CallbackManager.Factory.create()
    var email = ""
    var adapter: MyAccountRCAdapter? = null
    /**
     * Sorted by key, so row order is alphabetical: "Mes Commandes" is position 0 and "Termes et
     * conditions" is position 1. The adapter shows the keys as row labels and returns the values
     * from getItem.
     */
    val map: SortedMap<String, Activity> = sortedMapOf<String, Activity>(
        Pair("Mes Commandes", CommandesViewController()),
        Pair("Termes et conditions", TermesWebView())
    )
    var prefs: SharedPreferences? = null
    /**
     * This sentinel means "no stored account". The same literal is the prefs default and is
     * compared against in checkIfIsConnectedByFaceBK and changeUiElementsData, so all three must
     * stay identical.
     */
    var account_type: String = "No account_type defined"
    private var profileTracker: ProfileTracker? = null

    companion object {
        fun newInstance() : CartFragment {
            return CartFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.account_title_detail.text = String.format("Compte")

        // facebook login
        view!!.account_fb_login_button.setPermissions("email")
        // Ties the login button to this fragment, so the login result comes back through this
        // fragment's onActivityResult.
        view!!.account_fb_login_button.setFragment(this)

        // Only a successful login refreshes the UI. Cancel and error leave the screen unchanged.
        view!!.account_fb_login_button.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                changeUiElementsData()
            }

            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {
            }
        })

        view!!.account_connect.setOnClickListener {
            // Branches on the button label that changeUiElementsData sets, so these strings must
            // match its labels exactly.
            if (view!!.account_connect.text == "Se Déconnecter") {
                val sharedPref = context!!.getSharedPreferences("Account", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                // Clearing the whole "Account" file removes account_type, so the refresh below
                // falls to the logged-out state unless a valid Facebook token still exists.
                editor.clear()
                editor.apply()

                changeUiElementsData()
            } else if (view!!.account_connect.text == "Se Connecter") {
                val intent = Intent(context, ConfirmViewController::class.java)
                intent.putExtra("intentType", "account")
                context!!.startActivity(intent)
            }

        }

        //Recycle view
        view!!.my_account_recycle_view.layoutManager = LinearLayoutManager(context)
        adapter = MyAccountRCAdapter(context, map)
        adapter!!.setClickListener(this)
        view!!.my_account_recycle_view.adapter = adapter

        // profile tracker, stopped with the view
        profileTracker = object : ProfileTracker() {
            // Refreshes only when the profile goes to null, which is the Facebook logout case. A
            // new profile after login is handled by onSuccess instead.
            override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
                if (currentProfile == null) {
                    changeUiElementsData()
                }
            }

        }

        view!!.account_user_name_text.typeface =  Typeface.createFromAsset(context!!.assets, "fonts/Comfortaa-Bold.ttf")
    }

    override fun onDestroyView() {
        profileTracker?.stopTracking()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Must run for the Facebook callback registered in onActivityResult to receive login
        // results.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        changeUiElementsData()
    }

    //facebook
    private fun checkIfIsConnectedByFaceBK() : Boolean {
        val currentAccessToken = AccessToken.getCurrentAccessToken()
        if (currentAccessToken != null && !currentAccessToken.isExpired) {
            return true
        }
        // Reads the field cached by the last changeUiElementsData call, not the prefs directly, so
        // it reflects the state at the last refresh.
        if (this.account_type != "No account_type defined") {
            return true
        }
        return false
    }

    override fun onItemClick(view: View?, position: Int) {
        Vibration.vibration(context!!)
        val activity = adapter!!.getItem(position)
        // Matches on the simple class name. Only the orders entry needs a login; every other entry
        // opens directly.
        if (activity.javaClass.simpleName == "CommandesViewController") {
            if (checkIfIsConnectedByFaceBK()) {
                // Starts a new activity of the same class as the stored instance, not the instance
                // itself.
                val intent = Intent(context, activity.javaClass)
                context!!.startActivity(intent)
            } else {
                // Without a MainActivity host there is no way to show the dialog, so this path
                // throws.
                if (context is MainActivity) {
                    val mainActivity = context as MainActivity
                    val dialog = ViewDialog()
                    dialog.showDialog(context!!,"Vous devez se connecter d'abord", mainActivity,View.GONE,"")
                } else {
                    throw RuntimeException("$context must implement MainActivity")
                }
            }
        } else {
            val intent = Intent(context, activity.javaClass)
            context!!.startActivity(intent)
        }
    }

    fun changeUiElementsData() {
        prefs = context!!.getSharedPreferences("Account", Context.MODE_PRIVATE)
        // A missing key yields the sentinel, which then selects the logged-out or Facebook branch
        // below.
        account_type = prefs!!.getString("account_type", "No account_type defined")!!
        var name = prefs!!.getString("username", "No name defined")

        val currentAccessToken = AccessToken.getCurrentAccessToken()
        val isLoggedIn = currentAccessToken != null && !currentAccessToken.isExpired
        if (isLoggedIn) {
            // The fetch delivers its result to the callback, so the name and email are filled in
            // after the visibility changes below. A result with a null id leaves both unchanged.
            GetFbInfo().fetchFbUserInfo {
                if (it.id != null) {
                    view!!.account_user_name_text.text = String.format(it.name!!)
                    email = String.format(it.email!!)
                }
            }
            view!!.account_connect.visibility = View.GONE
            view!!.account_fb_login_button.visibility = View.VISIBLE
            view!!.account_user_name_text.visibility = View.VISIBLE
            Log.e("isLoggedIn :", isLoggedIn.toString())
        } else if (account_type != "No account_type defined") {
            view!!.account_user_name_text.text = String.format(name!!)
            view!!.account_fb_login_button.visibility = View.GONE
            view!!.account_connect.visibility = View.VISIBLE
            view!!.account_user_name_text.visibility = View.VISIBLE
            view!!.account_connect.text = String.format("Se Déconnecter")
            Log.e("account_type :", "account_type != No account_type defined")
        } else {
            view!!.account_fb_login_button.visibility = View.GONE
            view!!.account_user_name_text.text = String.format("")
            view!!.account_connect.visibility = View.VISIBLE
            view!!.account_connect.text = String.format("Se Connecter")
            Log.e("else :", "else")
            // INVISIBLE rather than GONE keeps the name view's space in the layout.
            view!!.account_user_name_text.visibility = View.INVISIBLE
        }
        // name may be the default "No name defined" when no username was stored.
        Log.e("name :", name!!)

    }
}
