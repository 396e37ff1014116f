/*
 * Holds a video as returned by the server, with many JSON keys renamed, such as noLikes to
 * likesCount and description to overview. Channel and owner details arrive both as flat fields and
 * as nested Channel and User objects. The helper methods choose between the flat channel and owner
 * fields for display.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Video : DataModel() {
    @Expose @SerializedName("channelId")
    var channelId: String? = null

    @Expose @SerializedName("channelName")
    var channelName: String? = null

    @Expose @SerializedName("channelDto")
    var channel: Channel? = null

    @Expose @SerializedName("channelLogoUrl")
    var channelImgUrl: String? = null

    @Expose @SerializedName("noLikes")
    var likesCount: Long = 0

    @Expose
    var isLiked: Boolean = false

    @Expose @SerializedName("noViews")
    var viewsCount: Long = 0

    @Expose @SerializedName("userDto")
    var owner: User? = null

    @Expose @SerializedName("ownerDisplayName")
    var ownerDisplayName: String? = null

    /**
     * Private, so it is reached only through channelOrOwnerImgUrl.
     */
    @Expose @SerializedName("ownerImage")
    private var ownerImgUrl: String? = null

    @Expose @SerializedName("videoId")
    var id: String = ""

    @Expose @SerializedName("image")
    var posterPath: String? = null

    @Expose @SerializedName("description")
    var overview: String = ""

    @Expose @SerializedName("title")
    var title: String = ""

    @Expose @SerializedName("videoUrl")
    var videoUrl: String = ""

    @Expose @SerializedName("publishedDatePretty")
    var publishedTime: String? = null

    @Expose @SerializedName("duration")
    var duration: String = "00:00"

    @Expose @SerializedName("categoryName")
    var categoryName: String? = null

    @Expose
    var channelIsOfficial: Boolean = false

    @Suppress("WeakerAccess")
    @Expose
    var tags: List<String> = ArrayList()

    /**
     * Only a null channelName falls back; an empty string is returned as is.
     */
    fun channelOrOwnerName() = channelName ?: ownerDisplayName

    fun channelOrOwnerImgUrl() = channelImgUrl ?: ownerImgUrl

    /**
     * Drops any query before checking the extension, ignoring case: "a/b.GIF?w=3" becomes
     * "a/b.GIF", giving true; a null posterPath gives false.
     */
    val isAnimatedGif: Boolean
        get() = posterPath?.substringBefore('?')?.endsWith(".gif", ignoreCase = true) == true

    /**
     * Tests only channelId, not the nested channel object.
     */
    fun hasChannel(): Boolean = channelId != null
}
