/*
 * Holds the token response that Gson reads, mapping snake_case keys to properties; equality,
 * hashing and toString use the same three fields.
 */
package io.belvivia.authentication.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AccessToken: Serializable {

    @Expose
    @SerializedName("refresh_token")
    var refreshToken: String? = null
        internal set

    @Expose
    @SerializedName("access_token")
    var token: String? = null
        internal set

    @Expose
    @SerializedName("expires_in")
    var expiresIn: Long = 0
        /**
         * Treated as seconds: TokenManager stores expiresIn*1000 plus a reference time, so 3600
         * becomes that time plus 3,600,000 ms.
         */
        internal set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessToken) return false

        return (token == other.token
                && refreshToken == other.refreshToken
                && expiresIn == other.expiresIn)

    }

    override fun hashCode(): Int {
        var result = if (token != null) token!!.hashCode() else 0
        result = 31 * result + if (refreshToken != null) refreshToken!!.hashCode() else 0
        // Folds the 64-bit value into an Int by xoring its high half into its low half; 3600 has a
        // zero high half and stays 3600.
        result = 31 * result + (expiresIn xor expiresIn.ushr(32)).toInt()
        return result
    }

    override fun toString(): String {
        return "AccessToken(" +
                "token=" + token +
                ", refreshToken=" + refreshToken +
                ", expiresIn=" + expiresIn +
                ")"
    }
}
