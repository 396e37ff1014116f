/*
 * Horizontal bottom bar of four tabs (home, categories, downloads, uploads), built by inflating
 * main_bottom_navigation into itself. Each constructor runs the same setup: it sets the elevation,
 * inflates the layout, looks up the four icon views and sets this view as click handler of the
 * four holder views. A tap reaches onClick, which paints the tapped tab's icon purple and the
 * others grey. It then reports the tab's action id to the listener from
 * setOnMenuItemClickListener, but only when that id differs from currentSelectedItemId. Home
 * starts selected, and callers can return to it through onHomeMenuClicked.
 */
package ir.belvivia.inet.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import ir.belvivia.inet.R

class MainBottomNavigationView : LinearLayout, View.OnClickListener {

    /**
     * All four constructors repeat the same setup, so a change made in one has to be copied into
     * the other three.
     */
    constructor(context: Context) : super(context) {
        // View elevation exists from Lollipop on. The 8 dp are converted to pixels using the
        // screen density, so at density 2.0 the bar gets 16 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.elevation =  TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.resources.displayMetrics
            )
        }
        isClickable = true
        orientation = HORIZONTAL
        // With attachToRoot set to true, the layout's children are added to this LinearLayout and
        // the bar itself is returned, so the lookups below search its own children.
        val view = LayoutInflater.from(context).inflate(R.layout.main_bottom_navigation, this, true)
        menuItemHome = view.findViewById(R.id.action_home)
        menuItemCategories = view.findViewById(R.id.action_categories)
        menuItemDownloads = view.findViewById(R.id.action_downloads)
        menuItemUploads = view.findViewById(R.id.action_uploads)
        // Only the home icon is set here, to match the initial currentSelectedItemId; the other
        // icons keep whatever the layout gives them.
        menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_purple_24dp))
        // Click handlers go on the holder views rather than the icons, and onClick tells them
        // apart by the holder ids.
        view?.findViewById<View>(R.id.homeMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.categoriesMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.downloadsMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.uploadsMenuHolder)?.setOnClickListener(this)
    }

    /**
     * Two-argument form used when the bar is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.elevation =  TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.resources.displayMetrics
            )
        }
        isClickable = true
        orientation = HORIZONTAL
        val view = LayoutInflater.from(context).inflate(R.layout.main_bottom_navigation, this, true)
        menuItemHome = view.findViewById(R.id.action_home)
        menuItemCategories = view.findViewById(R.id.action_categories)
        menuItemDownloads = view.findViewById(R.id.action_downloads)
        menuItemUploads = view.findViewById(R.id.action_uploads)
        menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_purple_24dp))
        view?.findViewById<View>(R.id.homeMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.categoriesMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.downloadsMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.uploadsMenuHolder)?.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.elevation =  TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.resources.displayMetrics
            )
        }
        isClickable = true
        orientation = HORIZONTAL
        val view = LayoutInflater.from(context).inflate(R.layout.main_bottom_navigation, this, true)
        menuItemHome = view.findViewById(R.id.action_home)
        menuItemCategories = view.findViewById(R.id.action_categories)
        menuItemDownloads = view.findViewById(R.id.action_downloads)
        menuItemUploads = view.findViewById(R.id.action_uploads)
        menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_purple_24dp))
        view?.findViewById<View>(R.id.homeMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.categoriesMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.downloadsMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.uploadsMenuHolder)?.setOnClickListener(this)
    }

    /**
     * Calls LinearLayout's four-argument constructor, which exists from API 21; unlike the other
     * constructors it takes a non-null attrs.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.elevation =  TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.resources.displayMetrics
            )
        }
        isClickable = true
        orientation = HORIZONTAL
        val view = LayoutInflater.from(context).inflate(R.layout.main_bottom_navigation, this, true)
        menuItemHome = view.findViewById(R.id.action_home)
        menuItemCategories = view.findViewById(R.id.action_categories)
        menuItemDownloads = view.findViewById(R.id.action_downloads)
        menuItemUploads = view.findViewById(R.id.action_uploads)
        menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_purple_24dp))
        view?.findViewById<View>(R.id.homeMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.categoriesMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.downloadsMenuHolder)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.uploadsMenuHolder)?.setOnClickListener(this)
    }

    /**
     * Property initializers run after the super call but before each constructor body, so these
     * nulls never overwrite the views the constructors assign.
     */
    private var menuItemHome: ImageView? = null
    private var menuItemCategories: ImageView? = null
    private var menuItemDownloads: ImageView? = null
    private var menuItemUploads: ImageView? = null
    /**
     * Holds the icon id of the selected tab, not the holder id. A click on an unrecognised view
     * sets it to null, which makes the next tab tap always notify the listener.
     */
    private var currentSelectedItemId: Int? = R.id.action_home
    /**
     * Gets the action id of the newly selected tab; its nullable Unit result is ignored.
     */
    private var clickListener: ((Int?) -> Unit?)? = null

    /**
     * Selects home just as a tap on its holder would: all four icons are repainted, but the
     * listener is told only on a change. If home is already selected, a call repaints the icons
     * and sends nothing.
     */
    fun onHomeMenuClicked() {
        menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_purple_24dp))
        menuItemDownloads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_downloads_grey_24dp))
        menuItemCategories?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_categories_grey_24dp))
        menuItemUploads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_upload_grey_24dp))
        if (currentSelectedItemId == null || currentSelectedItemId != R.id.action_home) {
            clickListener?.invoke(R.id.action_home)
        }
        // The id is stored after the callback runs, so inside the callback currentSelectedItemId
        // still names the previous tab.
        currentSelectedItemId = R.id.action_home
    }

    /**
     * Dispatches on the holder id. Each branch repaints the icons the way onHomeMenuClicked does
     * and reports the tab's action id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.homeMenuHolder -> {
                onHomeMenuClicked()
            }
            R.id.downloadsMenuHolder -> {
                menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_grey_24dp))
                menuItemDownloads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_downloads_purple_24dp))
                menuItemCategories?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_categories_grey_24dp))
                menuItemUploads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_upload_grey_24dp))
                // Suppose categories is selected: a downloads tap invokes the listener with
                // R.id.action_downloads, and a second downloads tap only repaints.
                if (currentSelectedItemId == null || currentSelectedItemId != R.id.action_downloads) {
                    clickListener?.invoke(R.id.action_downloads)
                }
                currentSelectedItemId = R.id.action_downloads
            }
            R.id.categoriesMenuHolder -> {
                menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_grey_24dp))
                menuItemDownloads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_downloads_grey_24dp))
                menuItemCategories?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_categories_purple_24dp))
                menuItemUploads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_upload_grey_24dp))
                if (currentSelectedItemId == null || currentSelectedItemId != R.id.action_categories) {
                    clickListener?.invoke(R.id.action_categories)
                }
                currentSelectedItemId = R.id.action_categories
            }
            R.id.uploadsMenuHolder -> {
                menuItemHome?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_home_grey_24dp))
                menuItemDownloads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_downloads_grey_24dp))
                menuItemCategories?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_categories_grey_24dp))
                menuItemUploads?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_upload_purple_24dp))
                if (currentSelectedItemId == null || currentSelectedItemId != R.id.action_uploads) {
                    clickListener?.invoke(R.id.action_uploads)
                }
                currentSelectedItemId = R.id.action_uploads
            }
            else -> {
                // Clears the selection without repainting, so the next tab tap notifies even if
                // that tab already looks selected.
                currentSelectedItemId = null
            }
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept. Setting it makes no call, so the
     * current tab is not reported.
     */
    fun setOnMenuItemClickListener(clickListener: (Int?) -> Unit?) {
        this.clickListener = clickListener
    }
}
