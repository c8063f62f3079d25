/*
 * Reads through to SdkConfigManager on every call, so it always returns the config from the latest
 * load.
 */
package com.torrelia.account

/**
 * The product config, kept in one place by SdkConfigManager.
 */
object AppConfigHolder {
    fun getConfig() = SdkConfigManager.getProductConfig()
}
