package app.context

import android.content.Context
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.util.Size
import android.view.Display

/**
 * Wraps the Android context a module works with; kind tells which module built it
 * (1 application, 2 device info, 3 advertising).
 */
class ContextHolder(val context: Context, val kind: Int) {
    /**
     * The full size of the default display in pixels, system bars included.
     */
    fun screenSize(): Size {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val point = Point()
        @Suppress("DEPRECATION")
        displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(point)
        return Size(point.x, point.y)
    }
}
