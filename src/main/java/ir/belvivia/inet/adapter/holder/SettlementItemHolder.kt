/*
 * View holder for one settlement row that shows request and settlement dates, price and status;
 * the constructor is private, so rows come only from create.
 */
package ir.belvivia.inet.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ir.belvivia.inet.R

class SettlementItemHolder private constructor(view: View?) : RecyclerView.ViewHolder(view) {
    val txtRequestDate = view?.findViewById<TextView>(R.id.txtRequestDate)
    val txtSettlementDate = view?.findViewById<TextView>(R.id.txtSettlementDate)
    val txtSettlementPrice = view?.findViewById<TextView>(R.id.txtSettlementPrice)
    val txtSettlementStatus = view?.findViewById<TextView>(R.id.txtSettlementStatus)

    companion object {
        // Inflates with the parent's context and layout params but does not attach, because
        // RecyclerView places the row itself.
        fun create(parent: ViewGroup) =
                SettlementItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_settlement, parent, false))
    }
}
