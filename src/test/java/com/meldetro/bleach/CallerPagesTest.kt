/*
 * Hosts the SDK's standalone pages in HostActivity and checks their behaviour: the reset-password
 * countdown and submit, the destroy-account confirmation, agreement links, a paused heartbeat and
 * a window animator built without a factory. Pages are placed into a bare FrameLayout with id
 * qg_main_content through commitNow, so their views exist as soon as show returns. Listener
 * effects are checked by comparing the whole calls list.
 */
package com.meldetro.bleach

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.text.TextPaint
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torrelia.account.AgreementSpan
import com.torrelia.account.AnimationConfig
import com.torrelia.account.ApiError
import com.torrelia.account.DestroyAccountDialogFragment
import com.torrelia.account.EmailCodeSender
import com.torrelia.account.HeartBeatHelper
import com.torrelia.account.HttpCallback
import com.torrelia.account.ResetPasswordFragment
import com.torrelia.account.ResetPasswordListener
import com.torrelia.account.SdkConfigManager
import com.torrelia.account.WindowAnimator
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Plays the caller that shows the SDK's pages and hands in the listeners. */
class HostActivity : FragmentActivity(), ResetPasswordListener, DestroyAccountDialogFragment.DestroyAccountListener {
    /**
     * Listener calls in the order they arrive, each a short word followed by its arguments.
     */
    val calls = mutableListOf<String>()

    override fun onSubmitPassword(account: String, password: String, confirmPassword: String) {
        calls.add("submit $account $password $confirmPassword")
    }

    override fun onResendCode(account: String, codeType: Int) {
        calls.add("resend $account $codeType")
    }

    override fun onPageExit() {
        calls.add("exit")
    }

    override fun onConfirm() {
        calls.add("confirm")
    }

    override fun onCancel() {
        calls.add("cancel")
    }
}

class CallerPagesTest : SdkTest() {
    /**
     * A getter, so each use wraps the main looper afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun host() = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        .also { it.setContentView(FrameLayout(it).apply { id = R.id.qg_main_content }) }

    private fun HostActivity.show(page: Fragment): View {
        // commitNow runs the transaction immediately, so requireView does not throw.
        supportFragmentManager.beginTransaction().replace(R.id.qg_main_content, page).commitNow()
        return page.requireView()
    }

    @Test
    fun resetPasswordPageLocksResendAndPassesValidPasswords() {
        startGame()
        val host = host()
        val root = host.show(ResetPasswordFragment().apply { setAccountName("ann@example.com") })
        val resend = root.findViewById<TextView>(R.id.tv_code_resend)
        // One second in, resend is locked and shows text ending in s; sixty seconds later it shows
        // its normal label again.
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(resend.isClickable)
        assertTrue(resend.text.endsWith("s"))
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(host.getString(R.string.gs_common_btn_resend_code), resend.text.toString())
        // Tapping resend reports code type 4 to the host and locks the button again.
        resend.performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(resend.isClickable)

        root.findViewById<EditText>(R.id.et_password).setText("newpass1")
        // The short confirm password is rejected inside the page and never reaches the host; the
        // second submit passes newpass1 and newpass2 through as typed.
        root.findViewById<EditText>(R.id.et_confirm_password).setText("short")
        root.findViewById<View>(R.id.tv_submit).performClick()
        root.findViewById<EditText>(R.id.et_confirm_password).setText("newpass2")
        root.findViewById<View>(R.id.tv_submit).performClick()
        root.findViewById<View>(R.id.ib_exit).performClick()
        assertEquals(listOf("resend ann@example.com 4", "submit ann@example.com newpass1 newpass2", "exit"), host.calls)
        // By default the logo shows and the title is hidden; with showLogo false the two swap.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_login_logo).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_title).visibility)

        withProductConfig("showLogo", false) {
            val page = host.show(ResetPasswordFragment())
            assertEquals(View.GONE, page.findViewById<View>(R.id.iv_login_logo).visibility)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_title).visibility)
        }
    }

    @Test
    fun destroyAccountConfirmsOrAsksAgainWithTrashTime() {
        startGame()
        val host = host()
        val root = host.show(DestroyAccountDialogFragment(host))
        // No and yes report cancel and confirm straight to the host.
        root.findViewById<View>(R.id.hw_btn_destroy_account_no).performClick()
        root.findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        assertEquals(listOf("cancel", "confirm"), host.calls)

        // With trashTime set, yes first hides the page and opens a second dialog whose text
        // carries the 7; its own yes confirms and closes it.
        withProductConfig("trashTime", 7) {
            val page = host.show(DestroyAccountDialogFragment(host))
            page.findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
            assertEquals(View.GONE, page.findViewById<View>(R.id.ll_root).visibility)
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            assertEquals(host.getString(R.string.trash_time_tips, 7), dialog.findViewById<TextView>(R.id.tv_content).text.toString())
            dialog.findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
            assertFalse(dialog.isShowing)
            assertEquals(listOf("cancel", "confirm", "confirm"), host.calls)
        }
    }

    @Test
    fun agreementLinksOpenConfiguredPagesOrNothing() {
        startGame()
        val host = host()
        // Span index i + 1 picks the service, policy and third-party pages, each opened in
        // WebActivity with that page's title string and its configured url.
        val pages = listOf(R.string.qg_agreement_service to "terms", R.string.qg_agreement_policy to "privacy",
            R.string.qg_agreement_third_service to "third-party")
        pages.forEachIndexed { i, (title, page) ->
            AgreementSpan(host, i + 1).onClick(TextView(host))
            val intent = shadowOf(host).nextStartedActivity
            val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            assertEquals(host.getString(title), web.title)
            val webView = web.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as WebView
            assertEquals("https://support.example/$page", shadowOf(webView).lastLoadedUrl)
        }

        // The span draws in the agreement color without an underline.
        val paint = TextPaint()
        AgreementSpan(host, 1).updateDrawState(paint)
        assertEquals(host.getColor(R.color.qg_agreement_service_and_policy_color), paint.color)
        assertFalse(paint.isUnderlineText)

        var sent = false
        // Sends a code first, so there is a server record to compare against after the later
        // click.
        EmailCodeSender.send("again@example.com", 2, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                sent = true
            }
            override fun onFailed(error: ApiError) {}
        })
        until { sent }
        val first = server.codes["again@example.com"]
        // An empty config drops the agreement urls, so a later click starts nothing and the stored
        // code record stays the very same object.
        SdkConfigManager.load(JSONObject())
        shadowOf(host).clearNextStartedActivities()
        AgreementSpan(host, 2).onClick(TextView(host))
        // The sleep gives any request started by the click time to reach the server.
        Thread.sleep(300)
        assertSame(first, server.codes["again@example.com"])
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun pausedHeartbeatKeepsScheduleAndAnimatorNeedsFactory() {
        val game = startGame().get()
        login(game)
        val account = server.tokens[SDKHttpUtils.token]!!
        // While paused, a minute passes with no beat, yet a task stays scheduled within the coming
        // minute, and resume lets the beat fire.
        HeartBeatHelper.pause()
        looper.idleFor(Duration.ofMinutes(1))
        Thread.sleep(200)
        assertEquals(0, account.heartbeats)
        // The next scheduled task must fall between 1 ms and 60 s after the current uptime.
        assertTrue(looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() in 1..60000)
        HeartBeatHelper.resume()
        looper.idleFor(Duration.ofMinutes(1))
        until { account.heartbeats == 1 }
        HeartBeatHelper.stop()

        // AnimationConfig(null) gives the animator no factory, so both create calls return null.
        val animator = WindowAnimator(View(game), WindowManager.LayoutParams(), game.windowManager, AnimationConfig(null))
        assertNull(animator.createEnterAnimator())
        assertNull(animator.createExitAnimator())
    }
}
