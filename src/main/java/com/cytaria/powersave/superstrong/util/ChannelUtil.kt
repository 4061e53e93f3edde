/*
 * Reads the application's manifest meta-data; gives null when there is no meta-data or no CHANNEL
 * string.
 */
package com.cytaria.powersave.superstrong.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {

    /** The CHANNEL meta-data of the manifest. */
    fun getChannel(context: Context): String? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("CHANNEL")
}
