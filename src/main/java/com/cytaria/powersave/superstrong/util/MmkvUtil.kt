/*
 * A typed front for MMKV. MMKV.initialize must run first, and CApp.onCreate does that.
 */
package com.cytaria.powersave.superstrong.util

import com.tencent.mmkv.MMKV

/** Settings in MMKV's default instance; a key never set reads 0, "" or false. */
object MmkvUtil {

    /**
     * The default instance is fetched again on every call instead of being cached.
     */
    private val kv get() = MMKV.defaultMMKV()!!

    fun getLong(key: String) = kv.decodeLong(key)
    fun getInt(key: String) = kv.decodeInt(key)
    fun getString(key: String) = kv.decodeString(key) ?: ""
    fun getBooleanNew(key: String) = kv.decodeBool(key)

    fun set(key: String, value: Long) = kv.encode(key, value)
    fun set(key: String, value: Int) = kv.encode(key, value)
    fun set(key: String, value: String) = kv.encode(key, value)
    fun set(key: String, value: Boolean) = kv.encode(key, value)
}
