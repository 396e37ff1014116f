/*
 * Supplies a page's title and creates its fragment on request.
 */
package ir.belvivia.inet.adapter

import android.support.v4.app.Fragment

interface FragmentProvider {

    fun title(): String
    fun instantiateItem(): Fragment
}
