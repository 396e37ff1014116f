/*
 * Plays one video and shows its details, its related videos and its comments. onCreate takes the
 * video id from a download task, a video object or a "video_id" extra. It then restores the video
 * from saved state, rebuilds it from the download task when the screen is opened from downloads,
 * or fetches it with startGettingVideo; bindData fills the views from it. Like, follow, status and
 * view-event requests each run as a worker under their own id. The player fragment reports
 * screen-mode and playback changes through the listener methods, and the tab fragments get their
 * handlers from the ListFragmentListenersProvider methods.
 */
package ir.belvivia.inet.screens.play

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import com.github.landetra.mushtudroid.fragment.CrudListFragment
import com.github.landetra.mushtudroid.fragment.ListFragment
import com.github.landetra.mushtudroid.fragment.ListFragmentListenersProvider
import com.github.landetra.mushtudroid.picasso.CircleTransform
import com.github.landetra.mushtudroid.utils.hasStorageAccessPermission
import com.github.landetra.mushtudroid.utils.requestStorageAccessPermission
import com.github.landetra.mushtudroid.workers.CompletableWorker
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Comment
import io.belvivia.inet.model.LikeStatus
import io.belvivia.inet.model.SubscriptionStatus
import io.belvivia.inet.model.User
import io.belvivia.inet.model.Video
import io.reactivex.Observable

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.FragmentProvider
import ir.belvivia.inet.adapter.LazyFragmentPagerAdapter
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.downloads.DownloadManager
import ir.belvivia.inet.launcher.launchChannelActivity
import ir.belvivia.inet.launcher.launchVideoPlayActivity
import ir.belvivia.inet.model.DownloadStatus
import ir.belvivia.inet.model.PersistableDownloadTask
import ir.belvivia.inet.screens.base.BaseActivity
import ir.belvivia.inet.screens.login.LoginObserver
import ir.belvivia.inet.screens.profile.PublicProfileActivity

import kotlinx.android.synthetic.main.activity_video_play.*

import java.lang.ref.WeakReference

class VideoPlayActivity : BaseActivity(), PlayerFragment.PlayerScreenListener, PlayerFragment.PlayerControllerVisibilityListener,
        PlayerFragment.ContentMediaPlayListener, LoginObserver, ListFragmentListenersProvider {

    /**
     * Null until the video is restored, rebuilt from a download or fetched; the methods that act
     * on it return early while it is null.
     */
    var video: Video? = null
    /**
     * Set in onCreate before anything reads it.
     */
    lateinit var videoId: String

    /**
     * One id per kind of request, each passed to startWorker for that request.
     */
    val videoGetterWorkerId = WorkersContainer.getUniqueId()
    val videoLikerWorkerId = WorkersContainer.getUniqueId()
    val followerWorkerId = WorkersContainer.getUniqueId()
    val likeAndSubscriptionStatusGetterWorkerId = WorkersContainer.getUniqueId()
    val videoViewSenderWorkerId = WorkersContainer.getUniqueId()

    /**
     * Checked in onContentMediaPlayed before a view event is sent, and saved with the instance
     * state so that it survives recreation.
     */
    var playEventSent = false

    /**
     * Created in onCreate and disabled in onDestroy; both screen-mode requests enable it.
     */
    lateinit var orientationChangeListener: OrientationEventListener

    /**
     * Shared handler that shows a short unknown-error toast for any Throwable.
     */
    val toastUnknownError: (Throwable) -> Unit = {
        Toast.makeText(this, R.string.message_error_unknown, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds the related-videos tab's ListFragment on demand for the pager;
     * RelatedVideosFragmentInitializer configures it with this provider.
     */
    class RelatedVideosFragmentProvider(val activity: VideoPlayActivity) : FragmentProvider {
        val contextRef = WeakReference<Context>(activity)

        override fun title(): String = activity.getString(R.string.title_tab_related_videos)

        override fun instantiateItem(): Fragment = ListFragment<Video>().also(RelatedVideosFragmentInitializer(this))
    }

    /**
     * Builds the comments tab's CrudListFragment on demand; VideoCommentsFragmentInitializer
     * configures it with this provider.
     */
    class VideoCommentsFragmentProvider(val activity: VideoPlayActivity) : FragmentProvider {
        val activityRef = WeakReference<Activity>(activity)

        override fun title(): String = activity.getString(R.string.title_tab_comments)

        override fun instantiateItem(): Fragment = CrudListFragment<Comment>().also(VideoCommentsFragmentInitializer(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InetApplication.graph.inject(this)
        setContentView(R.layout.activity_video_play)
        orientationChangeListener = VideoPlayOrientationListener(this, this)

        // The layout follows the current orientation. In landscape the details are hidden, the
        // player fills the screen and the window goes fullscreen. In portrait the player is 16:9
        // of the screen width: 1080 px wide gives 1080 * 9 / 16 = 607 px high, using integer
        // division.
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        videoContentLayout.visibility = if (landscape) View.GONE else View.VISIBLE
        playerContainer.layoutParams.height =
                if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else resources.displayMetrics.widthPixels * 9 / 16
        if (landscape) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val downloadTask = intent.getSerializableExtra("persistable_download_object") as? PersistableDownloadTask
        val intentVideo = intent.getSerializableExtra("video_object") as? Video
        // The download task's remote id wins, then the video object's id, then the "video_id"
        // extra; the !! throws if all three are missing.
        videoId = downloadTask?.remoteId ?: intentVideo?.id ?: intent.getStringExtra("video_id")!!

        // Both tabs are set up before the video is known; their fragments are built through the
        // providers.
        viewPager.adapter = LazyFragmentPagerAdapter(supportFragmentManager, RelatedVideosFragmentProvider(this), VideoCommentsFragmentProvider(this))
        tabLayout.setupWithViewPager(viewPager)

        // Saved state is checked first, so a rotation reuses the saved video instead of fetching
        // it again.
        val savedVideo = savedInstanceState?.getSerializable("video_object") as? Video
        if (savedVideo != null) {
            // The retained player fragment keeps playing across the rotation
            video = savedVideo
            playEventSent = savedInstanceState.getBoolean("play_event_sent")
            bindData()
        } else if (intent.getBooleanExtra("navigated_from_downloads", false) && downloadTask != null) {
            // Opened from the downloads screen with a task: the video is rebuilt from the task's
            // fields and played from its local path, with no fetch.
            video = Video().apply {
                id = downloadTask.remoteId
                title = downloadTask.title
                overview = downloadTask.description
                videoUrl = downloadTask.path
                posterPath = downloadTask.thumbnail
                channelId = downloadTask.channelId
                channelName = downloadTask.channelName
                ownerDisplayName = downloadTask.ownerName
                owner = User().apply { id = downloadTask.ownerId }
            }
            // The player gets the downloaded file's path and the video id, in VIDEO mode.
            supportFragmentManager.beginTransaction()
                    .add(R.id.playerContainer, PlayerFragment.Factory.newInstance(downloadTask.path, videoId, PlayerFragment.PlayerMode.VIDEO), "player_fragment")
                    .commitNowAllowingStateLoss()
            bindData()
        } else {
            // With neither saved state nor a download task, the video is fetched from the server.
            startGettingVideo()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null video is saved as null, so after recreation the download or fetch branch runs
        // again.
        outState.putSerializable("video_object", video)
        outState.putBoolean("play_event_sent", playEventSent)
    }

    override fun onDestroy() {
        // Disabled before teardown, because the screen-mode requests may have enabled it.
        orientationChangeListener.disable()
        super.onDestroy()
    }

    /**
     * Public so that the IO-error retry can call it again; each call creates a new worker under
     * the same id.
     */
    fun startGettingVideo() {
        val worker = ObservableWorker.create(inetClient.get(videoId))
        startWorker(worker, videoGetterWorkerId)
        worker.subscribe(ObservableWorker.createCallback(VideoPlayActivitySubscribeVideoGetterWorkerCallback(this)))
    }

    fun bindData() {
        // Does nothing until a video is set.
        val video = video ?: return
        txtVideoTitle.text = video.title
        // For example, 1200 views is shown as "1200 " followed by the views suffix.
        txtViewCount.text = "${video.viewsCount} ${getString(R.string.txt_suffix_views)}"
        txtVideoPublishDate.text = video.publishedTime
        txtVideoDescription.text = video.overview
        txtVideoCategory.apply {
            text = video.categoryName
            setOnClickListener(VideoPlayCategoryClickListener(this@VideoPlayActivity, video))
        }
        txtVideoOwnerName.apply {
            text = video.channelOrOwnerName()
            setOnClickListener(VideoPlayActivityPortraitProfileClickListener(this@VideoPlayActivity))
        }
        imgVideoOwnerAvatar.setOnClickListener(VideoPlayActivityPortraitAvatarClickListener(this))
        Picasso.with(this).load(video.channelOrOwnerImgUrl()).fit().transform(CircleTransform()).into(imgVideoOwnerAvatar)
        btnVideoDetailsToggle.setOnClickListener(VideoPlayActivityPortraitDetailsToggleClickListener(this))
        btnFollow.setOnClickListener(VideoPlayActivityPortraitFollowClickListener(this))
        btnLike.setOnClickListener { likeVideo() }
        btnDownload.setOnClickListener { downloadVideo() }
        // The views start from the video's own like and subscription fields; for a logged-in user,
        // onUserLogin then asks the server for the current status.
        updateLikeAndSubscriptionViews()
        if (storage.getCurrentUser() != null) {
            onUserLogin()
        }
    }

    fun updateFollowButton() {
        btnFollow.apply {
            // Hidden when the video has no channel; the text shows subscribe unless the channel is
            // marked as subscribed.
            visibility = if (video?.hasChannel() == true) View.VISIBLE else View.GONE
            text = getString(if (video?.channel?.isSubscribed == true) R.string.txt_btn_unsubscribe else R.string.txt_btn_subscribe)
        }
    }

    fun updateLikeAndSubscriptionViews() {
        txtVideoLikes.text = video?.likesCount.toString()
        btnLike.text = getString(if (video?.isLiked == true) R.string.txt_btn_liked else R.string.txt_btn_like)
        updateFollowButton()
    }

    fun likeVideo() {
        // Sends a like request for videoId under videoLikerWorkerId; LikerWorkerCallback handles
        // the result.
        val worker = CompletableWorker.create(inetClient.like(videoId))
        startWorker(worker, videoLikerWorkerId)
        worker.subscribe(CompletableWorker.createCallback(LikerWorkerCallback(this)))
    }

    fun followOrUnfollowVideoOwner() {
        val video = video ?: return
        val channelId = video.channelId ?: return
        // Unsubscribes when the channel is marked as subscribed and subscribes otherwise; without
        // a video or a channel id, nothing is sent.
        val completable = if (video.channel?.isSubscribed == true) inetClient.unsubscribe(channelId) else inetClient.subscribe(channelId)
        val worker = CompletableWorker.create(completable)
        startWorker(worker, followerWorkerId)
        worker.subscribe(CompletableWorker.createCallback(VideoPlayActivityFollowerWorkerCallback(this)))
    }

    fun viewVideoOwnerProfile() {
        val video = video ?: return
        val channelId = video.channelId
        // With a channel id, opens the channel, using the video's Channel or a minimal one holding
        // only the id and name; otherwise opens the owner's public profile by user id and display
        // name.
        if (channelId != null) {
            launchChannelActivity(this, video.channel ?: Channel().apply {
                id = channelId
                name = video.channelName
            })
        } else {
            startActivity(Intent(this, PublicProfileActivity::class.java)
                    .putExtra("user_id", video.owner?.id)
                    .putExtra("user_display_name", video.ownerDisplayName))
        }
    }

    fun downloadVideo() {
        val video = video ?: return
        // Without storage permission, this only requests it; onRequestPermissionsResult calls
        // downloadVideo again when request code 4 is granted.
        if (!hasStorageAccessPermission(this)) {
            requestStorageAccessPermission(this)
            return
        }
        // The task is queued as PENDING and saved as "<video id>.mp4". The channel and owner
        // fields are stored so that onCreate's downloads branch can rebuild the video from the
        // task; a missing owner id or name is stored as an empty string.
        DownloadManager.newPersistableDownloadTask(PersistableDownloadTask().apply {
            remoteId = video.id
            status = DownloadStatus.PENDING
            title = video.title
            downloadUrl = video.videoUrl
            path = DownloadManager.createPath("${video.id}.mp4")
            thumbnail = video.posterPath
            channelId = video.channelId
            channelName = video.channelName
            description = video.overview
            ownerId = video.owner?.id ?: ""
            ownerName = video.ownerDisplayName ?: ""
        })
        Toast.makeText(this, R.string.txt_message_download_started, Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked.
        if (requestCode == 4 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            downloadVideo()
        }
    }

    override fun onUserLogin() {
        // Does nothing until a video is set; bindData calls this again when a user is already
        // logged in.
        video?.let { v ->
            // A video without a channel is not subscribed to, and nothing is asked
            val subscription = v.channelId?.let { inetClient.getChannelSubscriptionStatus(it) }
                    ?: Observable.just(Gson().fromJson("{}", SubscriptionStatus::class.java))
            // The like status and the subscription status are combined with zipWith through
            // VideoPlayZipPairFirst, and the result is cast to a pair of the two statuses.
            @Suppress("UNCHECKED_CAST")
            val observable = inetClient.getVideoLikeStatus(v.id)
                    .zipWith(subscription, VideoPlayZipPairFirst) as Observable<Pair<LikeStatus, SubscriptionStatus>>
            val worker = ObservableWorker.create(observable)
            startWorker(worker, likeAndSubscriptionStatusGetterWorkerId)
            worker.subscribe(ObservableWorker.createCallback(VideoPlayActivityOnUserLoginLetLambda(v, this)))
        }
    }

    /**
     * Clears the liked and subscribed marks locally, without a request, and refreshes the views.
     */
    override fun onUserLogout() {
        video?.let {
            it.isLiked = false
            it.channel?.isSubscribed = false
        }
        updateLikeAndSubscriptionViews()
    }

    override fun onContentMediaPlayed() {
        // Skipped once playEventSent is set, or while a view-sender worker is still registered
        // under its id.
        if (!playEventSent && WorkersContainer.getWorker(videoViewSenderWorkerId) == null) {
            // The fingerprint is the String hash of ANDROID_ID, widened to Long; a missing
            // ANDROID_ID becomes an empty string before hashing.
            val fingerprint = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty().hashCode().toLong()
            // Anonymous viewers send an empty user id.
            val userId = storage.getCurrentUser()?.id ?: ""
            val worker = CompletableWorker.create(inetClient.sendViewEvent(videoId, fingerprint, 1, userId, true, "events/view"))
            startWorker(worker, videoViewSenderWorkerId)
            worker.subscribe(CompletableWorker.createCallback(ContentMediaPlayedCallbackInitializer(this)))
        }
    }

    /**
     * Both screen-mode requests fix the orientation and then enable the orientation listener.
     */
    override fun onRequestFullScreen() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        orientationChangeListener.enable()
    }

    override fun onRequestNormalScreen() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        orientationChangeListener.enable()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Only in landscape: the navigation bar hides with the player controls and comes back with
        // them, while portrait leaves the system UI alone.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.decorView.systemUiVisibility = if (visible) View.SYSTEM_UI_FLAG_VISIBLE else View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    /**
     * Only clicks from the related-videos tab open a video, each cast to Video; clicks from other
     * tabs are ignored.
     */
    override fun provideItemClickListener(tag: String): (Any) -> Unit = {
        if (tag == "related_videos_fragment") launchVideoPlayActivity(this, it as Video)
    }

    /**
     * Only the comments tab asks the user to log in after an unauthorized error.
     */
    override fun provideUnauthorizedErrorListener(tag: String): (String) -> Unit = {
        if (tag == "video_comments_fragment") showLoginSnackedMessage(getString(R.string.txt_message_login_for_comment))
    }

    override fun provideNetworkErrorListener(tag: String): ((() -> Unit)) -> Unit = { retry ->
        showCafebarSnackedMessage(getString(R.string.txt_message_network_problem), getString(R.string.btn_retry), retry)
    }

    override fun provideOtherErrorsListener(tag: String): (String) -> Unit = CommentsErrorIgnorer

    override fun provideDataLoadingListener(tag: String): () -> Unit = {}

    companion object {
        /**
         * Degrees from 0 to 359. Portrait is within 20 degrees of 0 or 180, and landscape within
         * 20 degrees of 90 or 270. A value in a gap, such as 45, or a negative value such as -1
         * matches neither.
         */
        fun isPortrait(orientation: Int): Boolean = orientation in 0..20 || orientation in 160..200 || orientation in 340..359

        fun isLandscape(orientation: Int): Boolean = orientation in 70..110 || orientation in 250..290
    }
}
