/*
 * Shows the preferences screen with the current user's name and circular avatar, links to
 * monetization and the terms page, and a nested SecuredFragment that wraps the signed-in actions.
 * A broadcast receiver listens for the logout action that SecuredPartOfPreferencesFragment sends
 * and resets the header to the anonymous user. The receiver is registered when the view is created
 * and unregistered when the view is destroyed, so it lives only as long as the view it updates.
 */
package ir.belvivia.inet.screens.preference

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.landetra.mushtudroid.picasso.CircleTransform
import com.squareup.picasso.Picasso
import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.launcher.launchProfileActivity
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.screens.base.SecuredFragment
import ir.belvivia.inet.screens.monetization.MonetizationActivity
import javax.inject.Inject

class PreferencesFragment : BaseFragment() {


    /**
     * This lateinit field is filled by the inject call in onCreate, and reading it before then
     * throws.
     */
    @Inject
    lateinit var storage: Storage

    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // The filter already limits delivery to this action, and the check also copes with a
            // null intent.
            if (intent?.action == "ir.belvivia.inet.LOGEDOUT") {
                bindUnknownUserData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Filling the injected fields here comes before onViewCreated and onResume, which both
        // read storage.
        InetApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<LinearLayout>(R.id.prefrenceMonetizationItem).setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, MonetizationActivity::class.java))
            }
        }
        view.findViewById<LinearLayout>(R.id.prefrenceTermsItem).setOnClickListener {
            val uri = Uri.parse("http://www.videoportal.example/pages/rules")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // The tag lookup keeps a child fragment that was restored after recreation from being
        // added a second time.
        if (childFragmentManager.findFragmentByTag("secured_fragment") == null) {
            val securedPart = SecuredFragment.newInstance(SecuredPartOfPreferencesFragment())
            childFragmentManager.beginTransaction()
                    .add(R.id.securedFragmentContainer, securedPart, "secured_fragment")
                    .commitAllowingStateLoss()
        }


        // This is paired with the unregister in onDestroyView, so each view creation registers the
        // receiver exactly once.
        context?.registerReceiver(logoutReceiver, IntentFilter("ir.belvivia.inet.LOGEDOUT"))

        // Subscribing to user profile image click.
        view.findViewById<ImageView?>(R.id.imgUserProfile)?.setOnClickListener {
            // With no stored user there is no profile to open, so the tap does nothing.
            if (storage.getCurrentUser() != null) launchProfileActivity(activity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(logoutReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The header is re-read on every resume, so changes to the stored user show up when
        // returning to this screen.
        val user = storage.getCurrentUser()
        if (user != null) {
            view!!.findViewById<TextView>(R.id.txtUserDisplayName)?.text = user?.name
            user?.imageUrl?.let {
                Picasso.with(activity)
                        .load(it)
                        .noPlaceholder()
                        .fit()
                        .transform(CircleTransform())
                        .into(view!!.findViewById<ImageView>(R.id.imgUserProfile), null)
            }
        } else {
            bindUnknownUserData()
        }
    }

    private fun bindUnknownUserData() {
        // The fixed anonymous label and the default grey account icon are circle-cropped like a
        // real avatar, so both states share one look.
        view!!.findViewById<TextView>(R.id.txtUserDisplayName)?.text = "ناشناس"
        Picasso.with(activity)
                .load(R.drawable.ic_account_circle_grey600_48dp)
                .noPlaceholder()
                .fit()
                .transform(CircleTransform())
                .into(view!!.findViewById<ImageView>(R.id.imgUserProfile), null)
    }
}
