/*
 * Plays one video or live stream from a URL with ExoPlayer inside a fragment and drives a custom
 * control overlay from the player's state. newInstance packs the URL, id and mode into arguments;
 * onCreate reads them and builds the track selector, the player and a DASH, HLS or extractor-based
 * media source; onViewCreated binds the views, prepares the player once and wires the touch and
 * button handlers. Every player state change flows through updatePlayerControllerButtons, which
 * toggles the play, pause, replay and progress views and the keep-screen-on flag, and reports
 * playback to the host. The player is created in onCreate and released only in onDestroy, so it
 * outlives view recreation, while the listeners follow the view and host lifetimes.
 */
package ir.belvivia.inet.screens.play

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
import com.github.landetra.mushtudroid.jvm.exoplayer.TrackSelectionHelper
import com.google.android.exoplayer2.C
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
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.util.exo.PlayerEventListener
import java.io.Serializable
import javax.inject.Inject

@Suppress("DEPRECATION", "DEPRECATION")
class PlayerFragment : BaseFragment(), PlayerEventListener {

    lateinit var videoUrl: String
    lateinit var videoId: String

    /**
     * Implemented by the host and picked up in onAttach; the full-screen button calls one method
     * or the other depending on the current orientation and leaves the actual switch to the host.
     */
    interface PlayerScreenListener {
        fun onRequestFullScreen()
        fun onRequestNormalScreen()
    }

    /**
     * Told each time the controller overlay is shown or hidden, including when the tap handler in
     * onViewCreated toggles it.
     */
    interface PlayerControllerVisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    /**
     * Signalled from updatePlayerControllerButtons whenever the player reaches STATE_READY with
     * playWhenReady set, so it can fire more than once per playback, for example after each resume
     * or after rebuffering.
     */
    interface ContentMediaPlayListener {
        fun onContentMediaPlayed()
    }

    /**
     * These three are filled from the host in onAttach and set back to null in onDetach, so any
     * value assigned from outside is lost on detach.
     */
    var playerScreenListener: PlayerScreenListener? = null

    var controllerVisibilityListener: PlayerControllerVisibilityListener? = null

    var contentMediaPlayListener: ContentMediaPlayListener? = null

    /**
     * Supplied by InetApplication.graph.inject in onCreate, so it can only be read after that
     * call; this is why the user agent and the data source factory are built after it.
     */
    @Inject
    lateinit var appContext: Context

    /**
     * Mirrors the controller overlay's visibility so the tap handler knows which way to toggle; it
     * starts true because onViewCreated shows the controller right away.
     */
    var controllerIsVisible = true

    var simplePlayerView: SimpleExoPlayerView? = null
    private var txtVideoTrack: TextView? = null
    private var ivFullScreen: ImageView? = null
    private var btnFullScreen: View? = null
    private var btnPlay: ImageButton? = null
    private var btnPause: ImageButton? = null

    /**
     * Read from the arguments in onCreate and used to choose the layout in onCreateView, so the
     * fragment must carry ARG_PLAYER_MODE, as newInstance ensures.
     */
    public lateinit var playerMode: PlayerMode

    private var btnReplayVideo: ImageButton? = null
    private var progressBar: ProgressBar? = null

    lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var contentMediaSource: MediaSource

    private lateinit var trackSelector: DefaultTrackSelector

    private var trackSelectionHelper: TrackSelectionHelper? = null

    /**
     * Lets prepare and playWhenReady run only on the first onViewCreated of this instance; when
     * the view is rebuilt, the already prepared player is just attached to the new view.
     */
    private var needsToPreparePlayer = true

    private lateinit var dataSourceFactory: DefaultDataSourceFactory

    /**
     * Serializable so it can travel in the arguments Bundle; each ad variant picks the same layout
     * as its plain counterpart.
     */
    enum class PlayerMode : Serializable {
        LIVE,
        VIDEO,
        VIDEO_WITH_ADS,
        LIVE_WITH_ADS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments!! calls throw if the fragment was created without arguments.
        videoUrl = arguments!!.getString(ARG_VIDEO_URI)
        videoId = arguments!!.getString(ARG_VIDEO_ID)
        playerMode = arguments!!.getSerializable(ARG_PLAYER_MODE) as PlayerMode

        //get dagger injection
        InetApplication.graph.inject(this)

        //Create the default bandwidth meter
        val bandwidthMeter: BandwidthMeter = DefaultBandwidthMeter()
        // Adaptive selection lets the selector switch video quality using the bandwidth estimates
        // from the meter.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        //Create the track selector
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        trackSelectionHelper = TrackSelectionHelper(trackSelector, videoTrackSelectionFactory)

        //Create an exoplayer instance using the track selector
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)

        val userAgent = Util.getUserAgent(appContext, "ir.belvivia.inet")

        // Every manifest, playlist and media request made through this factory carries the user
        // agent built above.
        dataSourceFactory = DefaultDataSourceFactory(appContext, userAgent)

        // For example, a path of /live/index.m3u8 followed by ?token=x still ends in .m3u8 and
        // gets an HLS source.
        val uri = Uri.parse(videoUrl)

        // The source type is picked only from the suffix of the URL's path, so a query string or
        // fragment after ".mpd" or ".m3u8" does not change it.
        contentMediaSource = if (uri.path.orEmpty().endsWith(".mpd")) {
            //if DASH
            val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
                dataSourceFactory
            )

            DashMediaSource(
                uri,
                dataSourceFactory,
                dashChunkSourceFactory,
                -1
            )
        } else if (uri.path.orEmpty().endsWith(".m3u8")) {
// if HLS
            HlsMediaSource(uri, dataSourceFactory)
        } else {
// if MP4 or other formats
            val extractorsFactory = DefaultExtractorsFactory()
            // Anything not ending in .mpd or .m3u8, including a path with no suffix, goes to the
            // default extractors, which detect the container from the stream data.
            ExtractorMediaSource(
                uri,

                dataSourceFactory,
                extractorsFactory,
                ""
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The when is exhaustive over PlayerMode, so a new mode has to be given a layout here
        // before the code compiles.
        return when (playerMode) {
            PlayerMode.VIDEO, PlayerMode.VIDEO_WITH_ADS -> {
                inflater.inflate(R.layout.fragment_player_video, container, false)
            }
            PlayerMode.LIVE, PlayerMode.LIVE_WITH_ADS -> {
                inflater.inflate(R.layout.fragment_player_live, container, false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each lookup is cast to a nullable type, so a layout without one of these ids leaves that
        // field null and every later use is skipped through ?.
        simplePlayerView = view.findViewById(R.id.simplePlayerView) as SimpleExoPlayerView?
        btnPlay = view.findViewById(R.id.exo_play) as ImageButton?
        btnPause = view.findViewById(R.id.exo_pause) as ImageButton?
        btnFullScreen = view.findViewById(R.id.btnFullScreen)
        progressBar = view.findViewById(R.id.progressBar) as ProgressBar?
        txtVideoTrack = view.findViewById(R.id.exo_track) as TextView?
        ivFullScreen = view.findViewById(R.id.ivFullScreen) as ImageView?
        btnReplayVideo = view.findViewById(R.id.btnReplayVideo) as ImageButton?
        if (needsToPreparePlayer) {
            // Preparing starts loading the source; with playWhenReady true, playback begins once
            // enough is buffered, and with repeat off the player reaches STATE_ENDED, where the
            // replay button appears.
            exoPlayer.prepare(contentMediaSource)
            exoPlayer.playWhenReady = true
            exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
            needsToPreparePlayer = false
        }
        // The player is bound again on every view creation, because each new SimpleExoPlayerView
        // starts without one.
        simplePlayerView?.player = exoPlayer
        simplePlayerView?.showController()
        simplePlayerView?.setControllerVisibilityListener {
            controllerIsVisible = it == View.VISIBLE
            controllerVisibilityListener?.onVisibilityChanged(controllerIsVisible)
        }

        // Taps toggle the controller on ACTION_DOWN; returning true consumes every touch event, so
        // the view's own onTouchEvent handling is not called.
        simplePlayerView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> if (controllerIsVisible)
                        simplePlayerView?.hideController()
                    else
                        simplePlayerView?.showController()
                }

                return true
            }
        })

        //Update player controller buttons
        updatePlayerControllerButtons()
        //Handle play event from button
        btnPlay?.setOnClickListener(View.OnClickListener {
            resumePlayer()
        })

        //Handle pause event from button
        btnPause?.setOnClickListener(View.OnClickListener {
            pausePlayer()
        })

        // The icon is chosen once per view creation from the current orientation: the enter icon
        // in portrait, the exit icon in any other orientation.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ivFullScreen?.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_white_24dp))
        } else {
            ivFullScreen?.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit_white_24dp))
        }

        btnFullScreen?.setOnClickListener(View.OnClickListener {
            // Orientation stands in for the full-screen state: in portrait the host is asked to go
            // full screen, otherwise to go back to normal.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                playerScreenListener?.onRequestFullScreen()
            } else {
                playerScreenListener?.onRequestNormalScreen()
            }

        })

        // Added after the views are bound and removed again in onDestroyView, so each view gets
        // one registration and the callbacks reach the current views.
        exoPlayer.addListener(this)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Each interface the host implements is picked up on its own; a host implementing none
        // leaves all three null, and the fragment plays without callbacks.
        if (context is PlayerControllerVisibilityListener) {
            controllerVisibilityListener = context
        }

        if (context is ContentMediaPlayListener) {
            contentMediaPlayListener = context
        }

        if(context is PlayerScreenListener){
            playerScreenListener = context
        }

    }

    override fun onDetach() {
        super.onDetach()
        controllerVisibilityListener = null
        contentMediaPlayListener = null
        playerScreenListener = null
    }

    /**
     * Only the views are dropped here; the player lives on, so a later onViewCreated attaches it
     * again without preparing it a second time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        simplePlayerView = null
        btnPlay = null
        btnPause = null
        btnFullScreen = null
        progressBar = null
        txtVideoTrack = null
        ivFullScreen = null
        btnReplayVideo = null
        exoPlayer.removeListener(this)
    }

    override fun onStop() {
        super.onStop()
        //Before rotate, it's stopping
        if (!activity!!.isChangingConfigurations) {
            // Pausing only when the activity is not being recreated keeps a rotation from
            // interrupting playback, while leaving or covering the screen pauses it; nothing here
            // resumes it, which is left to the play button.
            pausePlayer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing here rather than in onDestroyView lets the same player survive view
        // recreation; exoPlayer must not be used after this point.
        exoPlayer.release()
    }

    private fun resumePlayer() {
        // Only playWhenReady is toggled, so the position and buffer are kept, and the resulting
        // state callback refreshes the buttons through onPlayerStateChanged.
        exoPlayer.playWhenReady = true
    }

    public fun pausePlayer() {
        exoPlayer.playWhenReady = false
    }


    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        updatePlayerControllerButtons()
    }


    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onPositionDiscontinuity() {

    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        // A track change only refreshes the resolution label.
        updateVideoTrack()
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        error?.printStackTrace()
    }


    /**
     * The keep-screen-on flag is cleared first, so it stays set only while the player is READY and
     * playing; every other state leaves it cleared.
     */
    private fun updatePlayerControllerButtons() {
        //Clear keep screen on flag
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //Show play if player is ready and not playing content
        //Show pause once played/playing
        //Hide both buttons and show progress bar when player is buffering
        when (exoPlayer.playbackState) {
            Player.STATE_BUFFERING, Player.STATE_IDLE -> {
                // A non-positive timeout keeps the controller from hiding by itself, so the
                // progress bar stays in view while loading.
                simplePlayerView?.setControllerShowTimeoutMs(-1)
                Log.d(javaClass.simpleName, "Player is buffering or is idle.")
                btnReplayVideo?.visibility = View.GONE
                btnPause?.visibility = View.GONE
                btnPlay?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                // When ready, the controller is hidden and given a 3000 ms timeout, so after a tap
                // shows it again it hides once three seconds pass without interaction.
                simplePlayerView?.hideController()
                simplePlayerView?.setControllerShowTimeoutMs(3000)
                Log.d(javaClass.simpleName, "Player is ready.")
                btnReplayVideo?.visibility = View.GONE
                if (exoPlayer.playWhenReady) {
                    //Keep the screen on while playing
                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    btnPause?.visibility = View.VISIBLE
                    btnPlay?.visibility = View.GONE

                    contentMediaPlayListener ?.onContentMediaPlayed()

                } else {
                    btnPause?.visibility = View.GONE
                    btnPlay?.visibility = View.VISIBLE
                }

                progressBar?.visibility = View.GONE
            }
            Player.STATE_ENDED -> {
                simplePlayerView?.setControllerShowTimeoutMs(-1)
                Log.d(javaClass.simpleName, "Player ended.")
                btnReplayVideo?.visibility = View.VISIBLE
                btnPause?.visibility = View.GONE
                btnPlay?.visibility = View.GONE
                progressBar?.visibility = View.GONE

                // The click listener is attached again on every ENDED update. Because pausePlayer
                // clears playWhenReady, seeking to 0 after replay leads through buffering to READY
                // with the play button shown, and playback waits for the user to press it.
                btnReplayVideo?.setOnClickListener {
                    exoPlayer.seekTo(0)
                }
                pausePlayer()
            }
        }
        updateVideoTrack()
    }

    /**
     * Scans the renderers in index order for the first one that has track groups and is of video
     * type, and stores its index in the label's tag. It then shows the current video height, for
     * example 720 for a 1280x720 stream; the text becomes empty when no video format is set, and
     * the label is left unchanged while the selector has no mapped info.
     */
    private fun updateVideoTrack() {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo

        if (mappedTrackInfo != null) {
            for (i in 0 until mappedTrackInfo.length) {
                if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                    val type = exoPlayer.getRendererType(i)

                    if (type == C.TRACK_TYPE_VIDEO) {
                        txtVideoTrack?.tag = i
                        txtVideoTrack?.setOnClickListener { }

                        break
                    }
                }
            }

            //Update the video track text
            txtVideoTrack?.text = exoPlayer.videoFormat?.height?.toString()
        }
    }

    companion object Factory {
        private val ARG_VIDEO_URI = "video_uri"
        private val ARG_VIDEO_ID = "video_id"
        private val ARG_PLAYER_MODE = "player_mode"

        /**
         * onCreate reads all three arguments with !! and a cast, so a fragment built without this
         * method fails there; arguments kept in the Bundle are restored when the framework
         * recreates the fragment.
         */
        fun newInstance(videoUrl: String, videoId: String, mode: PlayerMode): PlayerFragment {
            val playerFragment = PlayerFragment()
            val args = Bundle()
            args.putString(ARG_VIDEO_URI, videoUrl)
            args.putString(ARG_VIDEO_ID, videoId)
            args.putSerializable(ARG_PLAYER_MODE, mode)
            playerFragment.arguments = args

            return playerFragment
        }
    }
}
