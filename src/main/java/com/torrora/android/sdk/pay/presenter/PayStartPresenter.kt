/*
 * Asks the server which payment options apply to the current order, and stores them in the shared
 * PayInfoManager before notifying a view. getPayment reads the order and role info held by
 * PayInfoManager at call time and sends goods, role, server, amount and currency as string
 * parameters. On success it copies selected fields of "data" into PayInfoManager, then hands the
 * whole response to the view. On failure the view receives only the error message.
 */
package com.torrora.android.sdk.pay.presenter

import android.util.Log
import com.torrelia.account.ApiError
import com.torrelia.account.BasePresenter
import com.torrelia.account.HttpCallback
import com.core.account.PayInfoManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

class PayStartPresenter(v: PayView): BasePresenter<PayStartPresenter.PayView>(v) {

    private val paymentPath = "/v1/auth/jianchaLayLx"

    fun getPayment() {

        val orderInfo = PayInfoManager.getInstance().getOrderInfo()
        val roleInfo = PayInfoManager.getInstance().getRoleInfo()

        val paramsMap: HashMap<String, String> = HashMap()

        paramsMap.put("goodsId", orderInfo.goodsId)
        paramsMap.put("roleLevel", roleInfo.roleLevel)
        paramsMap.put("roleId", roleInfo.roleId)
        paramsMap.put("serverId", roleInfo.serverId)

        // The parameter map holds only strings, so the numeric amount is concatenated onto an
        // empty string.
        paramsMap["amount"] = "" + orderInfo.amount
        paramsMap["currency"] = orderInfo.suggestCurrency

        SDKHttpUtils.request(paymentPath, paramsMap, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {

                val retJson = result.optJSONObject("data")
                if (retJson != null) {

                    Log.d("GSPayStartPresenter", "payment ret $retJson")

                    // Each field is written only when present, so a value stored from an earlier
                    // response stays in PayInfoManager if a later response omits it.
                    if (retJson.has("othpy_type")) {
                        PayInfoManager.getInstance().otherPayType = retJson.optString("othpy_type")
                    }
                    if (retJson.has("firstPy")) {
                        // firstPy arrives as a JSON-encoded string, so Gson parses it a second
                        // time into a List<String>.
                        PayInfoManager.getInstance().firstPayTypes = Gson().fromJson(retJson.optString("firstPy"),
                                object : TypeToken<List<String>>() {}.type)
                    }
                    if (retJson.has("apiUrlH5")) {
                        PayInfoManager.getInstance().h5ApiUrl = retJson.optString("apiUrlH5")
                        Log.d("GSPayStartPresenter", "apiUrlH5=${PayInfoManager.getInstance().h5ApiUrl}")
                    }
                }
                // The view gets the full response even when "data" is absent.
                getView()?.showResult(result)
            }

            override fun onFailed(error: ApiError) {

                getView()?.showError(error.errorMessage())
            }
        })
    }

    interface PayView {

        fun showResult(result: JSONObject)

        fun showError(message: String)
    }
}
