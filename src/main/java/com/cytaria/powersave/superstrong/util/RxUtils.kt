/*
 * Throttles clicks on a view.
 */
package com.cytaria.powersave.superstrong.util

import android.os.SystemClock
import android.view.View

object RxUtils {

    interface OnEvent {
        fun onEventClick()
    }

    /** Runs [event] on a click, dropping repeat clicks within a second. */
    fun doubleClick2(view: View, event: OnEvent) {
        // Starting at -1000 lets the first click through even when elapsedRealtime is near 0. For
        // clicks at 5000, 5600 and 6000, the 5600 click is dropped and the 6000 click runs. Each
        // call keeps its own last time.
        var last = -1000L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= 1000) {
                last = now
                event.onEventClick()
            }
        }
    }
}
