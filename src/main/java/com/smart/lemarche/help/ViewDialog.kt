/*
 * Shows a non-cancelable, untitled message dialog over an activity. It has a dismiss button and an
 * optional second button that dismisses the dialog and then starts a new instance of a given
 * activity's class. Both buttons call Vibration.vibration before acting.
 */
package com.smart.lemarche.help

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.smart.lemarche.R

class ViewDialog {
    /**
     * The context is cast to Activity on entry, so it must be one. showSBtn goes straight into
     * View.visibility, so it should be View.VISIBLE, INVISIBLE or GONE.
     */
    fun showDialog(activity: Context, msg:String?, showActivity: Activity?,showSBtn:Int, btnActnText:String) {

        if ((activity as Activity).isFinishing == false) {
            val dialog = Dialog(activity)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog)

            val text = dialog.findViewById<TextView>(R.id.text_dialog)
            text.text = msg

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // On API 26 and up, the message shrinks in 1 dip steps from 16 down to 2 dip to
                // fit. Older versions keep the layout's size, alignment and font.
                text.setAutoSizeTextTypeUniformWithConfiguration(2,16,1,TypedValue.COMPLEX_UNIT_DIP)
                text.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                text.typeface = Typeface.createFromAsset(activity.assets,"fonts/Comfortaa-Bold.ttf")
            }
            val dialogButton: Button = dialog.findViewById(R.id.btn_dialog)
            dialogButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Vibration.vibration(activity)
                    dialog.dismiss()
                }
            })
            dialogButton.typeface = Typeface.createFromAsset(activity.assets,"fonts/Comfortaa-Bold.ttf")
            val dialogActionButton: Button = dialog.findViewById(R.id.btn_action_dialog)
            dialogActionButton.visibility = showSBtn
            dialogActionButton.text = String.format("  %s  ", btnActnText)
            dialogActionButton.typeface = Typeface.createFromAsset(activity.assets,"fonts/Comfortaa-Bold.ttf")
            dialogActionButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Vibration.vibration(activity)
                    dialog.dismiss()
                    // Only the runtime class of showActivity is used, so a fresh activity of that
                    // class is started.
                    val intent = Intent(activity,showActivity!!::class.java)
                    activity.startActivity(intent)
                }
            })
            dialog.show()
        }

    }

}
