/*
 * Read-only subscription flag; the private constructor keeps other code from building one.
 */
package io.belvivia.inet.model

import com.google.gson.annotations.Expose

data class SubscriptionStatus private constructor(
    @Expose val isSubscribed: Boolean = false)
