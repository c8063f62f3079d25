/*
 * Shows a page asking the user to confirm account deletion and reports the answer through
 * DestroyAccountListener. When the product config has a positive trashTime, yes hides this page
 * and opens a second, non-cancelable dialog that shows the trash-time tip; that dialog's buttons
 * then decide the answer. With no trash period, yes calls onConfirm at once, and no always calls
 * onCancel.
 */
package com.torrelia.account

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.GoogleBillingManager
import com.torrora.android.sdk.R

class DestroyAccountDialogFragment(private val listener: DestroyAccountListener): DialogPage() {

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account
    }

    override fun bindViews(rootView: View) {
        // Kept so the page can be hidden while the second dialog is shown.
        pageRoot = rootView.findViewById(R.id.ll_root)
        rootView.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.let {
            it.setOnClickListener {
                // With a trash period configured, ask again before confirming
                if(SdkConfigManager.getConfig().productConfig.trashTime > 0) {
                    pageRoot?.visibility = View.GONE
                    showTrashDialog(requireActivity(), SdkConfigManager.getConfig().productConfig.trashTime)
                }else {
                    listener.onConfirm()
                }
            }
        }
        rootView.findViewById<Button>(R.id.hw_btn_destroy_account_no)?.setOnClickListener {
            listener.onCancel()
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun clearViews() {}

    private var pageRoot: View? = null
    private fun showTrashDialog(context: Context, trashTime: Int) {
        // Reuses the page layout. Its content text is replaced with the tip formatted with
        // trashTime, and its yes and no buttons get listeners that dismiss this dialog before
        // calling the listener.
        val view = LayoutInflater.from(context).inflate(R.layout.qg_fragment_trash_account, null)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        tvContent?.let {
            it.text = String.format(
                GoogleBillingManager.getInstance().context.getString(R.string.trash_time_tips), trashTime)
        }
        val tvYes = view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        val tvNo = view.findViewById<Button>(R.id.hw_btn_destroy_account_no)
        val dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(view)
        // Not cancelable, and no reference to the dialog is kept, so only its two buttons can
        // close it.
        dialog.setCancelable(false)

        tvYes.setOnClickListener {
            dialog.dismiss()
            listener.onConfirm()
        }

        tvNo.setOnClickListener {
            dialog.dismiss()
            listener.onCancel()
        }
        dialog.show()
    }
    interface DestroyAccountListener {
        fun onConfirm()
        fun onCancel()
    }
}
