/*
 * Drives the real app under Robolectric. Koin starts from CApp, CMainActivity is built through its
 * lifecycle, and battery and power broadcasts are sent on the main looper before the home's texts,
 * drawables and started activities are read back. Settings are written through MmkvUtil before
 * launch to steer the home's mode logic, and EventBus messages are caught by registering the test
 * itself. ApiServer answers the config and feedback calls, and idleUntil polls the looper until a
 * network answer has come back. tearDown closes the activity, then stops the server and Koin, so
 * each test starts fresh.
 */
package com.cytaria.powersave.superstrong

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.Intent.*
import android.net.Uri
import android.os.BatteryManager.*
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import androidx.lifecycle.viewModelScope
import com.cytaria.powersave.superstrong.R.drawable.*
import com.cytaria.powersave.superstrong.R.id.*
import com.cytaria.powersave.superstrong.R.mipmap.*
import com.cytaria.powersave.superstrong.bean.*
import com.cytaria.powersave.superstrong.tool.TimeRangeUtil
import com.cytaria.powersave.superstrong.ui.CMainActivity
import com.cytaria.powersave.superstrong.util.*
import com.cytaria.powersave.superstrong.vm.*
import kotlinx.coroutines.job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.util.Calendar

/** Starts the app as a user does; the stand-in server takes the base-URL setting's port. */
@RunWith(RobolectricTestRunner::class)
open class AppTest {

    /**
     * Robolectric makes a new Application for each test, so CApp.onCreate has run before every
     * test body.
     */
    val app get() = RuntimeEnvironment.getApplication()
    var server: ApiServer? = null
    private var controller: ActivityController<CMainActivity>? = null
    /**
     * Throws when no activity has been launched.
     */
    val activity get() = controller!!.get()
    /**
     * Minutes since midnight, taken once when the test instance is built; the time-based tests
     * treat it as now.
     */
    private val now = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }
    /**
     * Messages that onEvent received, in the order they arrived.
     */
    private val posted = mutableListOf<String>()

    /**
     * Binds to the port of the base_url string, so the app's client reaches it unchanged. Start it
     * before launch so the launch's config request finds it.
     */
    fun startServer() = ApiServer(Uri.parse(app.getString(R.string.base_url)).port).also { server = it }

    private fun close() {
        // Takes the activity down in lifecycle order, so whatever its screens registered or
        // observed ends before the next launch.
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    fun launch(): CMainActivity {
        close()
        // setup() runs create, start, post-create, resume and visible, so the home's views exist
        // when it returns.
        controller = Robolectric.buildActivity(CMainActivity::class.java).setup()
        return activity
    }

    fun idleUntil(done: () -> Boolean) {
        // Up to 301 rounds of about 10 ms, roughly three seconds. The HTTP call finishes on
        // another thread and only then posts back to the main looper. When time runs out it
        // returns silently, and the caller's assertion fails.
        for (i in 0..300) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun send(intent: Intent) {
        // Robolectric delivers broadcasts through the main looper, so the looper is idled before
        // any view is read.
        app.sendBroadcast(intent)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * A full battery change at scale 100 with temperature 305, so the level passed in is the
     * percent.
     */
    fun battery(level: Int) = send(Intent(ACTION_BATTERY_CHANGED)
        .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 100).putExtra(EXTRA_TEMPERATURE, 305))

    private fun view(id: Int) = activity.requireViewById<View>(id)
    fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Resource ids of the drawables for iv_electricity, cty_bg and iv_detection. An ImageView's
     * drawable is used, otherwise the view's background.
     */
    private fun shown() = listOf(iv_electricity, cty_bg, iv_detection)
        .map { shadowOf((view(it) as? ImageView)?.drawable ?: view(it).background).createdFromResId }
    /**
     * Takes the next recorded startActivity intent and returns its class name relative to the
     * package, or null when none is left.
     */
    private fun started() = shadowOf(activity).nextStartedActivity?.component?.shortClassName
    /**
     * Wraps minutes into one day and formats them as HH:mm; -30 becomes 1410, which gives "23:30".
     */
    private fun time(minutes: Int) = ((minutes + 1440) % 1440).let { "%02d:%02d".format(it / 60, it % 60) }
    /**
     * The stored mode, or 0 when none has been set.
     */
    private fun mode() = MmkvUtil.getInt("mode_type")

    private fun launchForDialog(): AlertDialog? {
        // The home is the only fragment, and Koin supplies its MainViewModel with that fragment as
        // owner.
        val model = launch().supportFragmentManager.fragments[0].getViewModel<MainViewModel>()
        // Waits until that view model has no running child coroutine, so its launched requests
        // have answered or failed.
        idleUntil { model.viewModelScope.coroutineContext.job.children.none() }
        // null when nothing was offered.
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    /**
     * Receives messages only while a test has registered this instance with EventBus.
     */
    @Subscribe
    fun onEvent(message: CMessageWrap) {
        posted += message.message
    }

    @After
    fun tearDown() {
        close()
        server?.stop()
        // Each test's new Application starts Koin again, and a second start while Koin is running
        // throws.
        stopKoin()
    }

    @Test
    fun showsBatteryEstimateAndState() {
        launch()
        battery(45)
        // The first change at 45% shows the draining tip with an estimate of 7 hours 30 minutes,
        // in the yellow two-band icon.
        assertEquals(listOf("45%", "正在耗电,预计可用", "7小时30分钟"), listOf(tv_electricity, tv_tip, tv_available_time).map(::text))
        assertEquals(listOf(ic_battery_two_yellow, shape_main_no_bg, icon_home_check_one), shown())
        assertEquals(app.getColor(R.color.color_EC6F55), (view(tv_electricity) as TextView).currentTextColor)
        // Setting start_detection_time doesn't change the home until a pause and resume, as the
        // next two checks show.
        MmkvUtil.set("start_detection_time", System.currentTimeMillis())
        // This change has no scale or temperature extra.
        send(Intent(ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, 45))
        assertEquals("正在耗电,预计可用", text(tv_tip))
        controller!!.pause().resume()
        battery(44)
        // After the resume, the next change shows the best-saving tip and switches to the blue
        // icons.
        assertEquals(listOf("44%", "最佳省电状态"), listOf(tv_electricity, tv_tip).map(::text))
        assertEquals(View.GONE, view(tv_available_time).visibility)
        assertEquals(listOf(ic_battery_two_blue, shape_main_bg, icon_home_check_two), shown())
    }

    @Test
    fun eachBandHasItsIcon() {
        launch()
        for (colour in listOf("yellow", "blue")) {
            // Level 3 has no band suffix, while 10, 30, 70 and 100 take _one to _four.
            for ((level, band) in listOf(3 to "", 10 to "_one", 30 to "_two", 70 to "_three", 100 to "_four")) {
                battery(level)
                // The expected id is looked up by name; for example, level 30 in yellow gives
                // ic_battery_two_yellow, the same icon as 45% above.
                assertEquals(app.resources.getIdentifier("ic_battery${band}_$colour", "mipmap", app.packageName), shown()[0])
            }
            // The blue icons are expected from here on.
            MmkvUtil.set("start_detection_time", System.currentTimeMillis())
        }
    }

    @Test
    fun chargerOpensChargingScreenOnce() {
        launch()
        battery(45)
        send(Intent(ACTION_POWER_CONNECTED))
        // Peeked, not consumed, so started() below still sees this intent, and it is kept so a
        // result can be returned for it.
        val charging = shadowOf(activity).peekNextStartedActivity()
        assertEquals(".ui.home.CChargingPowerActivity", started())
        assertEquals(listOf("正在充电,预计充满剩余", "9小时10分钟"), listOf(tv_tip, tv_available_time).map(::text))
        // Finishing the charging screen with result 0; a second connect after that opens nothing.
        shadowOf(activity).receiveResult(charging, 0, null)
        send(Intent(ACTION_POWER_CONNECTED))
        assertNull(started())
        send(Intent(ACTION_POWER_DISCONNECTED))
        assertEquals("正在耗电,预计可用", text(tv_tip))
        // Detaching and reattaching the home rebuilds its view, and afterwards a connect opens the
        // charging screen again, exactly once.
        activity.supportFragmentManager.run { fragments[0].let { beginTransaction().detach(it).commitNow(); beginTransaction().attach(it).commitNow() } }
        send(Intent(ACTION_POWER_CONNECTED))
        assertEquals(listOf(".ui.home.CChargingPowerActivity", null), List(2) { started() })
    }

    @Test
    fun buttonsOpenTheirScreensOnce() {
        launch()
        // The second quick click on the detection icon starts nothing.
        view(iv_detection).apply { performClick(); performClick() }
        view(tv_mine).performClick()
        assertEquals(listOf(".ui.mine.CProtectActivity", ".ui.home.CPowerOptimizationActivity", null), List(3) { started() })
    }

    @Test
    fun timingSwitchSetsModeOnChangesAndOnUpdateModeStart() {
        // The key is spelled as the app reads it.
        MmkvUtil.set("timimg_switch", true)
        // The window runs from an hour ago to an hour ahead, so now is inside it and in-mode 2
        // applies.
        MmkvUtil.set("timing_start_time", time(now - 60))
        MmkvUtil.set("timing_end_time", time(now + 60))
        MmkvUtil.set("timing_in_mode", 2)
        MmkvUtil.set("timing_out_mode", 4)
        EventBus.getDefault().register(this)
        launch()
        battery(45)
        battery(46)
        // zip keeps only the first posted message, so this checks that the mode is 2 and the first
        // post is update_mode.
        assertEquals(listOf(2 to "update_mode"), listOf(mode()).zip(posted))
        // The window now starts in 30 minutes, so now is outside it and update_mode_start makes
        // the home apply out-mode 4.
        MmkvUtil.set("timing_start_time", time(now + 30))
        EventBus.getDefault().post(CMessageWrap.getInstance("update_mode_start"))
        assertEquals(4, mode())
        // Once the activity is closed, the event no longer applies the out-mode, so 5 is never
        // stored.
        close()
        MmkvUtil.set("timing_out_mode", 5)
        EventBus.getDefault().post(CMessageWrap.getInstance("update_mode_start"))
        EventBus.getDefault().unregister(this)
        assertEquals(4, mode())
    }

    @Test
    fun lowPowerSavingSwitchesBelowItsValueUnlessQuitWhileCharging() {
        MmkvUtil.set("low_power_saving", true)
        MmkvUtil.set("low_power_saving_value", 20)
        MmkvUtil.set("low_power_saving_replac_mode", 3)
        MmkvUtil.set("low_power_saving_restore_mode", 1)
        launch()
        // 15 is below the threshold of 20, so replacement mode 3 applies; 50 then restores mode 1.
        battery(15)
        assertEquals(3, mode())
        battery(50)
        assertEquals(1, mode())
        // Being on the charger alone doesn't stop the switch at 15.
        send(Intent(ACTION_POWER_CONNECTED))
        battery(15)
        assertEquals(3, mode())
        // With low_power_saving_quit_low set, a low level while charging leaves restore mode 1 in
        // place.
        MmkvUtil.set("low_power_saving_quit_low", true)
        battery(14)
        assertEquals(1, mode())
    }

    @Test
    fun timeRangeHoldsItsStartNotItsEndAndRunsOverMidnight() {
        // Splits minutes since midnight into hours and minutes.
        fun holds(from: Int, to: Int) = TimeRangeUtil.inTimeRange(from / 60, from % 60, to / 60, to % 60)
        // A window that starts now includes now, and one that ends now excludes it. With the start
        // after the end, the window wraps past midnight.
        assertEquals(listOf(true, false, true, false),
            listOf(holds(now, now + 1), holds(now - 1, now), holds(now, now - 1), holds(now + 1, now)))
    }

    @Test
    fun offersNewerVersionAndMustUpdateStaysOpen() {
        // Started first, so the launch's config request reaches the server.
        startServer()
        var dialog = launchForDialog()!!
        assertEquals(listOf("发现新版本 9.9.9", "1. 优化耗电检测\n2. 修复已知问题"), shadowOf(dialog).run { listOf(title, message) })
        // The values in the first request body, exactly as the app sent them.
        assertEquals(listOf("cqsdgj", "official", "version_message_info"),
            listOf("appSource", "channelName", "configKey").map { server!!.requests[0][it].asString })
        dialog.getButton(BUTTON_POSITIVE).performClick()
        // The positive button starts ACTION_VIEW with the download URL from the stored config.
        assertEquals("http://127.0.0.1:18080/download/app.apk", shadowOf(activity).nextStartedActivity.dataString)
        // Without mustUpdate the dialog is cancelable, so the back key closes it.
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        // A forced offer: after relaunching, the back key can't close the dialog.
        server!!.configs["version_message_info"] = """{"versionId":"9.9.9","mustUpdate":true}"""
        dialog = launchForDialog()!!
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun nothingShownWithoutServerOrNewerVersion() {
        val feedback = GlobalContext.get().get<FeedbackViewModel>()
        // With no server listening the call fails, and feedbackResult stays null.
        val job = feedback.getFeedback(CFeedbackBean("电池掉电太快"))
        assertNull(launchForDialog())
        idleUntil { job.isCompleted }
        assertNull(feedback.feedbackResult.value)
        // With configs emptied the server answers status 0, and no dialog appears.
        startServer().configs.clear()
        assertNull(launchForDialog())
        // A version that isn't newer than the app's shows no dialog either.
        server!!.configs["version_message_info"] = """{"versionId":"1.0.0"}"""
        assertNull(launchForDialog())
        // Only the two launches made while the server ran reached it.
        assertEquals(2, server!!.requests.size)
        assertEquals(listOf(true, false, false),
            listOf("1.0.9" to "1.0.10", "1.0.10" to "1.0.9", "1.0" to "1.0.0").map { (mine, its) -> AppSizeUtils.isUpdata(mine, its) })
    }

    @Test
    fun bothFeedbackViewModelsGetReceipts() {
        startServer()
        // Both view models come from Koin with no owner.
        val model = GlobalContext.get().get<FeedbackViewModel>()
        val other = GlobalContext.get().get<YHFeedbackViewModel>()
        model.getFeedback(CFeedbackBean("电池掉电太快"))
        idleUntil { model.feedbackResult.value != null }
        other.getFeedback(CFeedbackBean("充电很慢"))
        idleUntil { other.feedback.value != null }
        // The receipts are the server's running count of feedback texts: 1, then 2.
        assertEquals(listOf("1", "2"), listOf(model.feedbackResult.value, other.feedback.value))
        assertEquals(listOf("电池掉电太快", "充电很慢"), server!!.feedbacks)
    }
}
