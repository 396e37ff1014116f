/*
 * A bare support Fragment that adds nothing and shows no view.
 */
package ir.belvivia.inet.screens.base

import android.support.v4.app.Fragment

class EmptyFragment : Fragment()
