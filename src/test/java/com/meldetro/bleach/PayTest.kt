/*
 * Tests the pay flow against the game server. A callPay string fills PayInfoManager's order and
 * role and fetches the pay config, while a config request without a login ends the payment as
 * failed. A later config that lacks some keys keeps the earlier values for them. The goods query
 * logs the product ids, or answers an empty list when the server fails. Billing is unavailable in
 * these tests, so the full purchase ends in that failure message.
 */
package com.meldetro.bleach

import com.android.billingclient.api.SkuDetails
import com.core.account.PayInfoManager
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.impl.PayImpl
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import com.torrora.android.sdk.pay.presenter.PayStartPresenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class PayTest : SdkTest() {
    /**
     * Messages logged under the pay failure tag, in order.
     */
    private fun failures() = ShadowLog.getLogsForTag("失败消息").map { it.msg }

    @Test
    fun callPayFetchesPayConfigThenGetsPlaysUnpaidAnswer() {
        val activity = startGame().get()
        login(activity)
        // Comma-separated order and role fields; the fourth field's 99 is held as amount 0.99.
        activity.callPay("bleach.gem60,60 Gems,Gems,99,USD,Server One,1001,Ann,USD,18,12,3,s1,order-7,https://game.example/notify,n1,,")
        until { failures().isNotEmpty() }
        assertEquals(listOf("Billing service unavailable on device."), failures())
        val pay = PayInfoManager.getInstance()
        assertEquals("bleach.gem60", pay.getOrderInfo().goodsId)
        assertEquals(0.99, pay.getOrderInfo().amount, 1e-9)
        assertEquals("Ann", pay.getRoleInfo().roleName)
        // firstPayTypes and h5ApiUrl come from the same config reply.
        assertEquals("8", pay.getOrderInfo().payType)
        assertEquals(listOf("google", "h5"), pay.firstPayTypes)
        assertEquals("https://pay.example/h5", pay.h5ApiUrl)
    }

    @Test
    fun failedPayConfigEndsInPayFailed() {
        val activity = startGame().get()
        val failed = mutableListOf<String?>()
        val order = QGOrderInfo().apply { productOrderId = "order-8" }
        // Without a login the config request is refused, and the payment fails with the order id,
        // code -1 and the server's message.
        QuickGameManager.pay(activity, order, QGRoleInfo(), object : QuickGameManager.QGPaymentCallback {
            override fun onPaySuccess(orderId: String?, msg: String?, goodsType: String?, subsInfo: String?) {}
            override fun onPayFailed(orderId: String?, code: String?, msg: String?) {
                failed.addAll(listOf(orderId, code, msg))
            }
            override fun onPayCancel(orderId: String?, code: String?, msg: String?) {}
        })
        until { failed.isNotEmpty() }
        assertEquals(listOf("order-8", "-1", "Please log in"), failed)
    }

    @Test
    fun payConfigKeepsEarlierValuesWhereKeyIsMissing() {
        login(startGame().get())
        var answers = 0
        val view = object : PayStartPresenter.PayView {
            override fun showResult(result: JSONObject) {
                answers++
            }
            override fun showError(message: String) {}
        }
        // Resets the pay info to an empty order and role before asking for the config.
        PayInfoManager.getInstance().setPayInfo(QGOrderInfo(), QGRoleInfo())
        PayStartPresenter(view).getPayment()
        until { answers == 1 }
        val saved = server.data.getAsJsonObject("payConfig")
        // Serves a copy without apiUrlH5 and firstPy and with a new othpy_type; the finally block
        // restores the original for later tests.
        val changed = saved.deepCopy()
        changed.remove("apiUrlH5")
        changed.remove("firstPy")
        changed.addProperty("othpy_type", "30")
        server.data.add("payConfig", changed)
        try {
            PayStartPresenter(view).getPayment()
            until { answers == 2 }
        } finally {
            server.data.add("payConfig", saved)
        }
        // The new type is taken, while the missing keys leave the earlier h5 url and pay types in
        // place.
        assertEquals("30", PayInfoManager.getInstance().otherPayType)
        assertEquals("https://pay.example/h5", PayInfoManager.getInstance().h5ApiUrl)
        assertEquals(listOf("google", "h5"), PayInfoManager.getInstance().firstPayTypes)
    }

    @Test
    fun goodsListGoesToPlayAndErrorsAnswerEmptyList() {
        startGame()
        val results = mutableListOf<List<SkuDetails>>()
        val listener = object : QueryGoogleSkuListener {
            override fun onResult(skuDetails: List<SkuDetails>) {
                results.add(skuDetails)
            }
        }
        PayImpl.getAllGoodsIds(listener)
        until { results.size == 1 }
        // The ids sent to Play are logged under GSPayImpl and include bleach.monthcard.
        assertTrue(ShadowLog.getLogsForTag("GSPayImpl")[0].msg.contains("bleach.monthcard"))

        // With the server unreachable the listener still answers, this time with an empty list.
        SDKHttpUtils.baseUrl = "http://localhost:1"
        PayImpl.getAllGoodsIds(listener)
        until { results.size == 2 }
        assertEquals(listOf(listOf<SkuDetails>(), listOf()), results)
    }
}
