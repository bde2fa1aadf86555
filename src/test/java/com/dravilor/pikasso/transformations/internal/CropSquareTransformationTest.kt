/*
 * Checks that CropSquareTransformation cuts a 300×200 bitmap to its centred 200×200 square,
 * recycles the source and reports its key.
 */
package com.dravilor.pikasso.transformations.internal

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropSquareTransformationTest {
    @Test
    fun cropsTheCentredSquareAndRecyclesTheSource() {
        val source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        source.setPixel(49, 0, Color.BLUE)
        // The crop starts at x = (300 − 200) / 2 = 50, so this red pixel becomes (0, 0) and the
        // blue one at x 49 falls outside.
        source.setPixel(50, 0, Color.RED)
        // 50 + 199 = 249 is the square's last column, so this pixel lands at (199, 199).
        source.setPixel(249, 199, Color.GREEN)
        val crop = CropSquareTransformation()
        val square = crop.transform(source)
        assertEquals(200, square.width)
        assertEquals(200, square.height)
        assertEquals(Color.RED, square.getPixel(0, 0))
        assertEquals(Color.GREEN, square.getPixel(199, 199))
        assertTrue(source.isRecycled)
        assertEquals("CropSquareTransformation()", crop.key())
    }
}
