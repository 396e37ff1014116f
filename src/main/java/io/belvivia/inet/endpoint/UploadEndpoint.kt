/*
 * Sends one chunk of a file to an absolute upload URL. The Content-Range and Content-Disposition
 * headers are set per call, and the raw response body is returned.
 */
package io.belvivia.inet.endpoint

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface UploadEndpoint {

    @POST
    fun partialUpload(@Url url: String,
                      @Body requestBody: RequestBody,
                      @Header("Content-Disposition") contentDisposition: String,
                      @Header("Content-Range") contentRange: String):
            Observable<ResponseBody>
}
