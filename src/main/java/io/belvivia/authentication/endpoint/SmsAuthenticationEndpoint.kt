/*
 * Marker interface with no members; implementers gain no methods from it.
 */
package io.belvivia.authentication.endpoint

interface SmsAuthenticationEndpoint
