/*
 * Wraps one product id string as a read-only value.
 */
package com.torrora.android.sdk.innerbean

class GoodsInfo(val goodsId: String)
