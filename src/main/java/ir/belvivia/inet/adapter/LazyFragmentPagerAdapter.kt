/*
 * Backs a ViewPager whose fragments are created on demand. The page count, titles and fragments
 * come from the providers in the order they were passed, and getItem asks a provider again
 * whenever the pager needs a new fragment.
 */
package ir.belvivia.inet.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class LazyFragmentPagerAdapter(
        fm: FragmentManager,
        private vararg val fragmentProviders: FragmentProvider)
    : FragmentStatePagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence = fragmentProviders[position].title()

    override fun getCount(): Int = fragmentProviders.size

    override fun getItem(position: Int): Fragment = fragmentProviders[position].instantiateItem()
}
