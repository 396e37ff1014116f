/*
 * Builds the four pages of the main pager by position: home, categories, downloads, and uploads
 * wrapped in SecuredFragment. FragmentPagerAdapter calls getItem only when that page's fragment is
 * not already held by the FragmentManager, so a new instance is created once per page as needed.
 */
package ir.belvivia.inet.screens.main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import ir.belvivia.inet.screens.base.EmptyFragment
import ir.belvivia.inet.screens.base.SecuredFragment
import ir.belvivia.inet.screens.category.CategoriesOfficialChannelsFragment
import ir.belvivia.inet.screens.main.download.DownloadsFragment
import ir.belvivia.inet.screens.main.home.HomeFragment
import ir.belvivia.inet.screens.main.upload.UploadsFragment

class MainViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> HomeFragment()
        1 -> CategoriesOfficialChannelsFragment()
        2 -> DownloadsFragment()
        3 -> SecuredFragment.newInstance(UploadsFragment())
        else -> EmptyFragment()
    }

    override fun getCount(): Int {
        return 4
    }

}
