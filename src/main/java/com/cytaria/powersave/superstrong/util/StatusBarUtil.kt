/*
 * Finds the framework's status_bar_height dimen by name and returns its pixel size, or 0 when it
 * isn't found.
 */
package com.cytaria.powersave.superstrong.util

import android.content.Context

object StatusBarUtil {

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
