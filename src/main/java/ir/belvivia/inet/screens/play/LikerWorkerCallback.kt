package ir.belvivia.inet.screens.play

import android.widget.TextView
import com.github.landetra.mushtudroid.workers.WorkerCallback
import ir.belvivia.inet.R
import retrofit2.HttpException
import java.net.HttpURLConnection

/**
 * Sets up the [WorkerCallback] handlers of the video liker worker.
 */
internal class LikerWorkerCallback(private val activity: VideoPlayActivity) : (WorkerCallback<Void>) -> Unit {

    override fun invoke(callback: WorkerCallback<Void>) {
        callback.apply {
            // On success the local like count goes up by one, and the label shows it.
            setOnComplete {
                activity.video?.apply {
                    // Adds the new like.
                    likesCount = (likesCount.plus(1))
                }
                // If video is null this writes the text "null", since toString on a null Int?
                // gives that string.
                activity.findViewById<TextView>(R.id.txtVideoLikes)?.text = activity.video?.likesCount.toString()
                // Stops the liker worker.
                activity.stopWorker(activity.videoLikerWorkerId)
            }
            // Stops the worker before the error-specific handlers below, so a failed like is never
            // left running.
            onErrorDoFirst = {
                // Stops the liker worker.
                activity.stopWorker(activity.videoLikerWorkerId)
                Unit
            }
            onUnauthorizedError = {
                // Prompt user to login because of its anonymous nature.
                val message = activity.getString(R.string.txt_message_login_for_like)
                activity.showLoginSnackedMessage(message)
            }
            onIOError = {
                // Prompt user with a message.
                val message = activity.getString(R.string.txt_message_network_problem)
                val retryLabel = activity.getString(R.string.btn_retry)
                activity.showCafebarSnackedMessage(message, retryLabel, {
                    activity.likeVideo()
                })
            }
            // A 403 response is dropped silently; any other error goes to the generic toast.
            onOtherErrors = {
                if (it is HttpException && it.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    // Forbidden responses are ignored.
                } else activity.toastUnknownError(it)
            }
        }
    }
}
