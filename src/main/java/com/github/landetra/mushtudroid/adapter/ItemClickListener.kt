/*
 * Declares a single-method callback that receives one item of type T.
 */
package com.github.landetra.mushtudroid.adapter

interface ItemClickListener<T> {
    fun onItemClick(item: T)
}
