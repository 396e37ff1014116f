/*
 * A Dagger component that builds the app's object graph from one AndroidModule and fills the
 * @Inject fields of screens and the upload service. The Builder must receive the module before
 * build(). The constructor then wraps each module factory in DoubleCheck, so every binding is
 * created lazily, at most once per component, and shared by all users. Providers are wired in
 * dependency order and the members injectors are built over them. Each inject overload forwards
 * its target to the matching injector, and no object is constructed until an injector first asks
 * for it.
 */
package ir.belvivia.inet.di;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.belvivia.authentication.TokenManager;
import io.belvivia.authentication.TokenStore;
import io.belvivia.authentication.client.AuthenticationClient;
import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;
import ir.belvivia.inet.screens.base.BaseActivity;
import ir.belvivia.inet.screens.base.BaseActivity_MembersInjector;
import ir.belvivia.inet.screens.base.BaseFragment;
import ir.belvivia.inet.screens.base.BaseFragment_MembersInjector;
import ir.belvivia.inet.screens.base.SecuredFragment;
import ir.belvivia.inet.screens.base.SecuredFragment_MembersInjector;
import ir.belvivia.inet.screens.channel.ChannelFragment;
import ir.belvivia.inet.screens.channel.ChannelFragment_MembersInjector;
import ir.belvivia.inet.screens.launcher.LauncherActivity;
import ir.belvivia.inet.screens.launcher.LauncherActivity_MembersInjector;
import ir.belvivia.inet.screens.login.WebViewLoginActivity;
import ir.belvivia.inet.screens.login.WebViewLoginActivity_MembersInjector;
import ir.belvivia.inet.screens.main.MainActivity;
import ir.belvivia.inet.screens.main.MainActivity_MembersInjector;
import ir.belvivia.inet.screens.main.download.DownloadsFragment;
import ir.belvivia.inet.screens.main.download.DownloadsFragment_MembersInjector;
import ir.belvivia.inet.screens.main.upload.UploadDetailsActivity;
import ir.belvivia.inet.screens.main.upload.UploadDetailsActivity_MembersInjector;
import ir.belvivia.inet.screens.main.upload.UploadDetailsFragment;
import ir.belvivia.inet.screens.main.upload.UploadDetailsFragment_MembersInjector;
import ir.belvivia.inet.screens.main.upload.UploadsFragment;
import ir.belvivia.inet.screens.main.upload.UploadsFragment_MembersInjector;
import ir.belvivia.inet.screens.main.upload.UserVideosFragment;
import ir.belvivia.inet.screens.main.upload.UserVideosFragment_MembersInjector;
import ir.belvivia.inet.screens.play.PlayerFragment;
import ir.belvivia.inet.screens.play.PlayerFragment_MembersInjector;
import ir.belvivia.inet.screens.play.VideoPlayActivity;
import ir.belvivia.inet.screens.play.VideoPlayActivity_MembersInjector;
import ir.belvivia.inet.screens.preference.PreferencesFragment;
import ir.belvivia.inet.screens.preference.PreferencesFragment_MembersInjector;
import ir.belvivia.inet.screens.preference.SecuredPartOfPreferencesFragment;
import ir.belvivia.inet.screens.preference.SecuredPartOfPreferencesFragment_MembersInjector;
import ir.belvivia.inet.screens.profile.ProfileFragment;
import ir.belvivia.inet.screens.profile.ProfileFragment_MembersInjector;
import ir.belvivia.inet.service.upload.UploadService;
import ir.belvivia.inet.service.upload.UploadService_MembersInjector;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
    /**
     * Per-target injectors, each assigned in the constructor. Since the only way to get a
     * component is Builder.build(), none is null when an inject method runs.
     */
    private MembersInjector<BaseActivity> baseActivityMembersInjector;
    private MembersInjector<BaseFragment> baseFragmentMembersInjector;
    private MembersInjector<ChannelFragment> channelFragmentMembersInjector;
    private MembersInjector<DownloadsFragment> downloadsFragmentMembersInjector;
    private MembersInjector<LauncherActivity> launcherActivityMembersInjector;
    private MembersInjector<MainActivity> mainActivityMembersInjector;
    private MembersInjector<PlayerFragment> playerFragmentMembersInjector;
    /**
     * Scoped providers: each holds a DoubleCheck, so the first get() runs the factory and later
     * calls return that same object. The two String providers hold different addresses and are
     * never swapped.
     */
    private Provider<String> provideAuthRemoteAddressProvider;
    private Provider<AuthenticationClient> provideAuthenticationClientProvider;
    private Provider<Context> provideApplicationContextProvider;
    private Provider<TokenStore> provideTokenStoreProvider;
    private Provider<TokenManager> provideTokenManagerProvider;
    private Provider<String> provideInetRemoteAddressProvider;
    private Provider<InetClient> provideInetClientProvider;
    private Provider<Storage> provideStorageProvider;
    private MembersInjector<PreferencesFragment> preferencesFragmentMembersInjector;
    private MembersInjector<ProfileFragment> profileFragmentMembersInjector;
    private MembersInjector<SecuredFragment> securedFragmentMembersInjector;
    private MembersInjector<SecuredPartOfPreferencesFragment> securedPartOfPreferencesFragmentMembersInjector;
    private MembersInjector<UploadDetailsActivity> uploadDetailsActivityMembersInjector;
    private MembersInjector<UploadDetailsFragment> uploadDetailsFragmentMembersInjector;
    private MembersInjector<UploadService> uploadServiceMembersInjector;
    private MembersInjector<UploadsFragment> uploadsFragmentMembersInjector;
    private MembersInjector<UserVideosFragment> userVideosFragmentMembersInjector;
    private MembersInjector<VideoPlayActivity> videoPlayActivityMembersInjector;
    private MembersInjector<WebViewLoginActivity> webViewLoginActivityMembersInjector;

    /**
     * Collects the one required module. A component can only be made through build().
     */
    public static final class Builder {
        AndroidModule androidModule;

        /**
         * The byte argument is ignored; this constructor only gives builder() a route to the
         * private no-argument one.
         */
        Builder(byte b) {
            this();
        }

        private Builder() {
        }

        public final ApplicationComponent build() {
            // Fails fast with IllegalStateException, naming AndroidModule by its canonical name,
            // when the setter was never called, since every factory needs the module.
            if (this.androidModule == null) {
                throw new IllegalStateException(AndroidModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerApplicationComponent(this, (byte) 0);
        }

        public final Builder androidModule(AndroidModule androidModule) {
            // Null is rejected here with NullPointerException rather than at build(). A second
            // call replaces the earlier module, and the setter returns the builder for chaining.
            this.androidModule = Preconditions.checkNotNull(androidModule);
            return this;
        }
    }

    /**
     * The byte argument is ignored, as in Builder; it only lets build() reach the private
     * constructor.
     */
    DaggerApplicationComponent(Builder builder, byte b) {
        this(builder);
    }

    // Wires the module providers into scoped singletons and builds the members injectors.
    private DaggerApplicationComponent(Builder builder) {
        // The assertion is only checked with -ea. build() always passes its own builder.
        assert builder != null;
        // Order matters: each create call reads the provider fields as they stand at that moment,
        // so a dependency must be assigned earlier. For example, moving the TokenManager line
        // above the AuthenticationClient line would hand it a null provider.
        this.provideAuthRemoteAddressProvider = DoubleCheck.provider(AndroidModule_ProvideAuthRemoteAddressFactory.create(builder.androidModule));
        this.provideAuthenticationClientProvider = DoubleCheck.provider(AndroidModule_ProvideAuthenticationClientFactory.create(builder.androidModule, this.provideAuthRemoteAddressProvider));
        // One Context provider is shared by the token store, storage and PlayerFragment, so all of
        // them receive the same object.
        this.provideApplicationContextProvider = DoubleCheck.provider(AndroidModule_ProvideApplicationContextFactory.create(builder.androidModule));
        this.provideTokenStoreProvider = DoubleCheck.provider(AndroidModule_ProvideTokenStoreFactory.create(builder.androidModule, this.provideApplicationContextProvider));
        // TokenManager depends on the client and store built above. Being scoped, the same
        // instance goes to InetClient and to WebViewLoginActivity.
        this.provideTokenManagerProvider = DoubleCheck.provider(AndroidModule_ProvideTokenManagerFactory.create(builder.androidModule, this.provideAuthenticationClientProvider, this.provideTokenStoreProvider));
        this.provideInetRemoteAddressProvider = DoubleCheck.provider(AndroidModule_ProvideInetRemoteAddressFactory.create(builder.androidModule));
        // Every injector below receives this InetClient provider as its first argument.
        this.provideInetClientProvider = DoubleCheck.provider(AndroidModule_ProvideInetClientFactory.create(builder.androidModule, this.provideTokenManagerProvider, this.provideInetRemoteAddressProvider));
        this.provideStorageProvider = DoubleCheck.provider(AndroidModule_ProvideStorageFactory.create(builder.androidModule, this.provideApplicationContextProvider));
        // Injectors receive providers, not instances, so building them here constructs nothing.
        // Values are fetched only when injectMembers runs.
        this.mainActivityMembersInjector = MainActivity_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create(this.provideInetClientProvider);
        this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.uploadServiceMembersInjector = UploadService_MembersInjector.create(this.provideInetClientProvider);
        // PlayerFragment is the only target given the Context provider.
        this.playerFragmentMembersInjector = PlayerFragment_MembersInjector.create(this.provideInetClientProvider, this.provideApplicationContextProvider);
        this.launcherActivityMembersInjector = LauncherActivity_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.preferencesFragmentMembersInjector = PreferencesFragment_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.profileFragmentMembersInjector = ProfileFragment_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.channelFragmentMembersInjector = ChannelFragment_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.uploadDetailsFragmentMembersInjector = UploadDetailsFragment_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        // Downloads, user videos, the base fragment and the upload service get InetClient alone,
        // with no Storage.
        this.downloadsFragmentMembersInjector = DownloadsFragment_MembersInjector.create(this.provideInetClientProvider);
        this.videoPlayActivityMembersInjector = VideoPlayActivity_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.userVideosFragmentMembersInjector = UserVideosFragment_MembersInjector.create(this.provideInetClientProvider);
        this.uploadsFragmentMembersInjector = UploadsFragment_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.uploadDetailsActivityMembersInjector = UploadDetailsActivity_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        this.securedFragmentMembersInjector = SecuredFragment_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider);
        // Only this target also gets the TokenStore provider, and only WebViewLoginActivity below
        // gets the TokenManager provider.
        this.securedPartOfPreferencesFragmentMembersInjector = SecuredPartOfPreferencesFragment_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider, this.provideTokenStoreProvider);
        this.webViewLoginActivityMembersInjector = WebViewLoginActivity_MembersInjector.create(this.provideInetClientProvider, this.provideStorageProvider, this.provideTokenManagerProvider);
    }

    /**
     * Entry point: call builder().androidModule(module).build().
     */
    public static Builder builder() {
        return new Builder((byte) 0);
    }

    @Override
    public final void inject(MainActivity mainActivity) {
        // Worked trace: the first call pulls InetClient and Storage. InetClient builds
        // TokenManager (auth address, AuthenticationClient, Context, TokenStore) and the Inet
        // address, and Storage reuses the cached Context. A second call reuses all of these.
        this.mainActivityMembersInjector.injectMembers(mainActivity);
    }

    @Override
    public final void inject(BaseFragment baseFragment) {
        this.baseFragmentMembersInjector.injectMembers(baseFragment);
    }

    @Override
    public final void inject(BaseActivity baseActivity) {
        this.baseActivityMembersInjector.injectMembers(baseActivity);
    }

    @Override
    public final void inject(UploadService uploadService) {
        // Fields are set on the instance passed in and nothing is returned. The service gets
        // InetClient only.
        this.uploadServiceMembersInjector.injectMembers(uploadService);
    }

    @Override
    public final void inject(PlayerFragment playerFragment) {
        // Besides InetClient, this fragment receives the scoped application Context.
        this.playerFragmentMembersInjector.injectMembers(playerFragment);
    }

    @Override
    public final void inject(PreferencesFragment preferencesFragment) {
        this.preferencesFragmentMembersInjector.injectMembers(preferencesFragment);
    }

    @Override
    public final void inject(ProfileFragment profileFragment) {
        this.profileFragmentMembersInjector.injectMembers(profileFragment);
    }

    @Override
    public final void inject(ChannelFragment channelFragment) {
        this.channelFragmentMembersInjector.injectMembers(channelFragment);
    }

    @Override
    public final void inject(UploadDetailsFragment uploadDetailsFragment) {
        this.uploadDetailsFragmentMembersInjector.injectMembers(uploadDetailsFragment);
    }

    @Override
    public final void inject(VideoPlayActivity videoPlayActivity) {
        this.videoPlayActivityMembersInjector.injectMembers(videoPlayActivity);
    }

    @Override
    public final void inject(UserVideosFragment userVideosFragment) {
        this.userVideosFragmentMembersInjector.injectMembers(userVideosFragment);
    }

    @Override
    public final void inject(UploadsFragment uploadsFragment) {
        this.uploadsFragmentMembersInjector.injectMembers(uploadsFragment);
    }

    @Override
    public final void inject(SecuredFragment securedFragment) {
        // Gets InetClient and Storage. Like every injector here, it reads the scoped providers, so
        // it shares those objects with all other targets.
        this.securedFragmentMembersInjector.injectMembers(securedFragment);
    }

    @Override
    public final void inject(SecuredPartOfPreferencesFragment securedPartOfPreferencesFragment) {
        // Also hands over the TokenStore, the same instance TokenManager was built with, so a
        // change made through it is visible to TokenManager.
        this.securedPartOfPreferencesFragmentMembersInjector.injectMembers(securedPartOfPreferencesFragment);
    }

    @Override
    public final void inject(WebViewLoginActivity webViewLoginActivity) {
        // Receives the shared TokenManager, the same one held inside InetClient.
        this.webViewLoginActivityMembersInjector.injectMembers(webViewLoginActivity);
    }
}
