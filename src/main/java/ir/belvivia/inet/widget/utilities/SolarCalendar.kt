package ir.belvivia.inet.widget.utilities

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The Solar Hijri (Jalali) date of a moment, taken in Iran's zone (Asia/Tehran) as the settlements
 * list shows its times, by the 33-year cycle arithmetic.
 */
class SolarCalendar(date: Date) {
    val year: Int
    val month: Int
    val day: Int

    init {
        // The fields are read in Tehran's zone, so a moment near midnight UTC falls on Iran's
        // calendar day.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran")).apply { time = date }
        val gy = calendar.get(Calendar.YEAR)
        val gm = calendar.get(Calendar.MONTH) + 1
        val gd = calendar.get(Calendar.DAY_OF_MONTH)
        val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        // The current year's leap day is counted only once February is past.
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1]
        // 12053 days make one 33-year cycle and 1461 days one four-year block.
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        // A block's first year has 366 days, numbered 0 to 365; the later years have 365 each.
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        year = jy
        // The first six months have 31 days and the rest 30, so day index 185 is 31/6 and 186 is
        // 1/7. Example: 21 March 2019 in Tehran gives 1093171 days and ends as 1398/1/1.
        month = if (days < 186) 1 + days / 31 else 7 + (days - 186) / 30
        day = if (days < 186) 1 + days % 31 else 1 + (days - 186) % 30
    }
}
