package ir.belvivia.inet.screens.base

import android.os.Bundle
import android.view.View

import com.github.landetra.mushtudroid.fragment.WorkerAwareFragment

import io.belvivia.inet.client.InetClient

import ir.belvivia.inet.application.InetApplication

import javax.inject.Inject
import javax.inject.Named

/**
 * Requires a Dagger graph that can inject this type. The lateinit field throws if it is read
 * before onCreate has run.
 */
open class BaseFragment : WorkerAwareFragment() {

    /**
     * Qualified as "inet", so it is taken from the named binding rather than any other InetClient
     * binding.
     */
    @Inject
    @field:Named("inet")
    lateinit var inetClient: InetClient

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected first, so fragments restored by super.onCreate already find the fields set
        InetApplication.graph.inject(this)
        super.onCreate(savedInstanceState)
    }

    // support-fragment 28 has no requireView()
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
}
