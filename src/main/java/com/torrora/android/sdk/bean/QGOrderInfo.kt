/*
 * Holds one purchase order as mutable fields, all empty or zero until the caller or the pay setup
 * fills them.
 */
package com.torrora.android.sdk.bean

class QGOrderInfo {
    var orderSubject: String = ""
    var productOrderId: String = ""
    var extrasParams: String = ""
    var goodsId: String = ""
    var amount: Double = 0.0
    var callbackURL: String = ""
    var suggestCurrency: String = ""
    var skuType: String = ""
    /** Set from the pay config's othpy_type before the purchase starts. */
    var payType: String = ""
}
