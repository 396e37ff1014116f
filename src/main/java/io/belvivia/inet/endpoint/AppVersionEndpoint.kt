/*
 * Retrofit declaration that asks the server whether the installed build must update, sending the
 * version code, flavor, version name and application id as query parameters.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.ForceUpdateResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AppVersionEndpoint {

    @GET("app/update")
    fun checkForceUpdate( @Query("versionCode") versionCode: Int,
                        @Query("flavor") flavor: String,
                        @Query("versionName") versionName: String,
                        @Query("applicationId") applicationId: String):
            Observable<ForceUpdateResponse>

}
