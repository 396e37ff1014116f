/*
 * Holds optional web and social links, which Gson maps from short keys such as site or facebook to
 * Kotlin names ending in Address; both Channel.socialInfo and User.contactInfo hold one.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactInfo: DataModel() {
    @Expose @SerializedName("site")
    var siteAddress: String? = null

    @Expose @SerializedName("facebook")
    var facebookAddress: String? = null

    @Expose @SerializedName("instagram")
    var instagramAddress: String? = null

    @Expose @SerializedName("telegram")
    var telegramAddress: String? = null

    @Expose @SerializedName("twitter")
    var twitterAddress: String? = null

    @Expose @SerializedName("googlePlus")
    var googlePlus: String? = null
}
