/*
 * Receives the Play product details from a goods query; the list may be empty.
 */
package com.torrora.android.sdk.listener

import com.android.billingclient.api.SkuDetails

interface QueryGoogleSkuListener {
    fun onResult(skuDetails: List<SkuDetails>)
}
