/*
 * Shows a titled message with a single OK button; with a null listener, OK only dismisses the
 * dialog.
 */
package com.sdkcore.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object DialogHelper {
    fun showDialog(activity: Activity, title: String, message: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener).show()
    }
}
