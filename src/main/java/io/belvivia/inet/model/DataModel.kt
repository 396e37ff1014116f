/*
 * Common Serializable base, letting its subclasses go through Java serialization.
 */
package io.belvivia.inet.model

import java.io.Serializable

open class DataModel : Serializable
