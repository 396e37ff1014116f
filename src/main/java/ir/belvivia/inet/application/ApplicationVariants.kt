/*
 * Exposes two fixed flags; comparing these string literals always makes only the Google Play flag
 * true.
 */
package ir.belvivia.inet.application

object ApplicationVariants {
    @JvmStatic
    val isCafeBazaarVariant = "googlePlay".equals("cafeBazaar", true)
    @JvmStatic
    val isGooglePlayVariant = "googlePlay".equals("googlePlay", true)
}
