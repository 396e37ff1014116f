/*
 * A user comment from the server, with content and prettyDate arriving under the Kotlin names text
 * and timePretty.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Comment : DataModel() {
    @Expose @SerializedName("content")
    var text: String? = null

    @Expose @SerializedName("prettyDate")
    var timePretty: String? = null

    @Expose
    var user: User? = null

    @Expose
    private var id: String = ""
}
