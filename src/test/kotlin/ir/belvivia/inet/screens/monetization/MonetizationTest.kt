/*
 * Drives the monetization screen's pager page by page for user u1. The advertised-videos page sums
 * views and price, and its settlement button sends a request. A second screen opened afterwards
 * shows that request on the settlements page, and the bank and terms pages are read in between. A
 * separate test converts fixed UTC instants to solar dates to check that the day boundary follows
 * Tehran's clock rather than UTC.
 */
package ir.belvivia.inet.screens.monetization

import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.TextView
import io.belvivia.inet.model.AdvertisedVideo
import ir.belvivia.inet.AccountTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.widget.utilities.SolarCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.TimeZone

class MonetizationTest : AccountTestCase() {

    /** The view of the pager's page [position]; the secured pages' own content when [secured]. */
    private fun page(activity: MonetizationActivity, position: Int, secured: Boolean = true): View {
        val fragment = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position")!!
        return (if (secured) fragment.childFragmentManager.findFragmentByTag("secured_content")!! else fragment).view!!
    }

    @Test
    fun monetizationShowsTermsBankFormAdvertisedVideosAndTheRequestedSettlement() {
        signIn("u1")
        val monetization = start(MonetizationActivity::class.java)
        val videos = page(monetization, 2)
        // v1 and v2 have 120 and 40 views, none paid yet
        assertEquals(setOf("v1", "v2"), items(videos, R.id.listView).map { (it as AdvertisedVideo).videoId }.toSet())
        assertEquals("160", videos.findViewById<TextView>(R.id.txtTotalAds).text.toString())
        assertEquals("160", videos.findViewById<TextView>(R.id.txtTotalUnpaidAds).text.toString())
        // The total is computed from the server's price rather than written out, so the test holds
        // for any price; at 5 per view it would be 800.
        val total = (160 * server.pricePerView).toString()
        assertEquals(total, videos.findViewById<TextView>(R.id.txtTotalSettlementPrice).text.toString())
        videos.findViewById<View>(R.id.btnSettlementRequest).performClick()
        idle()

        val bank = page(monetization, 1).findViewById<AutoCompleteTextView>(R.id.txtBankAccName)
        assertEquals(monetization.resources.getStringArray(R.array.bank_names_array).size, bank.adapter.count)
        // Page 0 is selected first so the pager has it in place before page() looks it up by tag.
        monetization.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        idle()
        val terms = page(monetization, 0, secured = false).findViewById<WebView>(R.id.webView)
        assertEquals("/pages/rules", android.net.Uri.parse(shadowOf(terms).lastLoadedUrl).path)

        // A fresh activity is started so that the settlements page is built after the request was
        // sent.
        val settlements = page(start(MonetizationActivity::class.java), 3)
        assertEquals("1", settlements.findViewById<TextView>(R.id.txtWaitingSettlementCount).text.toString())
        assertEquals(total, settlements.findViewById<TextView>(R.id.txtWaitingSettlementPrice).text.toString())
        val row = list(settlements, R.id.listView).findViewHolderForAdapterPosition(0)!!.itemView
        // The request date is shown in the solar calendar, with a 14xx year, followed by the time
        // of day in hours and minutes.
        assertTrue(row.findViewById<TextView>(R.id.txtRequestDate).text.matches(Regex("14\\d\\d/\\d{1,2}/\\d{1,2} - \\d\\d:\\d\\d")))
        assertEquals("$total تومان", row.findViewById<TextView>(R.id.txtSettlementPrice).text.toString())
        // A dash stands in the settlement date while the request is still waiting.
        assertEquals("-", row.findViewById<TextView>(R.id.txtSettlementDate).text.toString())
    }

    @Test
    fun solarDatesAreTakenInTehranTime() {
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Formats the solar year, month and day of a UTC instant as year/month/day, with no zero
        // padding.
        fun solar(date: String) = SolarCalendar(utc.parse(date)).let { "${it.year}/${it.month}/${it.day}" }
        // 23:00 UTC on 20 March 2026 is already 21 March, Nowruz 1405, in Tehran
        assertEquals("1405/1/1", solar("2026-03-20 23:00"))
        // Noon UTC is 15:30 in Tehran on the same day, so the old year's last day remains. The
        // 3:30 offset only carries a UTC time into the next day from 20:30 UTC on.
        assertEquals("1404/12/29", solar("2026-03-20 12:00"))
        assertEquals("1404/9/21", solar("2025-12-12 12:00"))
    }
}
