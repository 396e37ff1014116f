/*
 * Holds the fields sent to edit a video under the same keys as Video, with description filled from
 * overview; title, description and categoryName default to empty strings, not null.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoPatch : DataModel() {
    @Expose @SerializedName("channelId")
    var channelId: String? = null

    @Expose @SerializedName("title")
    var title: String = ""

    @Expose @SerializedName("description")
    var overview: String = ""

    @Expose @SerializedName("categoryName")
    var categoryName: String = ""
}
