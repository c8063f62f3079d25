/*
 * A dialog fragment that keeps its message and callback in fields, which show sets and
 * onCreateDialog reads when the dialog is built.
 */
package com.sdkcore.account

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message with an OK button; OK calls the callback's onConfirm.
 */
class MessageDialog : DialogFragment() {
    private var message: String? = null
    private var callback: Callback? = null

    interface Callback {
        fun onConfirm()
    }

    /**
     * The second argument is the message, not a fragment tag.
     */
    override fun show(manager: FragmentManager, message: String?) = show(manager, message ?: "", null)

    fun show(manager: FragmentManager, message: String, callback: Callback?) {
        // Both fields are set before super.show commits the fragment, because onCreateDialog reads
        // them only after that.
        this.message = message
        this.callback = callback
        // Every instance uses the fixed tag "MessageDialog".
        super.show(manager, "MessageDialog")
    }

    /**
     * With a null callback, OK only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback?.onConfirm() }.create()

    companion object {
        fun newInstance() = MessageDialog()
    }
}
