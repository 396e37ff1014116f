/*
 * Hosts the preferences screen: it sets the toolbar as the action bar with a title and an up
 * arrow, then places a PreferencesFragment in the container.
 */
package ir.belvivia.inet.screens.preference

import android.os.Bundle
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.widget.InetToolbar

class PreferencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        title = getString(R.string.title_activity_preferences)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, PreferencesFragment())
                    .commitNowAllowingStateLoss()
        }
    }
}
