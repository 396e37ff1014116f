/*
 * Declares a query that adapters answer to say whether no page remains.
 */
package com.github.landetra.mushtudroid.adapter

interface PageableAdapter {
    fun isLastPage(): Boolean
}
