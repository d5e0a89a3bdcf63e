/*
 * Runs the launch splash screen. It checks whether any one of four runtime permissions is granted.
 * If none is, it shows a privacy dialog that cannot be cancelled; otherwise it asks
 * WelcomePresenter to start. The presenter's callbacks decide what follows: a missing device id or
 * a start error schedules a retry after three seconds, while success leads to a one-second
 * first-run wait, a skippable three-second ad, or a direct jump to MainActivity. Every delayed
 * step goes through one Handler that uses this activity as its callback and is keyed by four
 * message codes. The retry and startup scheduling steps first clear that Handler's queue, so only
 * the newest step is pending.
 */
package com.cyvadex.dning.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.cyvadex.dning.App
import com.cyvadex.dning.MainActivity
import com.cyvadex.dning.R
import com.cyvadex.dning.a.ToolbarActivity
import com.cyvadex.dning.b.Config
import com.cyvadex.dning.dialog.CommonDialog
import com.cyvadex.dning.dialog.DialogBuilder
import com.cyvadex.dning.dialog.DialogViewCallback
import com.cyvadex.dning.dialog.ViewHolder
import com.cyvadex.dning.util.ActivityNav
import com.cyvadex.dning.util.Logger
import com.cyvadex.dning.util.StateUtil
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.module.bean.StartRet
import com.cyvadex.dning.network.NotificationHelper
import com.cyvadex.dning.network.UpdateChecker
import com.cyvadex.dning.presenter.welcome.WelcomePresenter
import com.cyvadex.dning.web.WebTextUI
import com.cyvadex.dning.wiget.AdEvent
import com.cyvadex.dning.wiget.setNoDoubleClickListener
import com.umeng.analytics.MobclickAgent
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 引导页
 */
class WelcomeUI : ToolbarActivity(), Handler.Callback, WelcomePresenter.WelcomeView {

    companion object {

        /**
         * Opens this screen through ActivityNav, passing false and null as its last two arguments.
         */
        fun launch(context: Context) {
            ActivityNav.launch(context, WelcomeUI::class.java, false, null)
        }
    }


    /**
     * Message codes that handleMessage routes. Their values must stay distinct, because
     * removeMessage and the scheduling steps match on them.
     */
    private val MSG_OPEN_MAIN = 1

    private val MSG_FIRST_OPEN = 2

    private val MSG_LOAD_PRESENTER = 3

    private val MSG_SHOW_AD = 4

    /**
     * 加载presenter的延时
     */
    private val presenterDelay = 3000L

    /**
     * 多久后进入主页
     */
    private var splashDelay = 0L

    /**
     * Created in initViews with this activity as its callback, and set to null in onDestroy. After
     * that, every handler?. call does nothing, so late timer or click events cannot launch
     * MainActivity.
     */
    private var handler: Handler? = null

    private lateinit var presenter: WelcomePresenter

    /**
     * Time from the last startSuccess. startError passes it back into startSuccess when a device
     * id is already present.
     */
    private var checkTime: Long = 0

    private var countDownTimer: CountDownTimer? = null

    /**
     * 等待onResume后跳转
     */
    private var pendingResume: Boolean = false

    private var protocolDialog: CommonDialog? = null

    /**
     * Counts shown ads. showAd takes it modulo the list size to choose which ad to show.
     */
    private var adPosition = 0

    /**
     * Jump URL of a tapped ad. When it is empty, openMainActivity falls back to the data of the
     * launching intent.
     */
    private var filePath: String = ""

    private var adList = ArrayList<StartRet.Ads>()

    /**
     * Looked up on first use, which happens in showAd after setContentView, so findViewById finds
     * the views.
     */
    private val iv_ad by lazy { findViewById<SimpleDraweeView>(R.id.iv_ad) }
    private val tv_ad_count_down by lazy { findViewById<TextView>(R.id.tv_ad_count_down) }

    /**
     * Hands the activity to presenter.start, the same call the dialog's agree button makes.
     */
    override fun exit() {
        presenter.start(this)
    }

    /**
     * Dispatches the four delayed steps. Returning false for any other code lets Handler fall back
     * to its own handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        when {
            msg.what == MSG_OPEN_MAIN -> {
                this.openMainActivity()
                return true
            }
            msg.what == MSG_FIRST_OPEN -> {
                this.openMain()
                return true
            }
            msg.what == MSG_LOAD_PRESENTER -> {
                this.requestPresenterLoad()
                return true
            }
            msg.what == MSG_SHOW_AD -> {
                this.showAd()
                return true
            }
            else -> return false
        }
    }

    /**
     * The if/else chain removes at most one message kind. The final
     * removeCallbacksAndMessages(null) then clears every pending message and runnable anyway.
     */
    fun removeMessage() { //删除所有Messages（所有种类的Message）
        if (handler != null) {
            if (handler!!.hasMessages(MSG_FIRST_OPEN)) {
                handler?.removeMessages(MSG_FIRST_OPEN);
            } else if (handler!!.hasMessages(MSG_OPEN_MAIN)) {
                handler?.removeMessages(MSG_OPEN_MAIN)
            } else if (handler!!.hasMessages(MSG_LOAD_PRESENTER)) {
                handler?.removeMessages(MSG_LOAD_PRESENTER)
            } else if (handler!!.hasMessages(MSG_SHOW_AD)) {
                handler?.removeMessages(MSG_SHOW_AD)
            }
        }
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Clears the queue so that a pending MSG_OPEN_MAIN or MSG_SHOW_AD cannot open MainActivity
        // after the user backs out.
        removeMessage()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because requestWindowFeature must be called before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_activity_welcome)
        this.initViews()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the ad countdown so that onFinish cannot post MSG_OPEN_MAIN to a destroyed
        // activity.
        if (null != countDownTimer) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        this.removeMessage()
        this.handler = null
        NotificationHelper.release()
    }

    override fun onResume() {
        super.onResume()
        Logger.d("hhh---,onResume welcome")
        // When pendingResume is set, resuming posts MSG_OPEN_MAIN with no delay. initViews resets
        // it to false on each create.
        if (this.pendingResume) {
            this.handler?.sendEmptyMessageDelayed(MSG_OPEN_MAIN, 0L)
        }
    }

    override fun onPermissionsGranted() {
        // Dismisses the privacy dialog, if one was shown, before starting the presenter load.
        this.protocolDialog?.dismiss()
        this.requestPresenterLoad()
    }

    override fun startSuccess(success: Boolean, time: Long) {

        this.checkTime = time

        // 没有拿到设备码则延时
        val deviceId: String = UserInfoModel.getDeviceId()
        // An empty device id means startup cannot go on yet. The queue is cleared and
        // MSG_LOAD_PRESENTER is queued to retry in 3000 ms.
        if (deviceId.isEmpty()) {
            this.handler?.removeCallbacksAndMessages(null)
            this.handler?.sendEmptyMessageDelayed(MSG_LOAD_PRESENTER, this.presenterDelay)
            return
        }

        this.scheduleStartup()
    }

    override fun startError(isError: Boolean) {

        // A real error always retries after presenterDelay. A non-error failure still proceeds as
        // a success when a device id already exists, reusing the last checkTime.
        if (isError) {
            this.handler?.removeCallbacksAndMessages(null)
            this.handler?.sendEmptyMessageDelayed(MSG_LOAD_PRESENTER, this.presenterDelay)
            return
        }

        // 设备码已获取直接跳转
        val deviceId: String = UserInfoModel.getDeviceId()
        if (deviceId.isNotEmpty()) {
            this.startSuccess(true, this.checkTime)
            return
        }

        // 延时后重新加载
        this.handler?.removeCallbacksAndMessages(null)
        this.handler?.sendEmptyMessageDelayed(MSG_LOAD_PRESENTER, this.presenterDelay)
    }

    override fun showForceUpdate(version: String, content: String, url: String) {
        // Builds a new UpdateChecker, passing this activity twice, and shows its dialog with the
        // server's version, text and download URL.
        UpdateChecker(this, this).showDialog(version, content, url)
    }

    private fun initViews() {
        this.pendingResume = false

        this.hideToolbar()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
        }

        // Stores the version with a "v" prefix; for example, 1.2.0 becomes v1.2.0.
        var version = App.instance.getVersionName(this)
        Config.AppInfo.setVersion("v$version")
        // The Handler must exist before presenter callbacks arrive, because every scheduling step
        // posts through it.
        this.handler = Handler(this)
        App.instance.addActivity(this)

        this.presenter = WelcomePresenter(this, this)

        NotificationHelper.cancelAll(this)

        // Shows the dialog only when none of the four permissions is granted. Otherwise the
        // presenter is started directly.
        if (!this.hasPhonePermissions()) {
            this.showPrivacyDialog()
            return
        }

        this.requestPresenterLoad()
    }

    private fun scheduleStartup() {
        // Clears pending retries so that only one startup path is queued.
        this.handler?.removeCallbacksAndMessages(null)

        val first = UserInfoModel.isFirstOpen()


        // On first run, main opens after 1000 ms through openMain, which clears the first-open
        // flag. Later runs either show a stored ad right away or open main after splashDelay.
        if (first) {
            this.handler?.sendEmptyMessageDelayed(MSG_FIRST_OPEN, 1000)
        } else {
            adList = UserInfoModel.getAdInfo()
            Logger.i("adInfo:"+ Gson().toJson(adList))
            if(adList.size>0){
                this.handler?.sendEmptyMessageDelayed(MSG_SHOW_AD, 0);
                Logger.i("adInfo: showAd: " )
            }else{
              this.handler?.sendEmptyMessageDelayed(MSG_OPEN_MAIN, this.splashDelay)
            }

        }
    }

    private fun requestPresenterLoad() {
        // Drops any pending retry, so a retry and an explicit load never both call requestStart.
        this.handler?.removeCallbacksAndMessages(null)
        this.presenter.requestStart();
    }

    private fun openMain() {
        // Clears the first-open flag before leaving, so the next launch takes the ad or direct
        // path.
        UserInfoModel.setFirstOpen(false)

        this.openMainActivity()
    }

    private fun openMainActivity() {
        // If no ad was tapped, filePath is empty and the launching intent's data, such as a link
        // that opened the app, is forwarded instead.
        var uri: Uri? = Uri.parse(filePath)
        if (uri == null || TextUtils.isEmpty(filePath)) {
            uri = this.intent.data
        }

        val intent = Intent(this, MainActivity::class.java)
        intent.data = uri

        // Passes the launching intent's isPush flag on to MainActivity, defaulting to false when
        // it is absent.
        intent.putExtra("isPush", this.intent.getBooleanExtra("isPush", false))

        startActivity(intent)
        // Finishes the splash screen so that going back from MainActivity does not return here.
        this@WelcomeUI.finish()
    }

    /**
     * 显示广告
     */
    private fun showAd() {
        // With two ads and adPosition 3, index 3 % 2 = 1 is shown. scheduleStartup posts
        // MSG_SHOW_AD only when the list is non-empty.
        val ads = adList[adPosition % adList.size]
        if (ads == null) {
            Logger.e ("AdPosition= :ad is Null")
            handler?.sendEmptyMessageDelayed(MSG_OPEN_MAIN, 0)
        } else {

            // The timer finishing, the skip button and an ad tap all post MSG_OPEN_MAIN, so each
            // path ends in openMainActivity.
            iv_ad.setImageURI(ads.img_url)
            if (ads.img_url.isNotEmpty()) {
                // The impression is logged only for ads with an image URL. Its parameter is the ad
                // id and channel joined by an underscore.
                MobclickAgent.onEvent(this, AdEvent.show_start_ad.eventName, mapOf("parameter" to "${ads.id}_${Config.AppInfo.getChannel()}"))
            }
            tv_ad_count_down.visibility = View.VISIBLE
            // The extra 100 ms makes the first tick read 3 (3100 / 1000 = 3), so the label counts
            // 3, 2, 1 before onFinish; the last tick (about 100 ms left, it would read 0) is skipped.
            countDownTimer = object : CountDownTimer(3100, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    Logger.d("hhh---,millisUntilFinished = " + millisUntilFinished)
                    // Ticks below one second would show 0, so they leave the label unchanged.
                    if (millisUntilFinished >= 1000) tv_ad_count_down.setText("跳过广告 " + millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    countDownTimer?.cancel()
                    // Resets the label to the plain skip text, then opens main.
                    tv_ad_count_down.setText("跳过广告")
                    handler?.sendEmptyMessage(MSG_OPEN_MAIN)

                }
            }.start()

            // The skip button cancels the timer first, so onFinish cannot post a second
            // MSG_OPEN_MAIN.
            tv_ad_count_down.setNoDoubleClickListener {
                MobclickAgent.onEvent(this, AdEvent.click_start_skipad.eventName)
                countDownTimer?.cancel()
                handler?.sendEmptyMessage(MSG_OPEN_MAIN)
            }
            // Incremented after the listeners are set, so a later showAd call picks the next ad in
            // the list.
            adPosition++
            Logger.i("AdPosition= : $adPosition")

            iv_ad.setNoDoubleClickListener {
                MobclickAgent.onEvent(this, AdEvent.click_start_ad.eventName)
                countDownTimer?.cancel()
                // filePath is set before the message is posted, so openMainActivity forwards the
                // ad's jump_url as MainActivity's data.
                filePath = ads.jump_url
                handler?.sendEmptyMessage(MSG_OPEN_MAIN)

            }

        }


    }


    private fun showPrivacyDialog() {
        val dialog = DialogBuilder.create()
        dialog.setLayoutRes(R.layout.ui_dialog_privacy_layout)
        dialog.setCallback(object : DialogViewCallback() {
                override fun convert(holder: ViewHolder, dialog: CommonDialog) {
                    val protocolContent = holder.getView<TextView>(R.id.tv_protocol_content)
                    val tvAgree = holder.getView<TextView>(R.id.tv_agree)
                    val tvDisagree = holder.getView<TextView>(R.id.tv_disagree)
                    val tvPrivacyTips = holder.getView<TextView>(R.id.tv_privacy_tips)

                    // A LinkMovementMethod is required for taps on the ClickableSpans in the
                    // protocol text to reach their onClick.
                    protocolContent.movementMethod =  LinkMovementMethod.getInstance()

                    tvAgree.setNoDoubleClickListener {
                        presenter.start(this@WelcomeUI)
                    }

                    tvDisagree.setNoDoubleClickListener {
                        // Declining exits the whole app through App.instance, because no other way
                        // forward is offered.
                        App.instance.exitApp()
                    }
                    protocolContent.setText(buildProtocolText(), TextView.BufferType.SPANNABLE)
                    tvPrivacyTips.setText("如果你同意以上内容，请点击下方按钮\"同意\"开始接受我们的服务。")
                }
            })
        dialog.setDimAmount(0.6f)
        dialog.setGravity(Gravity.CENTER)
        // Not cancelable, so the dialog can only be closed through agree, disagree, or
        // onPermissionsGranted dismissing it.
        dialog.setCancelable(false)
        dialog.show(supportFragmentManager)
        this.protocolDialog = dialog
    }

    private fun buildProtocolText(): SpannableStringBuilder {
        val str = "感谢您信任并使用${this.getString(R.string.app_name)}App。我们深知个人信息和隐私保护的重要性，为了更好地保护您的个人权益，在使用产品前请充分阅读并理解《用户服务协议》"
        val spannableString = SpannableStringBuilder(str)
        val clickString = "和《隐私协议》"
        val userSpannableString = SpannableStringBuilder(clickString)
        val userClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The isFastClick guard stops a rapid double tap from opening the web page twice.
                // The first link passes 1 and the second passes 2.
                if (!StateUtil.isFastClick()) {
                    WebTextUI.start(App.instance, 1)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Draws the link in the primary color with no underline, overriding the default
                // link style.
                ds.color = ContextCompat.getColor(this@WelcomeUI, R.color.s20_colorPrimary)
                ds.isUnderlineText = false
            }

        }
        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!StateUtil.isFastClick()) {
                    WebTextUI.start(App.instance, 2)
                }

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@WelcomeUI, R.color.s20_colorPrimary)
                ds.isUnderlineText = false
            }

        }
        // The span covers the first 《 through its matching 》, inclusive, in the main text.
        spannableString.setSpan(userClick,str.indexOf("《"),str.indexOf("》") + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The second span uses offsets within clickString. append copies the span into the main
        // builder at the shifted position.
        userSpannableString.setSpan(privacyClick,clickString.indexOf("《"),clickString.indexOf("》") + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.append(userSpannableString)
        return spannableString
    }

    private fun hasPhonePermissions(): Boolean {

        // Returns true when any one of the four permissions is granted, so the privacy dialog
        // appears only when all four are missing.
        return (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
    }
}
