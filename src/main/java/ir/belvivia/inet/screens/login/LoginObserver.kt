/*
 * Contract for objects told when a user logs in or out.
 */
package ir.belvivia.inet.screens.login

interface LoginObserver {
    fun onUserLogin()

    fun onUserLogout()
}
