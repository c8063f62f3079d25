package com.torrora.android.sdk.model

/**
 * The login's outcome: stateCode 1 is success.
 */
class QGUserHolder(val stateCode: Int)
