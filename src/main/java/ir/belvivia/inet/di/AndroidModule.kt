/*
 * Supplies the Dagger singletons: the application context, storage, token persistence,
 * authentication and the inet API client. The client is built from the inet address and a
 * TokenManager. That manager combines the authentication client with a token store backed by
 * SecuredStorage. Both remote addresses come from the same system property with the same fallback.
 */
package ir.belvivia.inet.di

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

import io.belvivia.authentication.TokenManager
import io.belvivia.authentication.TokenStore
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.inet.client.InetClient

import ir.belvivia.inet.persistance.SecuredStorage
import ir.belvivia.inet.persistance.Storage

import javax.inject.Named
import javax.inject.Singleton

@Module
class AndroidModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideApplicationContext(): Context = application


    companion object {
        /**
         * The client and its token manager both carry the "inet" qualifier, so anything that
         * consumes them must ask for those named bindings.
         */
        @Provides
        @JvmStatic
        @Singleton
        @Named("inet")
        fun provideInetClient(@Named("inet") tokenProvider: TokenManager, @Named("inet-address") address: String) = InetClient.Factory.create(
                address,
                "inet",
                tokenProvider)


        @Provides
        @JvmStatic
        @Singleton
        @Named("inet")
        fun provideTokenManager(authenticationClient: AuthenticationClient, tokenStore: TokenStore): TokenManager =
                TokenManager(authenticationClient, tokenStore)

        @Provides
        @JvmStatic
        @Singleton
        fun provideAuthenticationClient(@Named("inet-auth-address") address: String): AuthenticationClient = AuthenticationClient.Factory.create(address)

        @Provides
        @JvmStatic
        @Singleton
        fun provideTokenStore(context: Context): TokenStore = SecuredStorage(context)


        @Provides
        @Singleton
        @JvmStatic
        @Named("inet-address")
        fun provideInetRemoteAddress(): String = System.getProperty("inet.remote.address", "https://api.videohub.example/")

        /**
         * Uses the same property key and default as the API address above, so these two bindings
         * always resolve to an identical string.
         */
        @Provides
        @Singleton
        @JvmStatic
        @Named("inet-auth-address")
        fun provideAuthRemoteAddress(): String = System.getProperty("inet.remote.address", "https://api.videohub.example/")

        @Provides
        @Singleton
        @JvmStatic
        fun provideStorage(context: Context) = Storage(context)

    }
}
