/*
 * Shared holder for the order and role being paid, plus pay settings written from outside.
 * QuickGameManager.pay stores the pair through setPayInfo before it requests the pay config.
 */
package com.core.account

import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo

/**
 * The order being paid, its role, and the pay config that PayStartPresenter fetched.
 */
object PayInfoManager {
    /**
     * Both start as empty objects, so the getters never answer null.
     */
    private var orderInfo = QGOrderInfo()
    private var roleInfo = QGRoleInfo()
    var otherPayType: String? = null
    var firstPayTypes: List<String> = emptyList()
    var h5ApiUrl: String? = null

    @JvmStatic
    fun getInstance() = this

    fun getOrderInfo() = orderInfo

    fun getRoleInfo() = roleInfo

    fun setPayInfo(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
        this.orderInfo = orderInfo
        this.roleInfo = roleInfo
    }
}
