package com.github.landetra.mushtudroid.fragment

/**
 * Supplies the listeners a list fragment needs, each looked up by a string tag.
 */
interface ListFragmentListenersProvider {

    fun provideOtherErrorsListener(tag: String): ((String) -> Unit)?
    fun provideUnauthorizedErrorListener(tag: String): ((String) -> Unit)?
    fun provideItemClickListener(tag: String): ((Any) -> Unit)?
    fun provideDataLoadingListener(tag: String): (() -> Unit)?
    /**
     * The network error listener receives a retry callback.
     */
    fun provideNetworkErrorListener(tag: String): (((() -> Unit)) -> Unit)?


}
