/*
 * One eagerly created instance in the companion is shared by every getInstance caller, and its
 * value starts at 0.0.
 */
package com.cytaria.powersave.superstrong.config

/** Keeps the latest battery value. */
class CConfig private constructor() {

    private var batteryValue = 0.0

    fun setBatteryValue(value: Double) {
        batteryValue = value
    }

    companion object {
        private val config = CConfig()

        fun getInstance() = config
    }
}
