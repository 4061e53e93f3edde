// Stand-in for MMKV (its native library loads only on Android devices): the members that
// MmkvUtil and CApp call, the values kept in the app's SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun decodeLong(key: String) = prefs.getLong(key, 0)
    fun decodeInt(key: String) = prefs.getInt(key, 0)
    fun decodeString(key: String): String? = prefs.getString(key, null)
    fun decodeBool(key: String) = prefs.getBoolean(key, false)

    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).commit()
    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).commit()
    fun encode(key: String, value: String) = prefs.edit().putString(key, value).commit()
    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    companion object {
        private var default: MMKV? = null

        fun initialize(context: Context) {
            default = MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
        }

        // Before initialize this stub returns null, so MmkvUtil's !! throws, whereas MMKV itself
        // throws IllegalStateException.
        fun defaultMMKV() = default
    }
}
