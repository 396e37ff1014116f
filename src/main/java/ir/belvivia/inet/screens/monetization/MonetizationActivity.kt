/*
 * Shows four tabbed monetization pages: terms, bank account, advertised videos and settlements. A
 * FragmentPagerAdapter supplies page fragments and titles by position, the TabLayout builds its
 * tabs from the ViewPager, and the screen opens on position 2. Once the tabs exist, a font loaded
 * from assets is applied to each TextView in every tab view.
 */
package ir.belvivia.inet.screens.monetization

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import android.widget.TextView

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.base.EmptyFragment
import ir.belvivia.inet.screens.base.SecuredFragment

import kotlinx.android.synthetic.main.activity_monetization.*

class MonetizationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_monetization)
        setSupportActionBar(toolbar)
        title = resources.getString(R.string.title_activity_monetization)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewPager.adapter = MonetizationPagerAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        // Position 2 is the advertised videos page; passing false jumps there without a scroll
        // animation.
        viewPager.setCurrentItem(2, false)
        // The tabs exist only after setupWithViewPager, so the font loop has to come after it.
        val tabs = tabLayout as ViewGroup
        val font = Typeface.createFromAsset(assets, "fonts/iran_sans_fanum.ttf")

        // apply the font to the text views inside every tab
        val tabStrip = tabs.getChildAt(0) as ViewGroup
        // With getCount at 4, this is 4 tab views.
        val tabsCount = tabStrip.childCount
        for (i in 0 until tabsCount) {
            // Only direct children of each tab are checked; a TextView nested deeper keeps its
            // font.
            val tab = tabStrip.getChildAt(i) as ViewGroup
            (0 until tab.childCount)
                    .map { tab.getChildAt(it) }
                    .forEach { (it as? TextView)?.setTypeface(font, Typeface.NORMAL) }
        }
    }

    // An inner class, so getString resolves through the activity.
    inner class MonetizationPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Positions 1 to 3 are wrapped in SecuredFragment, while the terms page at 0 is shown as
         * is; the else branch is not reached while getCount is 4.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    return MonetizationTermsFragment()
                }

                1 -> {
                    return SecuredFragment.newInstance(UserBankAccountFragment())
                }

                2 -> {
                    return SecuredFragment.newInstance(UserAdvertisedVideosFragment())
                }

                3 -> {
                    return SecuredFragment.newInstance(UserSettlementsFragment())
                }

                else -> return EmptyFragment()
            }
        }

        /**
         * Must match the cases in getItem and getPageTitle, and must be at least 3 for
         * setCurrentItem(2).
         */
        override fun getCount(): Int {
            return 4
        }

        /**
         * Titles must stay in step with the positions in getItem.
         */
        override fun getPageTitle(position: Int): CharSequence {
            when (position) {
                0 -> {
                    return getString(R.string.title_page_terms_and_conditions)
                }

                1 -> {
                    return getString(R.string.title_page_user_bank_account)
                }

                2 -> {
                    return getString(R.string.title_page_user_advertised_videos)
                }

                3 -> {
                    return getString((R.string.title_page_user_payments))
                }

                else -> return ""
            }
        }
    }
}
