/*
 * Turns battery and charger broadcasts into two LiveData streams that screens observe. One
 * receiver, registered on the application context in init and unregistered in onCleared, feeds
 * both streams. Because ACTION_BATTERY_CHANGED is sticky, the current battery state arrives as
 * soon as the receiver is registered.
 */
package com.cytaria.powersave.superstrong.vm

import android.app.Application
import android.content.*
import android.os.BatteryManager.*
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The system's battery broadcasts, while this view model lives. */
class BatteryViewModel(application: Application) : AndroidViewModel(application) {

    class ChangeEvent(val percent: Int, val batteryTem: String?)
    class ConnectEvent(val isConnected: Boolean)

    private val change = MutableLiveData<ChangeEvent>()
    private val connect = MutableLiveData<ConnectEvent>()

    /**
     * With no handler given, onReceive runs on the main thread, which setting value requires.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> connect.value = ConnectEvent(true)
                Intent.ACTION_POWER_DISCONNECTED -> connect.value = ConnectEvent(false)
                // The percent uses integer division: level 45 of scale 100 gives 45, level 150 of
                // 300 gives 50, and a missing scale counts as 100. The temperature comes in tenths
                // of a degree, so 305 gives "30.5", and it is null without the extra.
                Intent.ACTION_BATTERY_CHANGED -> change.value = ChangeEvent(
                    intent.getIntExtra(EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(EXTRA_SCALE, 100),
                    if (intent.hasExtra(EXTRA_TEMPERATURE)) "${intent.getIntExtra(EXTRA_TEMPERATURE, 0) / 10.0}" else null
                )
            }
        }
    }

    init {
        application.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED).apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        })
    }

    /**
     * Read-only views of the two streams; only the receiver writes to them.
     */
    fun changeEvent(): LiveData<ChangeEvent> = change
    fun connectEvent(): LiveData<ConnectEvent> = connect

    override fun onCleared() = getApplication<Application>().unregisterReceiver(receiver)
}
