/*
 * Covers web sign-in and the screens gated behind it. answerLoginPage answers the login WebView
 * with a user, or with null for a refusal. The success test checks the stored token, the stored
 * user, the LOGEDIN broadcast and the activity result. signInOpenedBy follows a gated screen to
 * the sign-in activity it started, so the tests can check that the screen shows its content after
 * sign-in.
 */
package ir.belvivia.inet.screens.login

import android.app.Activity
import android.support.design.R as DesignR
import android.net.Uri
import android.view.View
import android.webkit.WebView
import io.belvivia.authentication.TokenManager
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.inet.client.InetClient
import ir.belvivia.inet.AccountTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.persistance.SecuredStorage
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.main.MainActivity
import ir.belvivia.inet.screens.main.upload.VideoBrowserActivity
import ir.belvivia.inet.screens.preference.PreferencesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class SignInTest : AccountTestCase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The sign-in activity is started with the same intent the gated screen sent, so any extras in
     * it reach the login screen.
     */
    private fun signInOpenedBy(activity: Activity): WebViewLoginActivity {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewLoginActivity::class.java.name, intent.component.className)
        return start(WebViewLoginActivity::class.java, intent)
    }

    /**
     * Counts every broadcast the app has sent with the given action.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.count { it.action == action }

    @Test
    fun signInWithTheLoginPagesCodeCreatesTheNewUserAndStoresIt() {
        val login = start(WebViewLoginActivity::class.java)
        val page = Uri.parse(shadowOf(login.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Both the login page and its redirect_uri must use https.
        assertEquals(listOf("https", "https"), listOf(page.scheme, Uri.parse(page.getQueryParameter("redirect_uri")).scheme))
        answerLoginPage(login, "newcomer")

        val store = SecuredStorage(app)
        assertTrue(store.tokenExist())
        val stored = Storage(app).getCurrentUser()!!
        // users/me answered 404 for the new account, so the user was created on the server
        val client = InetClient.Factory.create(address, "inet", TokenManager(AuthenticationClient.Factory.create(address), store))
        assertEquals(stored.id, client.currentUser().blockingFirst().id)
        // Exactly one LOGEDIN broadcast is expected per successful sign-in.
        assertEquals(1, broadcasts("ir.belvivia.inet.LOGEDIN"))
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(login.isFinishing)
    }

    @Test
    fun refusedSignInLeavesNobodySignedIn() {
        val login = start(WebViewLoginActivity::class.java)
        // A null answer is a refusal, after which nothing may be stored or broadcast and the login
        // screen stays open.
        answerLoginPage(login, null)

        assertFalse(SecuredStorage(app).tokenExist())
        assertNull(Storage(app).getCurrentUser())
        assertEquals(0, broadcasts("ir.belvivia.inet.LOGEDIN"))
        assertFalse(login.isFinishing)
    }

    @Test
    fun securedFragmentOpensTheSignInAndShowsItsContentAfterIt() {
        val preferences = start(PreferencesActivity::class.java)
        // Before sign-in the preferences screen shows its login layout and has no logout item.
        assertEquals(View.VISIBLE, preferences.findViewById<View>(R.id.loginLayout).visibility)
        assertNull(preferences.findViewById(R.id.prefrenceLogoutItem))

        preferences.findViewById<View>(R.id.btnLogin).performClick()
        answerLoginPage(signInOpenedBy(preferences), "u1")

        assertEquals(View.GONE, preferences.findViewById<View>(R.id.loginLayout).visibility)
        assertNotNull(preferences.findViewById(R.id.prefrenceLogoutItem))
    }

    @Test
    fun theSignInSnackbarsActionOpensTheSignInAndThenTheUploadOpens() {
        val main = start(MainActivity::class.java)
        // Without a user, the upload action only shows a sign-in snackbar, whose action opens
        // sign-in.
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_upload))
        idle()
        main.findViewById<View>(DesignR.id.snackbar_action).performClick()
        answerLoginPage(signInOpenedBy(main), "u1")

        // After sign-in the same action goes straight to the video browser.
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_upload))
        assertEquals(VideoBrowserActivity::class.java.name, shadowOf(main).nextStartedActivity.component.className)
    }
}
