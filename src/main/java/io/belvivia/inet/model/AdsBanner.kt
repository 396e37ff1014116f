/*
 * Banner ad data read by Gson: an image plus a navigation target.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose

class AdsBanner : DataModel() {
    @Expose
    var bannerImage: String? = null

    @Expose
    var navigateUrl: String? = null
}
