/*
 * Holds channel data exchanged through Gson, where each @Expose flag sets the direction.
 * Server-computed fields such as counts, URLs and subscription state are read but never written
 * back. The logo upload ids are written but never read.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Channel : DataModel() {
    @Expose(serialize = false) @SerializedName("logoUrl")
    var logoUrl: String? = null

    /**
     * Sent outward only; a value under this key in a response is ignored on read.
     */
    @Expose(deserialize = false)
    var logoShardId: Int? = null
    @Expose(deserialize = false)
    var logoUploadId: String? = null

    @Expose(serialize = false) @SerializedName("coverUrl")
    var coverUrl: String? = null

    @Expose(serialize = false)
    var bannerUrl: String? = null

    @Expose(serialize = false) @SerializedName("isSubscribed")
    var isSubscribed: Boolean = false

    @Expose(serialize = false) @SerializedName("videosCount")
    var videos: Int = 0

    @Expose @SerializedName("name")
    var name: String? = null

    @Expose
    var description: String? = null

    @Expose (serialize = false) @SerializedName("ownerId")
    var ownerId: String? = null

    @Expose(serialize = false) @SerializedName("followersCount")
    var followers: Int = 0

    @Expose
    var socialInfo: ContactInfo? = null

    @Expose
    var id: String = ""

    /**
     * Stays true whenever the response omits this key.
     */
    @Expose(serialize = false)
    var isOfficial: Boolean = true
}
