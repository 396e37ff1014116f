/*
 * A user profile read by Gson, with the image key mapped to imageUrl; id stays an empty string
 * unless the response supplies one.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User : DataModel() {
    @Expose @SerializedName("aboutMe")
    var aboutMe: String? = null

    @Expose
    var contactInfo: ContactInfo? = null

    @Expose
    var name: String? = null

    @Expose @SerializedName("image")
    var imageUrl: String? = null

    @Expose
    var id: String = ""
}
