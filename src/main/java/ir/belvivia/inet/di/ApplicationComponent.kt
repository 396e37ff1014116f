/*
 * Declares the Dagger component that builds the singleton graph from AndroidModule and injects its
 * bindings into the listed activities, fragments and the upload service. Dagger generates
 * DaggerApplicationComponent from this interface, and InetApplication builds it and keeps it in
 * its companion field. Each target gets its fields through its own inject overload. A new class
 * that needs injection must have its own overload added here, because Dagger injects members
 * according to the declared parameter type.
 */
package ir.belvivia.inet.di

import dagger.Component

import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.screens.base.SecuredFragment
import ir.belvivia.inet.screens.channel.ChannelFragment
import ir.belvivia.inet.screens.login.WebViewLoginActivity
import ir.belvivia.inet.screens.main.MainActivity
import ir.belvivia.inet.screens.main.upload.UploadDetailsFragment
import ir.belvivia.inet.screens.main.upload.UploadsFragment
import ir.belvivia.inet.screens.main.upload.UserVideosFragment
import ir.belvivia.inet.screens.play.PlayerFragment
import ir.belvivia.inet.screens.play.VideoPlayActivity
import ir.belvivia.inet.screens.preference.PreferencesFragment
import ir.belvivia.inet.screens.preference.SecuredPartOfPreferencesFragment
import ir.belvivia.inet.screens.profile.ProfileFragment
import ir.belvivia.inet.service.upload.UploadService

import javax.inject.Singleton

@Component(modules = arrayOf(AndroidModule::class))
@Singleton
interface ApplicationComponent {

    /**
     * A subclass passed to this overload gets only the fields declared by BaseActivity and its
     * supertypes injected.
     */
    fun inject(baseActivity: BaseActivity)
    fun inject(baseFragment: BaseFragment)
    fun inject(securedFragment: SecuredFragment)
    fun inject(channelFragment: ChannelFragment)
    fun inject(webViewLoginActivity: WebViewLoginActivity)
    fun inject(mainActivity: MainActivity)
    fun inject(uploadDetailsFragment: UploadDetailsFragment)
    fun inject(uploadsFragment: UploadsFragment)
    fun inject(userVideosFragment: UserVideosFragment)
    fun inject(playerFragment: PlayerFragment)
    fun inject(videoPlayActivity: VideoPlayActivity)
    fun inject(preferencesFragment: PreferencesFragment)
    fun inject(securedPartOfPreferencesFragment: SecuredPartOfPreferencesFragment)
    fun inject(profileFragment: ProfileFragment)
    fun inject(uploadService: UploadService)
}
