/*
 * Provides a single shared click action that ignores every item it receives.
 */
package com.github.landetra.mushtudroid.fragment

object ListFragmentSetClickActionLambda : (Any) -> Unit {
    override fun invoke(data: Any) {
        //No-op click action
    }

}
