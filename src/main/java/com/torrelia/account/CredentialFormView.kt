/*
 * Drives an email, password and verification-code form found inside parentView. The constructor
 * looks up each field, icon and button by id and wires its listeners. The text watchers show or
 * hide the clear and eye icons and recheck the form after every edit. The send-code button checks
 * the email before calling the listener from setSendCodeListener. startCountdown then disables it
 * until the timer finishes or resetSendCodeButton runs. getEmail, password and getCode return the
 * typed text when InputValidator accepts it; otherwise they show a toast and return an empty
 * string. A view missing from the layout stays null, and the safe calls skip it.
 */
package com.torrelia.account

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class CredentialFormView(activity: Activity?, parentView: View) {

    private var activity: Activity? = activity
    /**
     * Toasts take their context from activityRef.get(). Once the activity has been collected this
     * returns null, and ToastHelper receives that null as it is.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference<Activity?>(activity)
    private lateinit var parentView: View
    private var emailLayout: LinearLayout? = null
    private var codeLayout: LinearLayout? = null
    private var passwordLayout: LinearLayout? = null
    private var emailInput: EditText? = null
    private var passwordInput: EditText? = null
    private var codeInput: EditText? = null
    private var emailClearIcon: ImageView? = null
    private var passwordClearIcon: ImageView? = null
    private var passwordEyeIcon: ImageView? = null
    private var submitButton: Button? = null
    private var sendCodeButton: Button? = null
    private var countDownTimer: CountDownTimer? = null
    private var submitListener: View.OnClickListener? = null
    private var sendCodeListener: View.OnClickListener? = null
    /**
     * When true, the password watcher leaves the eye icon's visibility alone. Nothing in this
     * class sets it, so the eye icon always follows the clear icon.
     */
    private var alwaysShowClear = false

    /**
     * Every lookup runs before bindListeners, because the listeners reach the views only through
     * these fields. findViewById returns null for an id the layout lacks.
     */
    init {
        this.parentView = parentView
        this.emailLayout = parentView.findViewById<LinearLayout>(R.id.ll_email)
        this.codeLayout = parentView.findViewById<LinearLayout>(R.id.ll_code)
        this.passwordLayout = parentView.findViewById<LinearLayout?>(R.id.ll_password)
        this.emailInput = parentView.findViewById<EditText?>(R.id.et_email)
        this.passwordInput = parentView.findViewById<EditText?>(R.id.et_password)
        this.codeInput = parentView.findViewById<EditText?>(R.id.et_code)
        this.emailClearIcon = parentView.findViewById<ImageView?>(R.id.iv_email_clear)
        this.passwordClearIcon = parentView.findViewById<ImageView?>(R.id.iv_password_clear)
        this.passwordEyeIcon = parentView.findViewById<ImageView?>(R.id.iv_password_eye)
        this.submitButton = parentView.findViewById<Button?>(R.id.btn_submit)
        this.sendCodeButton = parentView.findViewById<Button?>(R.id.btn_send_code)
        this.bindListeners()
    }

    /**
     * Resolves text through the resources reached by the call chain below, not through activity or
     * activityRef.
     */
    private fun getString(id: Int): String {
        return com.torrora.android.sdk.C1M.VYB().GQH().resources.getString(id)
    }

    private fun bindListeners() {
        // Each field gets the TextInputFilters filter plus a length cap: 20 characters for the
        // password, 50 for the email. LengthFilter cuts a longer paste down to the cap.
        this.passwordInput?.setFilters(
            arrayOf<InputFilter?>(
                TextInputFilters.createFilter(),
                InputFilter.LengthFilter(20)
            )
        )
        this.emailInput?.setFilters(
            arrayOf<InputFilter?>(
                TextInputFilters.createFilter(),
                InputFilter.LengthFilter(50)
            )
        )

        this.emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Comparing against the empty literal shows the clear icon for any non-empty text,
                // including text that is only spaces.
                if (("" != emailInput?.getText().toString())) {
                    emailClearIcon?.setVisibility(View.VISIBLE)
                } else {
                    emailClearIcon?.setVisibility(View.GONE)
                }
                this@CredentialFormView.isFormValid()
            }
        })

        this.emailInput?.setOnClickListener(View.OnClickListener { v: View? ->
            this@CredentialFormView.onNoopClick(
                v
            )
        })
        this.emailClearIcon?.setOnClickListener(View.OnClickListener { v: View? ->
            this@CredentialFormView.clearEmail(
                v
            )
        })

        this.passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Remove CJK ideographs from the password
                if (s.length > 0) {
                    var i = 0
                    while (i < s.length) {
                        val c: Char = s.get(i)
                        if (c >= '\u4e00' && c < '\ua000') {
                            // Editing s inside afterTextChanged fires this watcher again for the
                            // changed text before the call returns, so the length is read anew.
                            s.delete(i, i + 1)
                        } else i++
                    }
                }
                // Empty text hides both icons. Otherwise the clear icon shows, and so does the eye
                // unless alwaysShowClear is set.
                if (("" != passwordInput?.getText().toString())) {
                    if (!this@CredentialFormView.alwaysShowClear) {
                        passwordEyeIcon?.setVisibility(View.VISIBLE)
                    }
                    passwordClearIcon?.setVisibility(View.VISIBLE)
                } else {
                    if (!this@CredentialFormView.alwaysShowClear) {
                        passwordEyeIcon?.setVisibility(View.GONE)
                    }
                    passwordClearIcon?.setVisibility(View.GONE)
                }
                this@CredentialFormView.isFormValid()
            }
        })

        this.passwordEyeIcon?.setOnClickListener(View.OnClickListener { v: View? ->
            this@CredentialFormView.togglePasswordVisibility(
                v
            )
        })
        this.passwordClearIcon?.setOnClickListener(View.OnClickListener { v: View? ->
            this@CredentialFormView.clearPassword(
                v
            )
        })

        this.codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                this@CredentialFormView.isFormValid()
            }
        })

        this.submitButton?.setOnClickListener(View.OnClickListener { v: View? ->
            this@CredentialFormView.dispatchSubmit(
                v
            )
        })
        this.sendCodeButton?.setOnClickListener(View.OnClickListener { v: View? ->
            this@CredentialFormView.onSendCodeClick(
                v
            )
        })
    }

    /**
     * A missing field counts as valid, and the code also counts as valid while codeLayout is GONE.
     * A form with no code step therefore depends only on email and password. The non-short-circuit
     * and evaluates all three checks.
     */
    private fun isFormValid(): Boolean {
        val emailValid = this.emailInput == null || InputValidator.isValidEmail(
            this.emailInput!!.getText().toString()
        )

        val passwordValid = this.passwordInput == null || InputValidator.isValidPassword(
            this.passwordInput!!.getText().toString()
        )
        val codeValid = this.codeInput == null || (this.codeLayout != null && this.codeLayout!!.getVisibility() == View.GONE) || InputValidator.isValidCode(
            this.codeInput!!.getText().toString()
        )

        return emailValid and passwordValid and codeValid
    }

    private fun onNoopClick(v: View?) {
    }

    private fun clearEmail(v: View?) {
        this.emailInput?.setText("")
    }

    /**
     * Any transformation method other than HideReturnsTransformationMethod counts as hidden,
     * including the initial password masking, so the first tap reveals the text. Each switch moves
     * the cursor to the end of the text and swaps the eye drawable to match.
     */
    private fun togglePasswordVisibility(v: View?) {
        if (this.passwordInput?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
            this.passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            this.passwordInput?.setSelection(this.passwordInput!!.getText().length)
            this.passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            this.passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            this.passwordInput?.setSelection(this.passwordInput!!.getText().length)
            this.passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun clearPassword(v: View?) {
        this.passwordInput?.setText("")
    }

    /**
     * Forwards the click without any validation. The checks happen when the listener reads
     * getEmail, password and getCode, which show a toast and return an empty string on bad input.
     */
    private fun dispatchSubmit(v: View?) {
        if (this.submitListener != null) {
            this.submitListener!!.onClick(v)
        }
    }

    /**
     * getEmail already shows a toast for a bad address, so this just returns. With no email field,
     * the listener runs without any check.
     */
    private fun onSendCodeClick(v: View?) {
        if (this.emailInput != null) {
            val email: String = getEmail()
            if (!InputValidator.isValidEmail(email)) {
                return
            }
        }
        if (this.sendCodeListener != null) {
            this.sendCodeListener!!.onClick(v)
        }
    }

    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    fun setSendCodeListener(listener: View.OnClickListener?) {
        this.sendCodeListener = listener
    }

    /**
     * For seconds = 60 the timer runs 60000 ms and ticks once a second. Integer division
     * truncates, so 59999 ms shows as "59s". onFinish restores the send-code label and re-enables
     * the button.
     */
    fun startCountdown(seconds: Int) {
        this.sendCodeButton?.isEnabled = (false)
        this.countDownTimer =
            object : CountDownTimer(seconds * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    sendCodeButton?.setText((millisUntilFinished / 1000).toString() + "s")
                }

                override fun onFinish() {
                    sendCodeButton?.setText(getString(R.string.gs_common_btn_send_code))
                    sendCodeButton?.isEnabled = (true)
                }
            }
        this.countDownTimer?.start()
    }

    /**
     * Cancelling stops any pending ticks and onFinish. The label and enabled state are then set
     * directly, so this works whether or not a countdown was running.
     */
    fun resetSendCodeButton() {
        if (this.countDownTimer != null) {
            this.countDownTimer!!.cancel()
            this.countDownTimer = null
        }
        this.sendCodeButton?.setText(getString(R.string.gs_common_btn_send_code))
        this.sendCodeButton?.isEnabled = (true)
    }

    /**
     * An empty return marks invalid input, so callers must test for it before using the value.
     */
    fun getEmail(): String {
        val email: String = this.emailInput?.getText().toString()
        if (InputValidator.isValidEmail(email)) {
            return email
        }
        ToastHelper.show(
            activityRef.get(),
            getString(R.string.gs_common_error_email_invalid)
        )
        return ""
    }

    /**
     * Follows the same contract as getEmail: the typed text if valid, otherwise a toast and an
     * empty string.
     */
    val password: String
        get() {
            val password = this.passwordInput?.getText().toString()
            if (InputValidator.isValidPassword(password)) {
                return password
            }
            ToastHelper.show(
                activityRef.get(),
                getString(R.string.gs_common_error_password_invalid)
            )
            return ""
        }

    /**
     * A valid typed code comes first, then the closeBdMailVerify switch. Only when both fail does
     * a toast appear. The empty-code message is used only when the field exists and is empty;
     * otherwise, including when there is no code field, the invalid-code message is shown.
     */
    fun getCode(): String {
        if (this.codeInput != null && InputValidator.isValidCode(
                this.codeInput!!.getText()
                    .toString()
            )
        ) {
            return codeInput?.getText().toString()
        } else if ((SdkConfigManager.getConfig().productConfig.closeBdMailVerify)) {
            // Mail verification is switched off, so a fixed code is used instead
            return "000000"
        }
        ToastHelper.show(
            activityRef.get(),
            getString(if (codeInput != null && codeInput!!.getText().toString().isEmpty()) R.string.gs_common_error_code_empty else R.string.gs_common_error_code_invalid)
        )
        return ""
    }

    /**
     * setText fires the text watchers, so the clear and eye icons hide and the form is rechecked.
     */
    fun clearAll() {
        this.passwordInput?.setText("")
        this.emailInput?.setText("")
        this.codeInput?.setText("")
    }

    /**
     * Returns the raw field, or null when the layout has no et_email.
     */
    fun getEmailInput(): EditText? {
        return this.emailInput
    }
}
