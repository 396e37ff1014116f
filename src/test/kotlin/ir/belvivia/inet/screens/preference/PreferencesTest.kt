/*
 * Checks the preferences screen for signed-in user u1. Each item opens its screen or the terms
 * page. Logout clears the stored user and token, broadcasts LOGEDOUT once and switches the screen
 * to its anonymous state. A second test checks that TermsActivity loads the same terms path in its
 * WebView.
 */
package ir.belvivia.inet.screens.preference

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import ir.belvivia.inet.AccountTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.persistance.SecuredStorage
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.monetization.MonetizationActivity
import ir.belvivia.inet.screens.profile.ProfileActivity
import ir.belvivia.inet.screens.profile.UserChannelsListActivity
import ir.belvivia.inet.screens.terms.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PreferencesTest : AccountTestCase() {

    @Test
    fun preferencesOpenProfileMonetizationTermsAndChannelsAndLogoutClearsTheUserAndToken() {
        signIn("u1")
        val preferences = start(PreferencesActivity::class.java)
        fun name() = preferences.findViewById<TextView>(R.id.txtUserDisplayName).text.toString()
        // Clicks a view and returns the intent the preferences activity started in response; each
        // call consumes that intent.
        fun opened(id: Int): Intent {
            preferences.findViewById<View>(id).performClick()
            return shadowOf(preferences).nextStartedActivity
        }
        assertEquals("سارا", name())
        assertEquals(ProfileActivity::class.java.name, opened(R.id.imgUserProfile).component.className)
        assertEquals(ProfileActivity::class.java.name, opened(R.id.prefrenceProfileItem).component.className)
        assertEquals(MonetizationActivity::class.java.name, opened(R.id.prefrenceMonetizationItem).component.className)
        assertEquals(UserChannelsListActivity::class.java.name, opened(R.id.prefrenceMyChannelsItem).component.className)
        // Terms opens as an ACTION_VIEW intent on a URI, not as an activity of the app. Only its
        // path is compared, so the server address does not matter.
        opened(R.id.prefrenceTermsItem).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("/pages/rules", it.data.path)
        }

        preferences.findViewById<View>(R.id.prefrenceLogoutItem).performClick()
        idle()
        val app = RuntimeEnvironment.getApplication()
        assertNull(Storage(app).getCurrentUser())
        assertFalse(SecuredStorage(app).tokenExist())
        // Counting the broadcasts checks that logout sends LOGEDOUT exactly once.
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == "ir.belvivia.inet.LOGEDOUT" })
        // After logout the header shows the anonymous name and the login layout.
        assertEquals("ناشناس", name())
        assertEquals(View.VISIBLE, preferences.findViewById<View>(R.id.loginLayout).visibility)
    }

    @Test
    fun termsActivityShowsTheTermsPage() {
        val terms = start(TermsActivity::class.java)
        assertEquals(terms.getString(R.string.title_activity_terms), terms.title)
        val page = shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("/pages/rules", android.net.Uri.parse(page).path)
    }
}
