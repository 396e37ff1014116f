/*
 * Hosts one ChannelFragment under a toolbar titled with the "channel_name" extra, and passes the
 * activity's whole extras bundle to it as arguments. The fragment is added only on a fresh start;
 * after recreation the fragment manager restores the existing one.
 */
package ir.belvivia.inet.screens.channel

import android.os.Bundle

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.widget.InetToolbar

class ChannelActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel)
        setSupportActionBar(findViewById<InetToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra("channel_name")

        // ChannelFragment reads "channel_id" from its arguments
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, ChannelFragment().apply { arguments = intent.extras }, "channel_fragment")
                    .commitNowAllowingStateLoss()
        }
    }
}
