/*
 * Runs the main screen: a pager of four tabs switched by a bottom navigation bar, plus a search
 * overlay that temporarily replaces the pager with a SearchFragment in a separate container.
 * Bottom-nav clicks, back presses and a successful upload result all move through the load*
 * methods. Each of those first calls unloadSearchFragment, so the pager and bottom nav become
 * visible again and no search fragment is left behind. Submitting a query adds the fragment and
 * hides the pager and nav, and closing the search view removes it. onCreate also starts
 * UploadService when the activity manager does not list it as running.
 */
package ir.belvivia.inet.screens.main

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import com.github.landetra.mushtudroid.jvm.widget.NonSwipeableViewPager
import com.miguelcatalan.materialsearchview.MaterialSearchView

import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.main.search.SearchFragment
import ir.belvivia.inet.screens.main.upload.VideoBrowserActivity
import ir.belvivia.inet.screens.preference.PreferencesActivity
import ir.belvivia.inet.service.upload.UploadService
import ir.belvivia.inet.widget.MainBottomNavigationView

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private val BACK_STACK_STATE_SEARCH = "search_back_stack_state"
    private val INIT_FRAGMENT_TAG: String = "init_fragment"
    private val TAG_FRAGMENT_DOWNLOADS: String = "downloads_fragment"
    private val TAG_FRAGMENT_CATEGORIES: String = "categories_fragment"
    private val TAG_FRAGMENT_UPLOADS: String = "uploads_fragment"
    private val TAG_FRAGMENT_HOME: String = "home_fragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        InetApplication.graph.inject(this)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        supportActionBar?.setLogo(null)

        // The adapter's positions 0 to 3 are the indices that loadHome, loadCategories,
        // loadDownloads and loadUploads select, so reordering pages in MainViewPagerAdapter means
        // changing those indices too.
        viewPager.adapter = MainViewPagerAdapter(supportFragmentManager)

        // Besides selecting page 0, this resets visibility so the pager and bottom nav show and
        // the search container is hidden from the start.
        loadHome()

        bottomNav?.setOnMenuItemClickListener { menuId ->

            when (menuId) {
                R.id.action_home -> loadHome()
                R.id.action_downloads -> loadDownloads()
                R.id.action_uploads -> loadUploads()
                R.id.action_categories -> loadCategories()
            }
            // Runs after every menu click, including ids that match no branch, so a toolbar
            // collapsed while scrolling the previous tab is shown again.
            appbarlayout.setExpanded(true)
        }

        search_view.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {

                // Blank or whitespace-only queries return false and are left to the search view's
                // default handling, while non-blank ones are consumed.
                if (query.isNotBlank()) {
                    loadSearchFragment(query)
                    return true
                }
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

        })

        search_view.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {

            }

            override fun onSearchViewClosed() {
                // Closing the search view tears down the overlay and shows the pager again on
                // whatever page it was last on.
                unloadSearchFragment()
            }

        })

        search_view.setCursorDrawable(R.drawable.drawable_searchview_cursor)

        // Start the upload service unless it is already running
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for all running services, and the match is by fully qualified
        // class name.
        val isUploadServiceRunning = activityManager.getRunningServices(Integer.MAX_VALUE)
                .any { UploadService::class.java.name == it.service.className }
        if (!isUploadServiceRunning) {
            // From Android O, background start limits require a foreground-service start, after
            // which the service must call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, Intent(this, UploadService::class.java))
            } else {
                startService(Intent(this, UploadService::class.java))
            }
        }

    }

    override fun onBackPressed() {
        // Back is handled in this order: an open search closes first; any page other than home
        // returns to home through the bottom nav so its selection stays in sync; only on page 0
        // does the activity handle back itself.
        if (search_view.isSearchOpen) {
            search_view.closeSearch()
        } else {
            if (viewPager.currentItem != 0) {
                findViewById<MainBottomNavigationView>(R.id.bottomNav)?.onHomeMenuClicked()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_upload -> {
                Log.d(TAG, "onUploadActionClick()")

                // Uploading needs a logged-in user, and request code 3 is the one matched in
                // onActivityResult.
                val mCurrentUser = this.storage.getCurrentUser()
                if (mCurrentUser != null) {
                    startActivityForResult(Intent(this, VideoBrowserActivity::class.java), 3)
                } else {
                    showLoginSnackedMessage(getString(R.string.txt_message_login_for_upload))
                }
                true
            }
            R.id.action_profile -> {
                // Go to preference page
                this@MainActivity?.startActivity(Intent(this, PreferencesActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> {
                Log.d(TAG, "onActivityResult()")

                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // load the list of uploads, selecting its tab in the bottom navigation too
                        loadUploads()
                        // loadUploads only moves the pager, so clicking this view is what makes
                        // the bottom navigation show Uploads as selected.
                        findViewById<View>(R.id.uploadsMenuHolder)?.performClick()
                    }
                }

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_main, menu)

        val menuItem = menu?.findItem(R.id.action_search)
        // Binding the toolbar item lets MaterialSearchView open when the search action is tapped.
        search_view.setMenuItem(menuItem)

        return true
    }

    private fun loadHome(): Boolean {

        unloadSearchFragment()

        // Passing false skips the smooth-scroll animation, so jumping from page 0 to page 3 does
        // not visibly pass through the pages between.
        viewPager.setCurrentItem(0, false)
        return true
    }

    private fun loadCategories(): Boolean {

        unloadSearchFragment()

        viewPager.setCurrentItem(1, false)
        return true
    }

    private fun loadDownloads(): Boolean {

        unloadSearchFragment()

        viewPager.setCurrentItem(2, false)
        return true
    }

    private fun loadUploads(): Boolean {

        unloadSearchFragment()

        viewPager.setCurrentItem(3, false)
        return true
    }

    private fun loadSearchFragment(query: String) {
        Log.d(javaClass.simpleName, "query started...")

        // Removing any existing search fragment first keeps at most one fragment tagged
        // "search_fragment", so a new query replaces the old results instead of stacking them.
        unloadSearchFragment()

        val searchFragment = SearchFragment.newInstance(query)
        // commitNowAllowingStateLoss applies the change synchronously, so the visibility changes
        // below match the fragment state at once, and it does not throw if the state was already
        // saved.
        supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, searchFragment, "search_fragment")
                .commitNowAllowingStateLoss()

        findViewById<NonSwipeableViewPager>(R.id.viewPager).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fragmentContainer).visibility = View.VISIBLE
        findViewById<MainBottomNavigationView>(R.id.bottomNav).visibility = View.GONE
    }

    private fun unloadSearchFragment() {
        // Visibility is restored whether or not a search fragment exists, so the load* methods can
        // call this before any search has happened, as loadHome does from onCreate.
        findViewById<NonSwipeableViewPager>(R.id.viewPager).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fragmentContainer).visibility = View.GONE
        findViewById<MainBottomNavigationView>(R.id.bottomNav).visibility = View.VISIBLE
        supportFragmentManager.findFragmentByTag("search_fragment")?.let { fragment ->
            supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss()
        }
    }

}
