/*
 * Read-only like flag; the private constructor keeps other code from building one.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose

data class LikeStatus private constructor(
    @Expose val isLiked: Boolean = false)
