/*
 * Shows a searchable list of video categories read from a bundled JSON asset and returns the
 * tapped one to the calling activity. onCreate loads the categories once into categoryItems, which
 * stays the full list. Search text changes push filtered subsets into the sorted adapter, and
 * closing search restores the full list. Each adapter edit goes through onEditStarted and
 * onEditFinished, which fade a progress bar and dim the list while it updates.
 */
package ir.belvivia.inet.screens.main.upload

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.miguelcatalan.materialsearchview.MaterialSearchView

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.ItemClickListener
import ir.belvivia.inet.adapter.VideoCategoryAdapter
import ir.belvivia.inet.model.VideoCategoryViewModel
import ir.belvivia.inet.screens.base.BaseActivity

import java.io.InputStreamReader

import kotlinx.android.synthetic.main.activity_video_categories.*

class VideoCategoriesActivity : BaseActivity(), SortedListAdapter.Callback, ItemClickListener<VideoCategoryViewModel> {

    // The running progress-bar fade, kept so whichever edit callback runs next can cancel it
    // before starting its own.
    private var animator: Animator? = null
    private lateinit var categoryAdapter: VideoCategoryAdapter
    // The full, unfiltered list; filtering only reads it, so closing search can restore every
    // entry.
    private val categoryItems = mutableListOf<VideoCategoryViewModel>()

    // When only the second name is null, the first name is compared against an empty string, so a
    // nameless category sorts before named ones.
    companion object {
        // Sorts categories by name; a category without a name compares as equal
        private val COMPARATOR = SortedListAdapter.ComparatorBuilder<VideoCategoryViewModel>()
                .setOrderForModel(VideoCategoryViewModel::class.java) { first, second -> first?.name?.compareTo(second?.name ?: "") ?: 0 }
                .build()
    }

    // The result goes back to the caller under the "video_category" extra with RESULT_OK, and the
    // activity closes.
    override fun onItemClick(model: VideoCategoryViewModel) {
        val intent = Intent()
        intent.putExtra("video_category", model)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_categories)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_activity_video_categories)

        // The activity is both click listener and edit callback, so taps reach onItemClick and
        // list edits reach onEditStarted and onEditFinished.
        categoryAdapter = VideoCategoryAdapter(this, COMPARATOR, this)
        categoryAdapter.addCallback(this)
        recyclerView.adapter = categoryAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        // Only fields marked with Gson's @Expose are filled from the JSON; other fields keep their
        // defaults.
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        // use closes the reader even when parsing throws; a missing asset or malformed JSON throws
        // out of onCreate.
        val loadedCategories: List<VideoCategoryViewModel> = InputStreamReader(assets.open("categories.json")).use {
            gson.fromJson(it, object : TypeToken<List<VideoCategoryViewModel>>() {}.type)
        }
        categoryItems.addAll(loadedCategories)
        categoryAdapter.edit().replaceAll(categoryItems).commit()


        search_view.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Matching is a case-sensitive substring test, so "Mus" matches "Music" but not
                // "music". Nameless categories are dropped on every text change, even for an empty
                // query.
                val filtered = categoryItems.filter { it.name != null && it.name?.contains(newText) == true }
                categoryAdapter.edit().replaceAll(filtered).commit()
                return true
            }
        })
        search_view.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {

            }

            override fun onSearchViewClosed() {
                // This restores nameless categories too, which filtering had removed.
                categoryAdapter.edit().replaceAll(categoryItems).commit()
            }
        })
        search_view.setCursorDrawable(R.drawable.drawable_searchview_cursor)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_video_categories, menu)
        val item = menu?.findItem(R.id.action_search)
        // The search view opens from this toolbar action, so the menu must be inflated first.
        search_view.setMenuItem(item)
        return true
    }

    override fun onEditFinished() {
        recyclerView.scrollToPosition(0)
        recyclerView.animate().alpha(1f)
        animator?.cancel()
        // The bar is hidden only if the fade-out completes, so a new edit starting mid-fade keeps
        // it visible.
        animator = ObjectAnimator.ofFloat(editProgressBar, View.ALPHA, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {

                // onAnimationEnd also fires after a cancel, so this flag separates the two cases.
                private var mCanceled = false

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    mCanceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (!mCanceled)
                        editProgressBar.visibility = View.GONE
                }
            })
        }
        animator!!.start()
    }

    override fun onEditStarted() {
        // An already visible bar keeps its current alpha, so an interrupted fade-out reverses from
        // where it stopped.
        if (editProgressBar.visibility != View.VISIBLE) {
            editProgressBar.visibility = View.VISIBLE
            editProgressBar.alpha = 0f
        }

        animator?.cancel()
        animator = ObjectAnimator
                .ofFloat(editProgressBar, View.ALPHA, 1f)
                .apply { interpolator = AccelerateDecelerateInterpolator() }
        animator!!.start()

        recyclerView.animate().alpha(0.5f)
    }
}
