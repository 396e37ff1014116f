/*
 * A base fragment that asks to be kept across activity recreation by setting retainInstance in
 * onCreate, and logs each creation under its runtime class name.
 */
package com.github.landetra.mushtudroid.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log

open class RetainInstanceFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        retainInstance = true

        Log.d(this::class.java.simpleName, "onCreate()")
    }
}
