/*
 * Fetches the server's goods list and turns it into a Google Play product details query.
 * getAllGoodsIds requests the goods list endpoint with no parameters. On success it parses the
 * "data" array into GoodsInfo objects, keeps only their goodsId values and passes them with the
 * listener to GoogleBillingManager.querySkuDetails. A missing array or a failed request instead
 * gives the listener an empty list directly.
 */
package com.torrora.android.sdk.impl

import android.util.Log
import com.torrelia.account.ApiError
import com.torrelia.account.HttpCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.GoogleBillingManager
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.innerbean.GoodsInfo
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import org.json.JSONObject

object PayImpl {

    fun getAllGoodsIds(listener: QueryGoogleSkuListener?) {

        SDKHttpUtils.request("/v1/system/goodsList",
                null,
                object : HttpCallback<JSONObject> {

                    override fun onSuccess(result: JSONObject) {

                        Log.d("GSPayImpl", "onSuccess $result")

                        val jsonArray = result.optJSONArray("data")
                        if (jsonArray != null) {

                            // The TypeToken keeps the generic ArrayList<GoodsInfo> type, so Gson
                            // builds GoodsInfo elements rather than generic maps.
                            val googleGoodsIds = Gson().fromJson<ArrayList<GoodsInfo>>(jsonArray.toString(),
                                    object : TypeToken<ArrayList<GoodsInfo>>() {}.type).map {
                                it.goodsId
                            }

                            GoogleBillingManager.getInstance().querySkuDetails(googleGoodsIds, listener)
                        } else {

                            // With a null listener, both fallback paths drop the empty result
                            // silently.
                            listener?.onResult(listOf())
                        }
                    }

                    override fun onFailed(error: ApiError) {

                        listener?.onResult(listOf())
                    }
                })
    }
}
