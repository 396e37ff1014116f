/*
 * One settlement request: the total value from the totalValue key, a request date, an optional
 * settlement date and a settled flag.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Settlement(
    @Expose @SerializedName("totalValue")
    var value: Int = 0,
    @Expose
    var requestDate: Long = 0,
    @Expose
    var settlementDate: Long? = null,
    @Expose
    var settled: Boolean = false) : DataModel()
