/*
 * Tests the main screen's navigation. start() builds the activity and idles so tests see it
 * settled. The bottom navigation moves the ViewPager, and Back first returns home and only then
 * finishes. The search view swaps the pager and bottom bar for a SearchFragment until Back
 * restores them. The toolbar's upload action is gated on sign-in, while profile is not.
 */
package ir.belvivia.inet.screens.main

import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.main.search.SearchFragment
import ir.belvivia.inet.screens.main.upload.VideoBrowserActivity
import ir.belvivia.inet.screens.preference.PreferencesActivity
import ir.belvivia.inet.service.upload.UploadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTestCase() {

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Checks only VISIBLE; a view that is INVISIBLE or GONE both count as hidden.
     */
    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun bottomNavigationSwitchesPagesAndBackLeadsHome() {
        val activity = start()
        // Starting the main screen also starts UploadService.
        assertEquals(UploadService::class.java.name, shadowOf(activity.application).nextStartedService?.component?.className)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(0, pager.currentItem)
        // Each holder maps to a pager index: categories 1, downloads 2, uploads 3.
        listOf(R.id.categoriesMenuHolder to 1, R.id.downloadsMenuHolder to 2, R.id.uploadsMenuHolder to 3).forEach { (holder, page) ->
            activity.findViewById<View>(holder).performClick()
            idle()
            assertEquals(page, pager.currentItem)
        }
        // From page 3 the first Back returns to page 0 without finishing, and only the second Back
        // finishes.
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun searchViewShowsResultsUntilClosedByBack() {
        val activity = start()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        // The query field is reached by position: the search view's first child holds the EditText
        // as its second child, so a layout change there breaks this lookup.
        val searchBar = activity.findViewById<ViewGroup>(R.id.search_view).getChildAt(0) as ViewGroup
        val field = searchBar.getChildAt(1) as EditText
        field.setText("video")
        // The IME search action submits the query and adds a SearchFragment tagged
        // search_fragment.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("search_fragment") is SearchFragment)
        assertTrue(activity.visible(R.id.fragmentContainer))
        assertFalse(activity.visible(R.id.viewPager) || activity.visible(R.id.bottomNav))
        // Back removes the search fragment and shows the pager and bottom bar again instead of
        // finishing.
        activity.onBackPressed()
        assertTrue(activity.visible(R.id.viewPager) && activity.visible(R.id.bottomNav))
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("search_fragment"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun toolbarMenuOpensProfileAndUploadBehindTheLoginGate() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_upload)
        idle()
        assertEquals(activity.getString(R.string.txt_message_login_for_upload),
                activity.window.decorView.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // Profile opens PreferencesActivity even with no user.
        shadowOf(activity).clickMenuItem(R.id.action_profile)
        assertEquals(PreferencesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        signIn()
        shadowOf(activity).clickMenuItem(R.id.action_upload)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VideoBrowserActivity::class.java.name, started.intent.component?.className)
        // Once signed in, upload is started for a result with request code 3.
        assertEquals(3, started.requestCode)
    }

}
