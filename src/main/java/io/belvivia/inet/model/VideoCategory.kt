/*
 * A category with an id, a display name from display_name and an optional mobile image URL; the
 * class is open for subclassing.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class VideoCategory : DataModel() {
    @Expose
    var id: String = ""

    @Expose @SerializedName("display_name")
    var name: String = ""

    @Expose @SerializedName("mobileImageUrl")
    var imgUrl: String? = null
}
