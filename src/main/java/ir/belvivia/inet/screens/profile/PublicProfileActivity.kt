package ir.belvivia.inet.screens.profile

import android.os.Bundle

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.widget.InetToolbar

/**
 * Shows a public profile for generic user
 */
class PublicProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))

        val userId = intent.getStringExtra("user_id")
        val displayName = intent.getStringExtra("user_display_name")

        // A missing extra leaves the title null.
        title = displayName

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Skips creating the fragment if one survived recreation under this tag.
        if (supportFragmentManager.findFragmentByTag("public_profile_fragment") == null) {
            val fragment = PublicProfileFragment()
            // Values are set as properties, not arguments, so they are not restored if the system
            // recreates the fragment; the else branch sets them again on the restored one.
            fragment.userId = userId
            fragment.displayName = displayName
            // Commits immediately so the fragment is attached before onCreate returns.
            supportFragmentManager.beginTransaction()
                    .add(R.id.containerProfile, fragment, "public_profile_fragment")
                    .commitNowAllowingStateLoss()
        } else (supportFragmentManager.findFragmentByTag("public_profile_fragment") as PublicProfileFragment).let {
            it.userId = userId
            it.displayName = displayName
        }
    }
}
