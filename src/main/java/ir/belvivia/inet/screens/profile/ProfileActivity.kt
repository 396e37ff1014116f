/*
 * Hosts ProfileFragment under a toolbar that shows the profile title and the up arrow.
 */
package ir.belvivia.inet.screens.profile

import android.os.Bundle

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.widget.InetToolbar

class ProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        title = getString(R.string.title_activity_user_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Added only on first creation, because after recreation the fragment manager restores it,
        // and only when a user is stored; the commit runs at once and allows state loss.
        if (savedInstanceState == null && storage.getCurrentUser() != null) {
            val fragmentProfile = ProfileFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.containerProfile, fragmentProfile, null)
                    .commitNowAllowingStateLoss()
        }
    }
}
