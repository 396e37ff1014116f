package com.github.landetra.mushtudroid.adapter

/**
 * Lets adapters pass created items, and updated or deleted items with an Int, to callbacks.
 */
interface CrudAdapter<T> {
    fun addOnCreateActionListener(listener: (T) -> Unit)
    fun addOnUpdateActionListener(listener: (T, Int) -> Unit)
    fun addOnDeleteActionListener(listener: (T, Int) -> Unit)
    fun removeCrudActionListeners()
}
