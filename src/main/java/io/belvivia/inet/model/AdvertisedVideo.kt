/*
 * Holds per-video ad statistics parsed by Gson, with server keys such as noAdViewed and videoImage
 * mapped onto clearer Kotlin names.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdvertisedVideo(
        @Expose
        var videoId: String? = null,

        @Expose @SerializedName("videoImage")
        var posterPath: String? = null,

        @Expose
        var videoTitle: String? = null,

        @Expose @SerializedName("noAdViewed")
        var ads: Long = 0,

        @Expose
        var settlementPrice: Long = 0,

        @Expose @SerializedName("noAdViewedPaid")
        private var paidAds: Long = 0,

        @Expose @SerializedName("noAdViewedNotPaid")
        var unpaidAds: Long = 0): DataModel()
