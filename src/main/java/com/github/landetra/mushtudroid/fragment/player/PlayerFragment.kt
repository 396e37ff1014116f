/*
 * Plays one video URL with ExoPlayer inside a fragment, showing custom play, pause, replay,
 * progress, thumbnail and previous/next views over the player view. onCreate builds the player and
 * picks a DASH, HLS or plain media source once per instance. onViewCreated prepares that player on
 * the first view only and binds it to each new view; onDestroyView unbinds it and onDestroy
 * releases it. Player state callbacks from PlayerEventListener feed updatePlayerControllerButtons,
 * which sets the controller views and the keep-screen-on flag. The listener is registered in
 * onViewCreated and onStart and removed in onStop, which also pauses playback, so the host
 * activity returns to a paused player.
 */
package com.github.landetra.mushtudroid.fragment.player

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.github.landetra.mushtudroid.R
import com.github.landetra.mushtudroid.fragment.RetainInstanceFragment
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso

/**
 * Host activities can opt into controller visibility callbacks by implementing
 * PlayerControllerVisibilityListener. onAttach picks them up and onDetach clears them, so
 * callbacks never reach a detached activity.
 */
class PlayerFragment : RetainInstanceFragment(), PlayerEventListener {

    private var exoPrev: View? = null
    private var exoNext: View? = null
    private var exoThumbnailTitle: TextView? = null
    /**
     * Read from the "has_next" and "has_prev" arguments. default() sets neither, so fragments made
     * by it keep both false and hide the previous/next views.
     */
    private var hasNext: Boolean = false
    private var hasPrev: Boolean = false

    private var progressBar: ProgressBar? = null

    private var btnPlay: ImageButton? = null
    private var btnPause: ImageButton? = null
    private var btnReplayVideo: ImageButton? = null

    private var btnFullScreen: View? = null
    private var ivFullScreen: ImageView? = null

    companion object Factory {

        /**
         * Only the URL and the layout are set here. onCreate then uses its fallbacks for the rest:
         * autoplay on, no thumbnail or title, and no previous/next views.
         */
        fun default(videoUrl: String): PlayerFragment {
            val args = Bundle()
            args.putString("video.url", videoUrl)
            args.putInt("layout_res", R.layout.fragment_player_video)
            val fragment = PlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var exoPlayer: SimpleExoPlayer

    lateinit var videoUrl: String
    var simplePlayerView: SimpleExoPlayerView? = null
    /**
     * Starts true and is set to false after the first prepare in onViewCreated. Later views of the
     * same instance reuse the already prepared player and do not restart the media.
     */
    private var needsToPreparePlayer: Boolean = true
    private lateinit var contentMediaSource: MediaSource
    private lateinit var dataSourceFactory: DefaultDataSourceFactory

    private var layoutResourceId: Int = 0

    private var playListener: PlayListener? = null
    private var controllerVisibilityListener: PlayerControllerVisibilityListener? = null
    private var contentMediaPlayListener: ContentMediaPlayListener? = null

    private var thumbnailUrl: String? = null
    private var thumbnailHolder: ImageView? = null
    private var thumbnailTitle: String? = null
    private var autoPlay: Boolean = true
    /**
     * Mirrors the controller's visibility as reported by its visibility listener. The touch
     * handler reads it to decide whether a tap shows or hides the controller.
     */
    var controllerIsVisible = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments or no "video.url" string. Build it through
        // default() or with an equivalent Bundle.
        videoUrl = arguments!!.getString("video.url")!!
        layoutResourceId = arguments!!.getInt("layout_res")
        hasNext = arguments!!.getBoolean("has_next", false)
        hasPrev = arguments!!.getBoolean("has_prev", false)
        autoPlay = arguments!!.getBoolean("autoPlay", true)
        thumbnailUrl = arguments!!.getString("thumbnail_url", null)
        thumbnailTitle = arguments!!.getString("thumbnail_title", null)

        val bandwidthMeter = DefaultBandwidthMeter()
        // Adaptive selection uses the bandwidth meter's measurements to pick among video tracks of
        // differing quality.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        // The player and the data source factory get the application context, not the activity, so
        // neither keeps a reference to the activity instance.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(activity?.applicationContext, trackSelector)
        dataSourceFactory = DefaultDataSourceFactory(activity?.applicationContext,
                Util.getUserAgent(activity?.applicationContext, "LandetraDroid"))
        val mediaSourceUri = Uri.parse(videoUrl)
        // The media source type is chosen by the URL's file extension: DASH, HLS or a plain file.
        contentMediaSource = when {
            mediaSourceUri.toString().endsWith(".mpd") -> DashMediaSource(mediaSourceUri, dataSourceFactory,
                    DefaultDashChunkSource.Factory(dataSourceFactory), 30000)
            mediaSourceUri.toString().endsWith(".m3u8") -> HlsMediaSource(mediaSourceUri, dataSourceFactory)
            else -> {
                val extractorsFactory = DefaultExtractorsFactory()
                ExtractorMediaSource(mediaSourceUri, dataSourceFactory, extractorsFactory, "")
            }
        }

        Log.d(this.javaClass.simpleName, "onCreate()")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        var view = inflater.inflate(layoutResourceId, container, false)
        // Fall back to the default layout when the given one has no player view.
        if (view.findViewById<View>(R.id.simplePlayerView) == null) {
            view = inflater.inflate(R.layout.fragment_player_video, container, false)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        simplePlayerView = view.findViewById(R.id.simplePlayerView)
        btnPlay = view.findViewById(R.id.exo_play)
        btnPause = view.findViewById(R.id.exo_pause)
        btnFullScreen = view.findViewById(R.id.btnFullScreen)
        progressBar = view.findViewById(R.id.progressBar)
        ivFullScreen = view.findViewById(R.id.ivFullScreen)
        btnReplayVideo = view.findViewById(R.id.btnReplayVideo)
        exoNext = view.findViewById(R.id.exo_next2)
        exoPrev = view.findViewById(R.id.exo_prev2)
        exoThumbnailTitle = view.findViewById(R.id.exo_thumbnail_title)

        // This runs even when no title argument was given, in which case a null title leaves the
        // view with empty text.
        exoThumbnailTitle?.text = thumbnailTitle

        if (needsToPreparePlayer) {
            this.exoPlayer.prepare(contentMediaSource)
            // When autoPlay is true, playback starts by itself once enough media is buffered.
            // Otherwise the READY state shows the play button.
            this.exoPlayer.playWhenReady = autoPlay
            needsToPreparePlayer = false
            Log.d(this.javaClass.simpleName, "Player prepared.")
        }
        simplePlayerView?.player = this.exoPlayer
        // Showing the controller at once matches controllerIsVisible starting as true.
        this.simplePlayerView?.showController()

        simplePlayerView?.setControllerVisibilityListener {
            controllerIsVisible = (it == View.VISIBLE)
            if (controllerVisibilityListener != null) {
                controllerVisibilityListener!!.onVisibilityChange(controllerIsVisible)
            }
        }

        // Only ACTION_DOWN toggles the controller. Returning true consumes every touch event, so
        // the player view's own tap handling cannot toggle it a second time.
        simplePlayerView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (controllerIsVisible) {
                    simplePlayerView?.hideController()
                } else {
                    simplePlayerView?.showController()
                }
            }
            true
        }

        // Syncs the buttons with the player's current state right away, since no state callback
        // may arrive for a state the player already holds.
        this.updatePlayerControllerButtons()

        btnPlay?.setOnClickListener{
            resumePlayer()
        }
        btnPause?.setOnClickListener{
            pausePlayer()
        }
        // In portrait the icon offers entering fullscreen, and in landscape it offers leaving it.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ivFullScreen?.setImageDrawable(resources.getDrawable(R.drawable.ic_fullscreen_white_24dp))
        } else {
            ivFullScreen?.setImageDrawable(resources.getDrawable(R.drawable.ic_fullscreen_exit_white_24dp))
        }
        btnFullScreen?.setOnClickListener {
        }
        // The thumbnail view is looked up inside the player view. Picasso loads into it only when
        // both the URL argument and the view exist. The image is hidden once the player is READY
        // and playing.
        thumbnailHolder = simplePlayerView?.findViewById(R.id.exo_thumbnail)
        if (thumbnailUrl != null && thumbnailHolder != null) {
            Picasso.with(context)
                    .load(thumbnailUrl)
                    .into(thumbnailHolder, null)
        }

        exoPrev?.setOnClickListener {
            pausePlayer()
        }
        exoNext?.setOnClickListener {
            pausePlayer()
        }
        // Both views start hidden and are shown only when their argument flag is true.
        exoNext?.visibility = View.GONE
        if (hasNext) {
            exoNext?.visibility = View.VISIBLE
        }

        exoPrev?.visibility = View.GONE
        if (hasPrev) {
            exoPrev?.visibility = View.VISIBLE
        }

        // Added on each view creation and again in onStart, because onStop removes the listener.
        // That keeps button updates from touching views that are no longer shown.
        exoPlayer.addListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each listener is kept only if the host context implements that interface. Otherwise the
        // field stays null and the matching calls are skipped.
        if (context is PlayerControllerVisibilityListener) {
            controllerVisibilityListener = context
        }
        if (context is ContentMediaPlayListener) {
            contentMediaPlayListener = context
        }
        if (context is PlayListener) {
            playListener = context
        }
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        // Errors are only printed, so the buttons stay as they were for the last state callback.
        error?.printStackTrace()
    }

    override fun onPositionDiscontinuity() {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
    }

    override fun onDetach() {
        super.onDetach()
        controllerVisibilityListener = null
        contentMediaPlayListener = null
        playListener = null
    }

    /**
     * The retained player outlives the view, so the old player view lets go of it here; the next
     * view takes it up in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        simplePlayerView?.player = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // After release the player cannot be used again. Since it is created only in onCreate, a
        // new fragment instance is needed to play again.
        this.exoPlayer.release()
        Log.d(this.javaClass.simpleName, "onDestroy() and exo player released.")
    }

    private fun resumePlayer() {
        this.exoPlayer.playWhenReady = true
    }

    /**
     * Public so the host can pause playback. Clearing playWhenReady keeps the position and fires
     * onPlayerStateChanged, which swaps the pause button for play.
     */
    fun pausePlayer() {
        this.exoPlayer.playWhenReady = false
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        this.updatePlayerControllerButtons()
    }

    private fun updatePlayerControllerButtons() {
        // The flag is cleared first and added back only in READY while playing. In every other
        // state, paused included, the screen may turn off.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        when (exoPlayer.playbackState) {
            Player.STATE_BUFFERING, Player.STATE_IDLE -> {
                // A timeout of zero or less keeps the controller showing until it is hidden, so
                // the progress bar stays in view while loading.
                this.simplePlayerView?.controllerShowTimeoutMs = -1
                Log.d(this.javaClass.simpleName, "Player is buffering or is idle.")
                btnReplayVideo?.visibility = View.GONE
                btnPause?.visibility = View.GONE
                btnPlay?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                // Once ready, the controller hides itself after 3000 ms without input.
                this.simplePlayerView?.controllerShowTimeoutMs = 3000
                Log.d(this.javaClass.simpleName, "Player is ready.")
                btnReplayVideo?.visibility = View.GONE
                if (exoPlayer.playWhenReady) {
                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    btnPause?.visibility = View.VISIBLE
                    btnPlay?.visibility = View.GONE
                    thumbnailHolder?.visibility = View.GONE
                } else {
                    btnPause?.visibility = View.GONE
                    btnPlay?.visibility = View.VISIBLE
                }
                progressBar?.visibility = View.GONE
            }
            Player.STATE_ENDED -> {
                this.simplePlayerView?.controllerShowTimeoutMs = -1
                Log.d(this.javaClass.simpleName, "Player ended.")
                btnReplayVideo?.visibility = View.VISIBLE
                btnPause?.visibility = View.GONE
                btnPlay?.visibility = View.GONE
                progressBar?.visibility = View.GONE
                // The handler is set again each time playback ends. seekTo(0) moves back to the
                // start, and playback resumes only if playWhenReady is still true.
                btnReplayVideo?.setOnClickListener {
                    exoPlayer.seekTo(0)
                }
            }
        }
    }

    /**
     * Listens again after onStop, which also runs when the view is kept, and shows the state the
     * player reached meanwhile.
     */
    override fun onStart() {
        super.onStart()
        exoPlayer.addListener(this)
        this.updatePlayerControllerButtons()
    }

    override fun onStop() {
        super.onStop()
        // Pausing here means that after onStart the player is READY but not playing, so the play
        // button shows instead of playback resuming by itself.
        this.pausePlayer()
        this.exoPlayer.removeListener(this)
    }

    /**
     * Called from the controller visibility listener in onViewCreated with true when the
     * controller becomes visible and false otherwise.
     */
    interface PlayerControllerVisibilityListener {
        fun onVisibilityChange(isVisible: Boolean)
    }

    interface ContentMediaPlayListener

    interface PlayListener
}
