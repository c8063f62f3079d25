/*
 * Process-wide store for the product config, the agreement links and the email-bound flag. load
 * replaces the config and the agreement together but leaves the flag alone.
 */
package com.torrelia.account

import org.json.JSONObject

/**
 * The product config that QuickGameManager.init loads from the server.
 */
object SdkConfigManager {
    class ProductConfig(val closeBdMailVerify: Boolean = false, val trashTime: Int = 0, val showLogo: Boolean = true)

    class Config(val productConfig: ProductConfig = ProductConfig())

    /** Agreement page URLs; null where none is configured. */
    class Agreement(val agreement: String?, val privacy: String?, val thirdAgreement: String?)

    /**
     * Until load runs, the config getters answer defaults and getAgreement answers null.
     */
    private var config = Config()
    private var agreement: Agreement? = null
    private var emailBound = false

    @JvmStatic
    fun getInstance() = this

    fun getConfig() = config

    fun getProductConfig() = config.productConfig

    fun getAgreement() = agreement

    fun setEmailBound(bound: Boolean) {
        emailBound = bound
    }

    fun isEmailBound() = emailBound

    fun load(data: JSONObject) {
        // Absent keys give closeBdMailVerify false, trashTime 0 and showLogo true.
        config = Config(ProductConfig(data.optBoolean("closeBdMailVerify"), data.optInt("trashTime"), data.optBoolean("showLogo", true)))
        // optString answers "" for an absent key, and ifEmpty turns that into null.
        agreement = Agreement(data.optString("agreement").ifEmpty { null }, data.optString("privacy").ifEmpty { null },
            data.optString("thirdAgreement").ifEmpty { null })
    }
}
