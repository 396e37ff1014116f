/*
 * Binds settlement records to rows that show the request date, the optional settlement date, the
 * amount in toman and a settled or unsettled label. Each date is a SolarCalendar year/month/day
 * followed by an HH:mm time fixed to the Asia/Tehran zone.
 */
package ir.belvivia.inet.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.github.landetra.mushtudroid.adapter.BaseAdapter

import io.belvivia.inet.model.Settlement

import ir.belvivia.inet.adapter.holder.SettlementItemHolder
import ir.belvivia.inet.widget.utilities.SolarCalendar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class UserSettlementAdapter : BaseAdapter<Settlement, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        holder.let {
            it as SettlementItemHolder
            val data = getData(i)

            // The zone is set on the formatter, so the device's own time zone does not change the
            // time shown. requestDate is read as epoch milliseconds.
            val formattedRequestTime = SimpleDateFormat("HH:mm").let {
                it.timeZone = TimeZone.getTimeZone("Asia/Tehran")
                it.format(Date(data.requestDate))
            }
            val jalaliRequestDate = SolarCalendar(Date(data.requestDate)).let {
                "${it.year}/${it.month}/${it.day} - " + formattedRequestTime
            }


            it.txtRequestDate?.text = jalaliRequestDate

            // The dash is set first so that a recycled row with no settlement date does not keep
            // the previous row's date.
            it.txtSettlementDate?.text = "-"

            data.settlementDate?.also { settlementDate ->
                val formattedSettlementTime = SimpleDateFormat("HH:mm").let {formatter ->
                    formatter.timeZone = TimeZone.getTimeZone("Asia/Tehran")
                    formatter.format(Date(settlementDate))
                }
                val jalaliSettlementDate = SolarCalendar(Date(settlementDate)).let {cal ->
                    "${cal.year}/${cal.month}/${cal.day} - "+ formattedSettlementTime
                }
                it.txtSettlementDate?.text = jalaliSettlementDate
            }

            // The amount is printed as it comes from data.value, with the toman label added after
            // it.
            it.txtSettlementPrice?.text = "${data.value} تومان"

            it.txtSettlementStatus?.text = if(data.settled) {
                "تسویه شده"
            } else {
                "تسویه نشده"
            }
        }
    }

    /**
     * Building the holder's view is left to the holder's own factory.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return SettlementItemHolder.create(parent)
    }
}
