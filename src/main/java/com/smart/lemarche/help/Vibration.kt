/*
 * Gives a 30 ms vibration through the Vibrator system service. It uses the one-shot effect call
 * from API 26 and the deprecated millisecond call below that.
 */
package com.smart.lemarche.help

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object Vibration {
    /**
     * A short vibration on each tap. VibrationEffect exists only from API 26.
     */
    fun vibration(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(30)
        }
    }
}
