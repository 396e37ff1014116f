/*
 * Offers the actions for a signed-in user: opening the profile, listing the user's channels and
 * logging out. PreferencesFragment wraps it in a SecuredFragment. Logout clears the stored user
 * and the token, then broadcasts the logout action so PreferencesFragment resets its header.
 */
package ir.belvivia.inet.screens.preference

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import io.belvivia.authentication.TokenStore
import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.launcher.launchProfileActivity
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.screens.profile.UserChannelsListActivity
import javax.inject.Inject

class SecuredPartOfPreferencesFragment : BaseFragment() {


    @Inject
    lateinit var storage: Storage

    @Inject
    lateinit var tokenStore: TokenStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The injection must come before onViewCreated, whose logout listener uses storage and
        // tokenStore.
        InetApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_secured_part_of_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<LinearLayout>(R.id.prefrenceProfileItem)?.setOnClickListener {
            launchProfileActivity(activity)
        }
        view.findViewById<LinearLayout>(R.id.prefrenceMyChannelsItem)?.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, UserChannelsListActivity::class.java))
            }
        }
        view.findViewById<LinearLayout>(R.id.prefrenceLogoutItem)?.setOnClickListener {
            // The user and token are cleared before the broadcast, so the receiver and any later
            // onResume already see the anonymous state.
            storage.setCurrentUser(null)
            tokenStore.removeToken()
            context?.sendBroadcast(Intent("ir.belvivia.inet.LOGEDOUT"))
        }
    }
}
