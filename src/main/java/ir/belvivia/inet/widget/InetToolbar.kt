/*
 * Toolbar that sets ic_back_white_24dp as its navigation icon in every constructor. The icon
 * appears whether the toolbar is built in code or inflated from XML, with or without a default
 * style attribute.
 */
package ir.belvivia.inet.widget

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet

import ir.belvivia.inet.R

class InetToolbar : Toolbar {
    constructor(context: Context) : super(context) {
        this.setNavigationIcon(R.drawable.ic_back_white_24dp)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs) {
        this.setNavigationIcon(R.drawable.ic_back_white_24dp)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,attrs, defStyleAttr) {
        this.setNavigationIcon(R.drawable.ic_back_white_24dp)

    }
}
