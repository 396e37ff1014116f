/*
 * Update-check result parsed by Gson: stable version code, download link and whether the update is
 * forced; missing keys leave 0, null and false.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ForceUpdateResponse(@Expose @SerializedName("versionCode")
                               var stableVersionCode: Int = 0,

                               @Expose @SerializedName("dlLink")
                               var downloadLink: String? = null,

                               @Expose @SerializedName("force")
                               var forceUpdate: Boolean = false)
