/*
 * Robolectric tests against the loopback stub backend. One long scenario walks through update,
 * language, server settings, login, push, permissions, support, app lock and logout in a fixed
 * order, and each step relies on the state left by the one before. The other test checks Gson
 * parsing of withdraw metadata. The cached Retrofit client is reset after each test so the next
 * test rebuilds it.
 */
package com.lansavia.app

import android.app.*
import android.content.Intent
import android.view.View
import android.widget.*
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.lansavia.app.data.api.RetrofitClient
import com.lansavia.app.data.model.*
import com.lansavia.app.data.prefs.AppPrefs
import com.lansavia.app.push.LansaViaFirebaseMessagingService
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stub.StubBackend

@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    private val user = StubBackend.User("0911", "secret", "Aye", "25.00")
    /**
     * The stub offers build 8 named 1.0.7. Because the app asks with version_code 7, the stub's
     * test 8 > 7 makes an update available.
     */
    private val backend = StubBackend(listOf(user), 8, "1.0.7", byteArrayOf(1))
    private val app = RuntimeEnvironment.getApplication() as LansaViaApp
    private val prefs = app.prefs

    @After
    fun stop() = backend.stop().also { RetrofitClient.reset() }

    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun sent() = shadowOf(app).nextStartedActivity

    private fun Intent.screen() = component!!.shortClassName

    private fun Activity.click(label: String) =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }[0].performClick()

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms between tries, so about
     * three seconds in all. Return leaves waitFor itself, so fail runs only when every try is
     * used.
     */
    private fun waitFor(done: () -> Boolean) = repeat(300) {
        if (done()) return
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }.also { fail("timed out") }

    /**
     * Reads the latest toast and then clears it, so the next read sees only newer toasts.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }

    /** Starts the launcher activity; gives the screen it routes to and the update screen. */
    private fun launch(): List<Intent> {
        // Drains intents left by earlier steps, so the two intents read below belong to this
        // launch.
        while (sent() != null) continue
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Runs main-looper tasks posted up to 1.4 s ahead, so delayed work has run before the
        // intents are read.
        ShadowLooper.idleMainLooper(1400, java.util.concurrent.TimeUnit.MILLISECONDS)
        return List(2) { sent() }.also { println("Splash opened ${it.map { intent -> intent.screen() }}") }
    }

    /** Also the app's start. */
    @Test
    fun aUserSetsTheServerUpdatesLogsInUsesHomeAndUnlocks() {
        prefs.baseUrl = backend.baseUrl
        val (languages, update) = launch()
        val updating = start(update)
        waitFor { updating.findViewById<TextView>(R.id.tvNewVersionTag)!!.text == "Latest: v1.0.7 (build 8) · Installed: v1.0.6" }
        updating.click("Download update")
        val download = shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0)
        assertEquals("${backend.baseUrl}download/app-8.apk", "${shadowOf(download).uri}")
        // With latest at 7 the stub's test 7 > 7 fails, so it sends no link. The screen reports up
        // to date, and the download button then has no URL.
        backend.latest = 7
        updating.click("Check again")
        waitFor { toast() == "Your app is up to date!" }
        updating.findViewById<View>(R.id.btnDownloadUpdateNow)!!.performClick()
        assertEquals("No download link available", toast())
        backend.latest = 8
        prefs.rememberMobile = user.mobile
        start(languages).click("English")
        val login = start(sent())
        // Builds and caches a client for the live address. The logins below reach the stub only if
        // saving the server settings rebuilds that client.
        prefs.baseUrl = AppPrefs.LIVE_API_BASE
        RetrofitClient.api(prefs)
        login.click("Server settings")
        val settings = start(sent())
        val saved = listOf("127.0.0.1:1", backend.baseUrl).map {
            settings.findViewById<EditText>(R.id.etBaseUrl)!!.setText(it)
            settings.click("Save")
            toast()
        }
        assertEquals(listOf("URL must start with http:// or https://", "Saved: ${backend.baseUrl}"), saved)
        val logins = listOf("", "wrong", user.password).map {
            // The second editable field is the password; the mobile stays prefilled from
            // rememberMobile.
            login.window.decorView.touchables.filterIsInstance<EditText>()[1].setText(it)
            login.click("Log in")
            // Waits for an error toast or a stored session. A successful login shows no toast,
            // which is why the expected value is null.
            waitFor { ShadowToast.getTextOfLatestToast() != null || prefs.isLoggedIn() }
            toast()
        }
        assertEquals(listOf("Enter your mobile and password", "Wrong mobile or password", null), logins)
        // The token upload runs in MainScope after login, so the test polls for it.
        waitFor { backend.fcmTokens.keys == setOf(user.mobile) }
        Robolectric.setupService(LansaViaFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf("title" to "Paid")))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("lansavia_general Paid", posted.channelId + " " + posted.extras.getString(Notification.EXTRA_TITLE))
        val main = start(sent())
        val asked = shadowOf(main).lastRequestedPermission
        // -1 is PERMISSION_DENIED, which opens the permission-denied screen.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        start(sent()).click("Open settings")
        assertEquals("package:com.lansavia.app", sent().dataString)
        main.click("Support")
        // The fragment commit is asynchronous. Idling the looper attaches SupportFragment before
        // the next line reads the screen it started.
        ShadowLooper.idleMainLooper()
        val contact = start(sent())
        contact.click("WhatsApp")
        contact.click("Call")
        assertEquals("tel:+15555550100 https://wa.me/15555550100", "${sent().data} ${sent().data}")
        assertEquals("en 25.00 .ui.main.MainActivity", "${prefs.appLanguage} ${prefs.balanceText} ${launch()[0].screen()}")
        main.click("App lock")
        // With app lock on, the launch routes to the lock screen, and a successful prompt then
        // opens MainActivity.
        start(launch()[0])
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(start(sent())).lastRequestedPermission)
        main.click("Log out")
        assertEquals("false 0.00 0911 .ui.auth.LoginActivity", "${prefs.isLoggedIn()} ${prefs.balanceText} ${prefs.rememberMobile} ${sent().screen()}")
        assertEquals(".ui.auth.LoginActivity", launch()[0].screen())
        // Every stub reply now carries status 404, so the manual check shows the HTTP error.
        backend.status = 404
        updating.click("Check again")
        waitFor { toast() == "Check failed: HTTP 404 Not Found" }
        val started = listOf(backend.baseUrl, "https://a.org/").map { prefs.apply { baseUrl = it }.ensureLiveBaseUrl().let { prefs.baseUrl } }
        assertEquals(listOf(AppPrefs.LIVE_API_BASE, "https://a.org/"), started)
    }

    @Test
    fun withdrawMetaParsesGivenFieldsAndKeepsDefaults() {
        val meta = Gson().fromJson("""{"max_withdraw":5000,"banks":[{"id":3,"name":"KBZ"}]}""", WithdrawMeta::class.java)
        assertEquals(WithdrawMeta(maxWithdraw = 5000.0, banks = listOf(BankModel(3, "KBZ"))), meta)
    }
}
