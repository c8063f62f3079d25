/*
 * Makes a span of agreement text open its web page in WebActivity when tapped, and draws it in a
 * set color without an underline. The agreement type picks which URL from SdkConfigManager's
 * agreement is loaded and which title string goes with it. The activity is held weakly so the span
 * does not keep it alive.
 */
package com.torrelia.account

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.torrora.android.sdk.GoogleBillingManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import java.lang.ref.WeakReference

class AgreementSpan : ClickableSpan {
    private var agreementType = 0
    private val activityRef: WeakReference<Activity>
    /**
     * A color resource id, not a color value; it is resolved through a Context in updateDrawState.
     */
    private var color: Int = R.color.qg_agreement_service_and_policy_color

    constructor(activity: Activity, agreementType: Int) {
        activityRef = WeakReference(activity)
        this.agreementType = agreementType
    }

    constructor(activity: Activity, agreementType: Int, color: Int) {
        activityRef = WeakReference(activity)
        this.agreementType = agreementType
        this.color = color
    }

    /**
     * Type 1 opens the service agreement, type 2 the privacy policy, and any other value the
     * third-party agreement.
     */
    override fun onClick(widget: View) {
        // The tap is ignored when no URL is configured for the type or the activity has already
        // been collected.
        if (1 == agreementType) {
            SdkConfigManager.getAgreement()?.agreement
                ?.let { activityRef.get()?.let { activity ->
                    WebActivity.start(
                        activity,
                        activity.getString(R.string.qg_agreement_service), it)
                }}

        } else if (2 == agreementType) {
            SdkConfigManager.getAgreement()?.privacy
                ?.let { privacy -> activityRef.get()?.let { activity ->
                    WebActivity.start(
                        activity,
                        activity.getString(R.string.qg_agreement_policy), privacy)
                }}
        } else {
            SdkConfigManager.getAgreement()?.thirdAgreement
                ?.let { activityRef.get()?.let { activity ->
                    WebActivity.start(
                        activity,
                        activity.getString(R.string.qg_agreement_third_service), it)
                }}
        }

    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // If no context is available, the color set by super is kept, but the underline is still
        // removed.
        GoogleBillingManager.getInstance().getContext()?.let {
            ds.color = ContextCompat.getColor(it, color)
        }
        ds.isUnderlineText = false
    }
}
