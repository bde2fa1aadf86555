package com.dravilor.pikasso.transformations.internal

import android.graphics.Bitmap
import com.squareup.picasso.Transformation
import kotlin.math.min

class CropSquareTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // The square side is the shorter edge, and the offsets centre it. For example, 300x200
        // gives size 200, width 50 and height 0.
        val size = min(source.width, source.height)
        val width = (source.width - size) / 2
        val height = (source.height - size) / 2
        val bitmap = Bitmap.createBitmap(source, width, height, size, size)
        // createBitmap can hand back the source itself, so only a separate copy lets the source be
        // recycled.
        if (bitmap != source) {
            source.recycle()
        }
        return bitmap
    }

    // The same for every image: the offsets are worked out from each source in transform.
    override fun key(): String = "CropSquareTransformation()"
}
