// Stand-in for the ProgressCircula library, which no registry serves: an indeterminate circular
// progress view for the layouts.
package com.hmomeni.progresscircula

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class ProgressCircula(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
