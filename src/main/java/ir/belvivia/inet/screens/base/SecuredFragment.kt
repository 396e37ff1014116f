/*
 * Records another fragment's class name and arguments, then recreates it as a child only while
 * Storage holds a current user, showing a login button otherwise. A receiver registered for the
 * lifetime of the view reruns that check on each login or logout broadcast, adding or removing the
 * child as needed.
 */
package ir.belvivia.inet.screens.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.login.WebViewLoginActivity

import kotlinx.android.synthetic.main.fragment_secured.*

import javax.inject.Inject

/**
 * Shows the wrapped fragment while a user is stored, otherwise a sign-in prompt.
 */
class SecuredFragment : BaseFragment() {

    @Inject
    lateinit var storage: Storage

    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            showContentOrLogin()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injected here, after super, so storage is set before onViewCreated reads it.
        InetApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_secured, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnLogin.setOnClickListener {
            startActivity(Intent(activity, WebViewLoginActivity::class.java))
        }
        // Registered per view and unregistered in onDestroyView, so broadcasts reach it only while
        // loginLayout exists.
        context?.registerReceiver(loginReceiver, IntentFilter("ir.belvivia.inet.LOGEDIN").apply { addAction("ir.belvivia.inet.LOGEDOUT") })
        // Checked once now, because a login that happened while no view existed sent no update
        // here.
        showContentOrLogin()
    }

    override fun onDestroyView() {
        context?.unregisterReceiver(loginReceiver)
        super.onDestroyView()
    }

    private fun showContentOrLogin() {
        // Signed in means Storage returns a current user; nothing else is checked.
        val loggedIn = storage.getCurrentUser() != null
        loginLayout.visibility = if (loggedIn) View.GONE else View.VISIBLE
        // The tag finds a child kept across recreation, so a new one is added only when none
        // exists yet.
        val content = childFragmentManager.findFragmentByTag("secured_content")
        if (loggedIn && content == null) {
            // Rebuilt from the class name and arguments saved by newInstance; without those
            // arguments the !! throws.
            val fragment = Fragment.instantiate(context, arguments!!.getString("fragment_class"), arguments!!.getBundle("fragment_arguments"))
            // Committed now so the next check sees the child at once, and allowing state loss so a
            // broadcast after the state is saved does not throw.
            childFragmentManager.beginTransaction()
                    .add(R.id.securedContentContainer, fragment, "secured_content")
                    .commitNowAllowingStateLoss()
        } else if (!loggedIn && content != null) {
            childFragmentManager.beginTransaction().remove(content).commitNowAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Only the class and arguments of the given fragment are kept; that instance is dropped
         * and a new one is built by reflection, so its class needs a public no-argument
         * constructor.
         */
        fun newInstance(fragment: Fragment) = SecuredFragment().apply {
            arguments = Bundle().apply {
                putString("fragment_class", fragment.javaClass.name)
                putBundle("fragment_arguments", fragment.arguments)
            }
        }
    }
}
