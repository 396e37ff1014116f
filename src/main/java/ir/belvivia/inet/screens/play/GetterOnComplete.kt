package ir.belvivia.inet.screens.play

/**
 * Same as the complete handler of [VideoPlayActivitySubscribeVideoGetterWorkerCallback].
 */
internal class GetterOnComplete(private val activity: VideoPlayActivity) : () -> Unit {
    /**
     * Builds a fresh callback on every call; only the activity is carried over.
     */
    override fun invoke() {
        VideoPlayActivityVideoGetterCompleteLambda(VideoPlayActivitySubscribeVideoGetterWorkerCallback(activity)).invoke()
    }
}
