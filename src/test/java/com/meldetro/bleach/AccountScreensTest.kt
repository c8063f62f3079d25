/*
 * Drives the account screens under Robolectric against the test's game server. Each test logs in,
 * opens a screen, types into fields and taps buttons, then checks toasts, dialogs, the result code
 * and what the server stored. Server replies come back from a worker thread, so any check that
 * follows a server call waits with until instead of asserting at once. Checks that follow purely
 * local validation are asserted immediately, which shows the screen rejected the input without a
 * request.
 */
package com.meldetro.bleach

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sdkcore.account.CodeFragment
import com.sdkcore.account.MainFragment
import com.torrelia.account.SdkConfigManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

class AccountScreensTest : SdkTest() {
    /**
     * Logs in on a fresh game screen and returns the server's account for the token that login
     * left in SDKHttpUtils; the !! fails the test if the server has no such token.
     */
    private fun loggedIn(): GameServer.Account {
        login(startGame().get())
        return server.tokens[SDKHttpUtils.token]!!
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps after the throttle's second has passed. */
    private fun Activity.tap(id: Int) {
        // Advancing 1100 ms rather than 1000 puts the clock strictly past the second, whenever the
        // previous tap happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        findViewById<View>(id).performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The latest message dialog, not the loading one. */
    private fun alert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !is ProgressDialog && it.isShowing }

    private fun Activity.text(id: Int) = getString(id)

    @Test
    fun floatViewFadesInAndOpensChosenScreen() {
        val game = startGame().get()
        login(game)
        // The float icon is the last view added to the game's window manager.
        val icon = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views.last() as ImageView
        assertEquals(R.drawable.qg_float_icon, shadowOf(icon.drawable).createdFromResId)
        // After one second of looper time the fade-in is over and the icon is fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, icon.alpha)

        icon.performClick()
        // Menu item 2 starts the email bind/change screen for a result; the request code is
        // checked to be 508.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(2)
        val started = shadowOf(game).nextStartedActivityForResult
        assertEquals(EmailBindChangeActivity::class.java.name, started.intent.component!!.className)
        assertEquals(508, started.requestCode)
    }

    @Test
    fun changePasswordChecksInputThenChangesOnServerAndLogsOut() {
        // Sets the stored password on the server account directly, so the old-password check has a
        // known value.
        val account = loggedIn()
        account.password = "oldpass1"
        val screen = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        // This old password is rejected locally, and the next case reuses the new password as the
        // old one; both toasts appear without waiting, so no request is made.
        screen.type(R.id.et_old_pw, "old")
        screen.type(R.id.et_new_pw, "newpass1")
        screen.tap(R.id.bt_submit)
        assertEquals(screen.text(R.string.gs_common_error_password_invalid), toast())
        screen.type(R.id.et_old_pw, "newpass1")
        screen.tap(R.id.bt_submit)
        assertEquals(screen.text(R.string.hw_changePassword_can_not_equal), toast())

        val old = screen.findViewById<EditText>(R.id.et_old_pw)
        // Each tap on the eye switches the old-password field between visible and hidden text, so
        // two taps bring it back to hidden.
        screen.tap(R.id.iv_password_eye_old)
        assertSame(HideReturnsTransformationMethod.getInstance(), old.transformationMethod)
        screen.tap(R.id.iv_password_eye_old)
        assertSame(PasswordTransformationMethod.getInstance(), old.transformationMethod)

        screen.type(R.id.et_old_pw, "wrongpw1")
        screen.tap(R.id.bt_submit)
        // A wrong old password passes the local checks and is refused by the server, whose message
        // becomes the toast, so the test waits for it.
        until { toast() == "Wrong old password" }
        screen.type(R.id.et_old_pw, "oldpass1")
        screen.tap(R.id.bt_submit)
        until { alert() != null }
        // The dialog appears only after the server has changed the password; confirming it
        // finishes the screen and logs the session out.
        assertEquals("newpass1", account.password)
        alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertTrue(printed().contains("SDKInterface.onLogout: "))
    }

    @Test
    fun bindEmailSendsCodeAndBindsWithIt() {
        val account = loggedIn()
        val controller = Robolectric.buildActivity(BindEmailActivity::class.java).setup()
        val screen = controller.get()
        // An address without a domain fails the local check, so the server never records a code
        // for it.
        screen.type(R.id.et_email, "ann@")
        screen.tap(R.id.btn_send_code)
        assertEquals(screen.text(R.string.gs_common_error_email_invalid), toast())
        assertFalse(server.codes.containsKey("ann@"))

        screen.type(R.id.et_email, "ann@example.com")
        screen.tap(R.id.btn_send_code)
        until { alert() != null }
        // After a successful send the button stays disabled and a dialog confirms the mailing.
        assertFalse(screen.findViewById<View>(R.id.btn_send_code).isEnabled)
        assertEquals(screen.text(R.string.gs_common_msg_send_code_successful), shadowOf(alert()).message)

        // A wrong code is tried first, so the server's rejection toast is seen before the real
        // code from server.codes is used.
        screen.type(R.id.et_code, "000001")
        // The account ends with secret12, so the two non-ASCII characters are dropped before the
        // password reaches the server.
        screen.type(R.id.et_password, "se中中cret12")
        screen.tap(R.id.btn_submit)
        until { toast() == "Wrong verification code" }
        screen.type(R.id.et_code, server.codes["ann@example.com"]!!.code)
        screen.tap(R.id.btn_submit)
        until { screen.isFinishing }
        assertEquals(screen.text(R.string.sdk_bind_success), toast())
        // Success shows a toast, finishes with RESULT_OK, marks the email as bound in
        // SdkConfigManager and also sets the account password.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(SdkConfigManager.isEmailBound())
        assertEquals("secret12", account.password)
    }

    @Test
    fun bindEmailErrorsAndBack() {
        loggedIn()
        // A second account already owns this address, so binding it to the logged-in account is
        // refused with the hw_accountCenter_email_band message.
        server.accounts["other"] = GameServer.Account().apply { uid = "other"; deviceId = "other"; email = "taken@example.com" }
        val screen = Robolectric.buildActivity(BindEmailActivity::class.java).setup().get()
        screen.type(R.id.et_email, "taken@example.com")
        screen.tap(R.id.btn_send_code)
        until { server.codes.containsKey("taken@example.com") }
        screen.type(R.id.et_code, server.codes["taken@example.com"]!!.code)
        screen.type(R.id.et_password, "secret12")
        screen.tap(R.id.btn_submit)
        until { alert() != null }
        assertEquals(screen.text(R.string.hw_accountCenter_email_band), shadowOf(alert()).message)

        // Port 1 refuses connections, so the next send fails at once, and the button must be
        // enabled again with its original label.
        SDKHttpUtils.baseUrl = "http://localhost:1"
        screen.tap(R.id.btn_send_code)
        until { toast() != null }
        val button = screen.findViewById<TextView>(R.id.btn_send_code)
        assertTrue(button.isEnabled)
        assertEquals(screen.text(R.string.gs_common_btn_send_code), button.text.toString())

        // Back finishes with RESULT_CANCELED.
        screen.tap(R.id.ib_back)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun bindEmailWithoutMailVerifySendsFixedCode() = withProductConfig("closeBdMailVerify", true) {
        val account = loggedIn()
        val screen = Robolectric.buildActivity(BindEmailActivity::class.java).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_code).visibility)
        screen.type(R.id.et_email, "nocode@example.com")
        screen.type(R.id.et_password, "secret12")
        screen.tap(R.id.btn_submit)
        until { screen.isFinishing }
        assertEquals("nocode@example.com", account.email)
    }

    @Test
    fun changeEmailInTwoSteps() {
        val account = loggedIn()
        // After recreate the screen must come back with no fragments on the back stack.
        val screen = Robolectric.buildActivity(EmailBindChangeActivity::class.java).setup().recreate().get()
        assertEquals(0, screen.supportFragmentManager.backStackEntryCount)
        fun step() = screen.supportFragmentManager.findFragmentById(R.id.qg_main_content)
        fun sendCode() {
            screen.type(R.id.et_email, "new@example.com")
            screen.tap(R.id.btn_send_code)
            // Waits until the code step is current and has a view, because the fragment change
            // follows the server reply.
            until { step() is CodeFragment && step()!!.view != null }
        }
        sendCode()
        // Back from the code step returns to the email step.
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(step() is MainFragment)

        sendCode()
        val mailed = server.codes["new@example.com"]!!
        // The code step gets the server's key for the mailed code as its code argument, not the
        // code itself; the user still types the code.
        assertEquals(mailed.key, step()!!.requireArguments().getString("code"))
        assertEquals("new@example.com", screen.findViewById<TextView>(R.id.tv_email).text.toString())
        screen.type(R.id.et_code, mailed.code)
        screen.tap(R.id.btn_submit)
        until { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("new@example.com", account.email)
    }
}
