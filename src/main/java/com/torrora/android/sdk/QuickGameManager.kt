/*
 * Central object the game calls through. init stores the product code and callback and loads the
 * server config; login and logout manage the uid, the request token and the heartbeat. pay chains
 * the pay-config request into a Google Play purchase, and showFloatView adds the account-menu
 * icon. Activity lifecycle calls drive the heartbeat and remove the icon; init must come first,
 * because login, logout and billing use what it stores.
 */
package com.torrora.android.sdk

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.adjust.sdk.Adjust
import com.core.account.PayInfoManager
import com.torrelia.account.AnimationConfig
import com.torrelia.account.ApiError
import com.torrelia.account.HeartBeatHelper
import com.torrelia.account.HttpCallback
import com.torrelia.account.SdkConfigManager
import com.torrelia.account.WindowAnimator
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.pay.presenter.PayStartPresenter
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import org.json.JSONObject
import java.util.UUID

/**
 * The SDK's entry point for the game: init, account session, role report, pay, float view, push.
 */
object QuickGameManager {
    /**
     * Set by init; login and logout notify the game only if init has run.
     */
    private var callback: SDKCallback? = null
    /**
     * Sent with guest login; it stays empty until init runs.
     */
    private var productCode = ""
    /**
     * Set by a successful login and cleared by logout; submitRoleInfo(roleInfo) reports under this
     * uid.
     */
    private var uid = ""
    private val firebaseManager = HWFirebaseManager()
    /**
     * The single tracked float icon, on whichever activity showed it last.
     */
    private var floatView: View? = null
    /** Held here because PayStartPresenter holds its view weakly. */
    private var payView: PayStartPresenter.PayView? = null

    @JvmStatic
    fun getInstance() = this

    /**
     * onCreate, onStart, onStop and onActivityResult do nothing; only resume, pause and destroy
     * act.
     */
    fun onCreate(activity: Activity) {}

    fun onStart(activity: Activity) {}

    fun onResume(activity: Activity) = HeartBeatHelper.resume()

    fun onPause(activity: Activity) = HeartBeatHelper.pause()

    fun onStop(activity: Activity) {}

    fun onDestroy(activity: Activity) {
        HeartBeatHelper.stop()
        // The icon was built with the activity as its context, so this identity check tells
        // whether the icon sits on this activity's window.
        if (floatView?.context === activity) {
            activity.windowManager.removeView(floatView)
            floatView = null
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun init(activity: Activity, productCode: String, callback: SDKCallback) {
        this.productCode = productCode
        this.callback = callback
        // The application context outlives the activity, and every billing client is built from
        // it.
        GoogleBillingManager.getInstance().setContext(activity.applicationContext)
        SDKHttpUtils.post("/v1/system/config", mapOf("productCode" to productCode), object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The config is loaded before onInitFinished, so the game can see it in the
                // callback; a reply without data loads all defaults.
                SdkConfigManager.load(result.optJSONObject("data") ?: JSONObject())
                callback.onInitFinished(true, result.optString("message"))
            }

            override fun onFailed(error: ApiError) = callback.onInitFinished(false, error.errorMessage())
        })
    }

    /**
     * Guest login with this device's id, kept in the SDK's preferences.
     */
    fun login(activity: Activity) {
        val prefs = activity.getSharedPreferences("qg_sdk", Context.MODE_PRIVATE)
        // The id is created once and stored with apply, so later logins on this install reuse it.
        val deviceId = prefs.getString("deviceId", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("deviceId", it).apply() }
        SDKHttpUtils.post("/v1/user/guestLogin", mapOf("deviceId" to deviceId, "productCode" to productCode), object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // data, uid and token are required, and getJSONObject or getString throws when one
                // is absent; the other fields fall back to false or an empty string.
                val data = result.getJSONObject("data")
                val user = QGUserData()
                user.uid = data.getString("uid")
                user.token = data.getString("token")
                user.isGuest = data.optBoolean("isGuest")
                user.openType = data.optString("openType")
                user.isNewUser = data.optBoolean("isNewUser")
                uid = user.uid
                SDKHttpUtils.token = user.token
                // Stopping first means a repeat login restarts the heartbeat for the new session.
                HeartBeatHelper.stop()
                HeartBeatHelper.start()
                // Success always carries holder code 1. A failure carries the error code instead,
                // for example -1 when the server could not be reached, together with an empty
                // user.
                callback?.onLoginFinished(user, QGUserHolder(1))
            }

            override fun onFailed(error: ApiError) {
                callback?.onLoginFinished(QGUserData(), QGUserHolder(error.code))
            }
        })
    }

    fun logout(activity: Activity) {
        // The activity is unused: the session is dropped locally, with no server request.
        uid = ""
        SDKHttpUtils.token = ""
        HeartBeatHelper.stop()
        callback?.onLogout()
    }

    /**
     * Keeps the order and role, fetches the pay config, then starts the Google Play purchase.
     */
    fun pay(activity: Activity, orderInfo: QGOrderInfo, roleInfo: QGRoleInfo, callback: QGPaymentCallback) {
        // The pair is stored before getPayment runs, so the pay flow can read it from
        // PayInfoManager.
        PayInfoManager.getInstance().setPayInfo(orderInfo, roleInfo)
        val view = object : PayStartPresenter.PayView {
            override fun showResult(result: JSONObject) {
                // A null otherPayType becomes an empty payType, and Play billing starts only after
                // the pay config succeeds.
                orderInfo.payType = PayInfoManager.getInstance().otherPayType ?: ""
                GoogleBillingManager.getInstance().pay(activity, orderInfo, callback)
            }

            // A pay-config error reaches the game as onPayFailed with code "-1" rather than one of
            // Play's codes.
            override fun showError(message: String) = callback.onPayFailed(orderInfo.productOrderId, "-1", message)
        }
        // Holding the view keeps it reachable until the presenter answers; the next pay call
        // replaces it.
        payView = view
        PayStartPresenter(view).getPayment()
    }

    fun submitRoleInfo(uid: String, roleInfo: QGRoleInfo) {
        val params = mapOf("uid" to uid, "roleId" to roleInfo.roleId, "roleName" to roleInfo.roleName, "roleLevel" to roleInfo.roleLevel,
            "serverId" to roleInfo.serverId, "serverName" to roleInfo.serverName, "vipLevel" to roleInfo.vipLevel)
        // The outcome is only logged, and the game gets no callback either way.
        SDKHttpUtils.post("/v1/user/role", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d("GSQuickGameManager", "role submitted")
            }

            override fun onFailed(error: ApiError) {
                Log.w("GSQuickGameManager", error.errorMessage())
            }
        })
    }

    /**
     * Uses the uid from the last login, which is empty before login or after logout.
     */
    fun submitRoleInfo(roleInfo: QGRoleInfo) = submitRoleInfo(uid, roleInfo)

    /**
     * The short form sends a null order id and currency with an amount of 0.0.
     */
    fun trackAdjustEvent(token: String) = Adjust.trackEvent(token, null, 0.0, null)

    fun trackAdjustEvent(token: String, orderId: String, amount: Double, currency: String) = Adjust.trackEvent(token, orderId, amount, currency)

    /**
     * The activity is ignored: every caller gets the same manager, and setFirbMsgCallback replaces
     * its single callback.
     */
    fun getFirebaseManager(activity: Activity) = firebaseManager

    fun setFirbMsgCallback(activity: Activity, callback: HWFirebaseCallback) = firebaseManager.setCallback(callback)

    /**
     * Puts the float icon on the activity's window; a tap lists the account screens.
     */
    fun showFloatView(activity: Activity) {
        // Repeat calls on the same activity keep the existing icon instead of adding another.
        if (floatView?.context === activity) return
        val view = ImageView(activity)
        view.setImageResource(R.drawable.qg_float_icon)
        view.setOnClickListener {
            // Menu positions 0 and 1 open password change and email binding, and any other
            // position opens email change, so the order of qg_float_menu must match.
            AlertDialog.Builder(activity).setItems(R.array.qg_float_menu) { _, which ->
                when (which) {
                    0 -> ChangePwdActivity.launch(activity)
                    1 -> BindEmailActivity.launch(activity)
                    else -> EmailBindChangeActivity.launch(activity)
                }
            }.show()
        }
        // A wrap-sized application window that is not focusable, so key input stays with the game,
        // with a translucent pixel format so the icon's alpha shows.
        val layoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        activity.windowManager.addView(view, layoutParams)
        // The view is added before the enter animator starts; FadeAnimations raises alpha from 0
        // to 1 over the default 300 ms.
        WindowAnimator(view, layoutParams, activity.windowManager, AnimationConfig(FadeAnimations)).createEnterAnimator()?.start()
        // The icon is tracked only once it is on screen, and onDestroy removes it.
        floatView = view
    }

    /** Fades the float view in and out. */
    private object FadeAnimations : AnimationConfig.Factory {
        override fun enter(view: View, layoutParams: WindowManager.LayoutParams, windowManager: WindowManager, options: AnimationConfig.Options) =
            ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(options.duration)

        override fun exit(view: View, layoutParams: WindowManager.LayoutParams, windowManager: WindowManager, options: AnimationConfig.Options) =
            ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(options.duration)
    }

    interface SDKCallback {
        fun onInitFinished(isSuccess: Boolean, message: String?)

        fun onLoginFinished(userData: QGUserData, userHolder: QGUserHolder)

        fun onLogout()

        fun onGooglePlaySub(goodsId: String?, orderId: String?, isAutoRenewing: Boolean, isAcknowledged: Boolean)
    }

    /**
     * onPaySuccess gets Play's order id as msg, the SKU type as goodsType and the purchase JSON as
     * subsInfo. Cancel and failure codes are Play's response codes as text, or "-1" from the pay
     * config.
     */
    interface QGPaymentCallback {
        fun onPaySuccess(orderId: String?, msg: String?, goodsType: String?, subsInfo: String?)

        fun onPayFailed(orderId: String?, code: String?, msg: String?)

        fun onPayCancel(orderId: String?, code: String?, msg: String?)
    }
}
