// Stand-in for the android-viewbadger library, which no registry serves: a small rounded badge
// drawn over the top-right corner of its target view.
package com.readystatesoftware.viewbadger

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class BadgeView(context: Context, target: View) : TextView(context) {
    private val shape = GradientDrawable().apply { cornerRadius = 8 * resources.displayMetrics.density }

    init {
        setTextColor(Color.WHITE)
        textSize = 11f
        gravity = Gravity.CENTER
        setPadding(6, 1, 6, 1)
        background = shape
        setBadgeBackgroundColor(Color.RED)
        visibility = View.GONE
        // The target keeps its place in its parent, inside a frame that also holds the badge.
        val parent = target.parent as ViewGroup
        val index = parent.indexOfChild(target)
        val frame = FrameLayout(context)
        frame.layoutParams = target.layoutParams
        parent.removeView(target)
        parent.addView(frame, index)
        frame.addView(target, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frame.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setBadgeBackgroundColor(color: Int) = shape.setColor(color)

    fun setBadgeMargin(margin: Int) {
        val px = (margin * resources.displayMetrics.density).toInt()
        (layoutParams as FrameLayout.LayoutParams).setMargins(0, px, px, 0)
        requestLayout()
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
