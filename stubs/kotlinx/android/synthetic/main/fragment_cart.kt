// Stand-in for the view properties that Kotlin's Android Extensions plugin (Gradle only) made
// from layout fragment_cart: each is a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_cart.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.login.widget.LoginButton
import com.smart.lemarche.R

val View.account_title_detail: TextView get() = findViewById(R.id.account_title_detail)
val View.account_fb_login_button: LoginButton get() = findViewById(R.id.account_fb_login_button)
val View.account_connect: Button get() = findViewById(R.id.account_connect)
val View.account_user_name_text: TextView get() = findViewById(R.id.account_user_name_text)
val View.my_account_recycle_view: RecyclerView get() = findViewById(R.id.my_account_recycle_view)
