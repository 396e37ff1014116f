/*
 * Holds a single optional uri string, read or written by Gson.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose

data class ResourceUri(@Expose var uri: String? = null)
