/*
 * Abstracts how callers obtain a service implementation for a given interface type.
 */
package io.belvivia.commons

interface HttpClient {

    fun <E> endpoint(javaClass: Class<E>): E
}
