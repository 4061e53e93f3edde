/*
 * Drives a battery home screen: it shows the charge percentage, a time estimate and a battery
 * icon, and switches the stored power mode when battery or schedule conditions change. Battery
 * readings arrive through two LiveData streams from BatteryViewModel, and each new percentage
 * refreshes the estimate via reftime and re-evaluates the mode via setMode. The look depends on
 * how long ago "start_detection_time" was stored. Within 15 minutes the screen shows the blue
 * resting state; after that it shows the orange estimate. An update check runs through
 * MainViewModel, and EventBus carries mode messages both in and out, while percent, isConnected
 * and isBackChargin are shared by the observers, reftime, setMode and onActivityResult.
 */
package com.cytaria.powersave.superstrong.ui.home

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.cytaria.powersave.superstrong.R
import com.cytaria.powersave.superstrong.bean.CMessageWrap
import com.cytaria.powersave.superstrong.bean.CUpdateInfoBean
import com.cytaria.powersave.superstrong.bean.CUpdateRequest
import com.cytaria.powersave.superstrong.dlog.CNewVersionDialog
import com.cytaria.powersave.superstrong.ui.base.BaseVMFragment
import com.cytaria.powersave.superstrong.ui.mine.CProtectActivity
import com.cytaria.powersave.superstrong.util.AppSizeUtils
import com.cytaria.powersave.superstrong.util.AppUtils
import com.cytaria.powersave.superstrong.util.ChannelUtil
import com.cytaria.powersave.superstrong.util.MmkvUtil
import com.cytaria.powersave.superstrong.util.RxUtils
import com.cytaria.powersave.superstrong.util.StatusBarUtil
import com.cytaria.powersave.superstrong.vm.BatteryViewModel
import com.cytaria.powersave.superstrong.vm.MainViewModel
import com.cytaria.powersave.superstrong.config.CConfig
import com.cytaria.powersave.superstrong.tool.TimeRangeUtil

import java.util.Date
import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_new_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CNewHomeFragment : BaseVMFragment<MainViewModel>() {

    /**
     * Keeps a reference to the update dialog after the observer that created it returns.
     */
    private var versionDialog: CNewVersionDialog? = null
    /**
     * Last battery percentage seen. -1 means no reading yet, which makes reftime return early and
     * makes the icon branches in statusBlue and statusYellow set no image.
     */
    private var percent = -1
    private var isConnected = false
    /**
     * Set when the charging screen (request code 400) returns, so the next connect event does not
     * reopen it. Every connect or disconnect event clears it again.
     */
    private var isBackChargin = false

    override fun initView() {
        // Registration here is matched by unregister in onDestroyView, and onEvent only receives
        // messages between the two.
        EventBus.getDefault().register(this)
        // Pushes the title bar down by the status bar height so it is not drawn underneath it.
        ly_title.layoutParams =
            (ly_title.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = StatusBarUtil.getStatusBarHeight(requireContext())
            }


        val model = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        // On connect, the charging screen is launched for a result unless it has just returned.
        // isConnected then decides whether reftime shows a time-to-full or a time-remaining
        // estimate.
        model.connectEvent().observe(viewLifecycleOwner, {
            if (it.isConnected) {
                isConnected = true
                if (!isBackChargin) {
                    startActivityForResult(
                        Intent(
                            requireActivity(),
                            CChargingPowerActivity::class.java
                        ),
                        400
                    )
                }
                isBackChargin = false
            } else {
                isBackChargin = false
                isConnected = false
            }
            reftime()
        })
        model.changeEvent().observe(viewLifecycleOwner, {
            if (percent != it.percent) {
                if (!it.batteryTem.isNullOrEmpty()) {
                    CConfig.getInstance().setBatteryValue(it.batteryTem!!.toDouble())
                }
                percent = it.percent
                tv_electricity.setText("${it.percent}%")
                reftime()
                setMode()

            }
        })

        RxUtils.doubleClick2(iv_detection, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        CPowerOptimizationActivity::class.java
                    )
                )
            }
        })

        RxUtils.doubleClick2(tv_mine, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        CProtectActivity::class.java
                    )
                )
            }
        })

    }

    private fun reftime() {
        if (percent == -1) {
            return
        }

        // The estimate appears only once 15 minutes (900000 ms) have passed since the stored
        // detection time; before that the resting state is shown.
        if (Date().time - MmkvUtil.getLong("start_detection_time") >= 1000 * 60 * 15) {
            // Estimates assume 10 minutes per percent. Discharging at 45% gives 45*10/60 = 7.5
            // hours, which becomes "7小时30分钟". Charging at 45% gives (100-45)*10/60 = 9.1666 hours.
            var string = SpannableString(getTime(percent.times(10f).div(60), 1))
            tv_available_time.visibility = View.VISIBLE
            if (isConnected) {
                tv_tip.setText("正在充电,预计充满剩余")
                string =
                    SpannableString(getTime((100 - percent).times(10f).div(60), 0))
            } else {
                tv_tip.setText("正在耗电,预计可用")
            }
            // Shrinks the unit text to 14dp. This span runs from the index of 小 to one past 时,
            // covering 小时, and the next covers 分钟, leaving the digits at the view's own size.
            string.setSpan(
                AbsoluteSizeSpan(14, true),
                string.indexOf("小"),
                string.indexOf("时")+1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            string.setSpan(
                AbsoluteSizeSpan(14, true),
                string.indexOf("分"),
                string.indexOf("钟")+1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_available_time.text =string
            // Orange text and icon mark an active estimate, while blue in the else branch marks
            // the resting state.
            statusYellow()
        } else {
            tv_tip.setText("最佳省电状态")
            tv_available_time.visibility = View.GONE
            statusBlue()
        }
    }

    /**
     * Sets accent-colored text and picks an icon by percent: 0–4 empty, 5–20 one, 21–50 two, 51–95
     * three, above 95 four. A negative percent, such as the initial -1, matches no branch and
     * leaves the current icon.
     */
    private fun statusBlue() {
        tv_electricity.setTextColor(resources.getColor(R.color.colorAccent))
        if (0 > percent || percent > 4) {
            if (5 > percent || percent > 20) {
                if (21 > percent || percent > 50) {
                    if (51 > percent || percent > 95) {
                        if (percent > 95) {
                            iv_electricity.setImageResource(R.mipmap.ic_battery_four_blue)
                        }
                    } else {
                        iv_electricity.setImageResource(R.mipmap.ic_battery_three_blue)
                    }
                } else {
                    iv_electricity.setImageResource(R.mipmap.ic_battery_two_blue)
                }
            } else {
                iv_electricity.setImageResource(R.mipmap.ic_battery_one_blue)
            }
        } else {
            iv_electricity.setImageResource(R.mipmap.ic_battery_blue)
        }
    }

    /**
     * Uses the same thresholds as statusBlue with the orange set. For example, 30% falls in 21–50
     * and gets ic_battery_two_yellow.
     */
    private fun statusYellow() {
        tv_electricity.setTextColor(resources.getColor(R.color.color_EC6F55))
        if (0 > percent || percent > 4) {
            if (5 > percent || percent > 20) {
                if (21 > percent || percent > 50) {
                    if (51 > percent || percent > 95) {
                        if (percent > 95) {
                            iv_electricity.setImageResource(R.mipmap.ic_battery_four_yellow)
                        }
                    } else {
                        iv_electricity.setImageResource(R.mipmap.ic_battery_three_yellow)
                    }
                } else {
                    iv_electricity.setImageResource(R.mipmap.ic_battery_two_yellow)
                }
            } else {
                iv_electricity.setImageResource(R.mipmap.ic_battery_one_yellow)
            }
        } else {
            iv_electricity.setImageResource(R.mipmap.ic_battery_yellow)
        }
    }

    /**
     * time is in hours. Hours and minutes are truncated, e.g. 7.5 gives "7小时30分钟" and 9.1666 gives
     * "9小时9分钟". The output always contains 小时 and 分钟, which the spans in reftime rely on.
     */
    private fun getTime(time: Float, type: Int): String {
        // For a percent between 0 and 100 both estimates are non-negative, so the abs calls below
        // leave the numbers unchanged.
        val hours = time.toInt()
        val minutes = ((time - hours) * 60).toInt()
        // Only the discharge estimate (type 1) is stored. reftime builds that estimate before
        // checking isConnected, so it overwrites the value set from batteryTem even while
        // charging.
        if (type == 1) {
            CConfig.getInstance().setBatteryValue(time.toDouble())
        }
        return abs(hours).toString() + "小时" + abs(minutes).toString() + "分钟"

    }


    /**
     * Repeats the 15-minute test from reftime so the look is right each time the screen is shown.
     * It also sets the background and the detection icon, which reftime does not. It does not
     * rebuild the estimate text, which only reftime produces.
     */
    override fun onResume() {
        super.onResume()
        if (Date().time - MmkvUtil.getLong("start_detection_time") >= 1000 * 60 * 15) {
            cty_bg.setBackgroundResource(R.drawable.shape_main_no_bg)
            tv_available_time.visibility = View.VISIBLE
            if (isConnected) {
                tv_tip.setText("正在充电,预计充满剩余")
                statusYellow()
            } else {
                tv_tip.setText("正在耗电,预计可用")
                statusYellow()
            }
            iv_detection.setImageResource(R.mipmap.icon_home_check_one)
        } else {
            cty_bg.setBackgroundResource(R.drawable.shape_main_bg)
            tv_available_time.visibility = View.GONE
            tv_tip.setText("最佳省电状态")
            iv_detection.setImageResource(R.mipmap.icon_home_check_two)
            statusBlue()
        }
    }

    /**
     * Requests the update configuration with a fixed source, the build channel and the config key.
     * The reply arrives through updateResult in startObserve.
     */
    override fun initData() {
        val request = CUpdateRequest().apply {
            appSource = "cqsdgj"
            channelName = ChannelUtil.getChannel(requireActivity())
            configKey = "version_message_info"
        }
        mViewModel.getMainUpdate(request)
    }

    override fun startObserve() {
        mViewModel.apply {
            updateResult.observe(viewLifecycleOwner) {

                // configValue is a JSON string, and Gson returns null for a null string, which the
                // check below covers. A dialog is shown only for status 1 with a versionId that
                // AppSizeUtils.isUpdata accepts against the installed version name.
                val fromJson = Gson().fromJson(it.configValue, CUpdateInfoBean::class.java)
                if (it.status == 1 && fromJson != null && fromJson.versionId != null) {
                    if (AppSizeUtils.isUpdata(AppUtils.getAppVersionName(), fromJson.versionId!!)) {
                        versionDialog = CNewVersionDialog(
                            requireActivity(),
                            fromJson.versionId,
                            fromJson.versionBody,
                            fromJson.downloadUrl,
                            fromJson.mustUpdate
                        )
                        versionDialog!!.show()
                    }
                }


            }

        }

    }

    /**
     * Decides which mode to store under "mode_type" and posts "update_mode" only when that stored
     * value actually changed. The schedule switch takes precedence over the low-power rule. With
     * neither enabled, nothing is written.
     */
    private fun setMode() {


        var updata = false
        if (MmkvUtil.getBooleanNew("timimg_switch")) {
            // Times are stored as "HH:mm". After removing the colon, the first two digits are the
            // hour and the next two the minute, so "07:30" becomes 7 and 30. A string shorter than
            // four digits makes substring throw.
            val start = MmkvUtil.getString("timing_start_time").replace(":", "")
            val startHour = start.substring(0, 2)
            val startMinute = start.substring(2, 4)
            val end = MmkvUtil.getString("timing_end_time").replace(":", "")

            val endHour = end.substring(0, 2)
            val endMinute = end.substring(2, 4)


            // Inside the window the in-window mode is stored; outside it the out-of-window mode is
            // stored.
            if (TimeRangeUtil.inTimeRange(startHour.toInt(), startMinute.toInt(), endHour.toInt(), endMinute.toInt())) {
                if (MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("timing_in_mode")) {
                    updata = true
                }
                MmkvUtil.set("mode_type", MmkvUtil.getInt("timing_in_mode"))
                //使用表单1
            } else {
                if (MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("timing_out_mode")) {
                    updata = true
                }
                MmkvUtil.set("mode_type", MmkvUtil.getInt("timing_out_mode"))
                //使用表单2
            }
        } else {
            if (MmkvUtil.getBooleanNew("low_power_saving")) {
                // While charging with low_power_saving_quit_low set, the restore mode is used
                // regardless of level. Otherwise the level is compared with the threshold, just as
                // when unplugged.
                if (isConnected) {
                    if (MmkvUtil.getBooleanNew("low_power_saving_quit_low")) {
                        if (MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_restore_mode")) {
                            updata = true
                        }
                        MmkvUtil.set("mode_type", MmkvUtil.getInt("low_power_saving_restore_mode"))
                    } else {
                        // Below the threshold the replacement mode is chosen, and at or above it
                        // the restore mode. With a threshold of 20, 19% picks the replacement mode
                        // and 20% picks the restore mode.
                        if (percent < MmkvUtil.getInt("low_power_saving_value")) {
                            if (MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_replac_mode")) {
                                updata = true
                            }
                            MmkvUtil.set("mode_type", MmkvUtil.getInt("low_power_saving_replac_mode"))
                        } else {
                            if (MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_restore_mode")) {
                                updata = true
                            }
                            MmkvUtil.set("mode_type", MmkvUtil.getInt("low_power_saving_restore_mode"))
                        }
                    }
                } else {

                    if (percent < MmkvUtil.getInt("low_power_saving_value")) {
                        if (MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_replac_mode")) {
                            updata = true
                        }
                        MmkvUtil.set("mode_type", MmkvUtil.getInt("low_power_saving_replac_mode"))
                    } else {
                        if (MmkvUtil.getInt("mode_type") != MmkvUtil.getInt("low_power_saving_restore_mode")) {
                            updata = true
                        }
                        MmkvUtil.set("mode_type", MmkvUtil.getInt("low_power_saving_restore_mode"))
                    }
                }
            }
        }
        if (updata) {
            EventBus.getDefault().post(CMessageWrap.getInstance("update_mode"))
        }
    }
    /**
     * Runs on the main thread. Only "update_mode_start" triggers re-evaluation, so the
     * "update_mode" message posted by setMode does not loop back into it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: CMessageWrap) {
        if (message.message == "update_mode_start") {
            setMode()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 400 matches the request code used when the charging screen is launched on connect.
        if (requestCode == 400) {
            isBackChargin = true
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun initVM() = getViewModel<MainViewModel>()

    override fun setLayoutResId(): Int {
        return R.layout.fragment_new_home
    }


}
