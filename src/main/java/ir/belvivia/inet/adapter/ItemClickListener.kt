/*
 * Callback that receives the item a user clicked.
 */
package ir.belvivia.inet.adapter

interface ItemClickListener<T> {
    fun onItemClick(item: T)
}
