// Stand-in for the view properties that Kotlin's Android Extensions plugin (Gradle only) made
// from layout activity_confirm_view_controller: each is a findViewById.
package kotlinx.android.synthetic.main.activity_confirm_view_controller

import android.app.Activity
import android.widget.EditText
import com.smart.lemarche.R

val Activity.confirm_email_text: EditText get() = findViewById(R.id.confirm_email_text)
val Activity.confirm_password_text: EditText get() = findViewById(R.id.confirm_password_text)
