/*
 * Shows and collects the details for a video upload: the user's channels, a title, a description
 * and a category, pre-filled from a Video passed in the arguments under "video_object". A worker
 * that fetches the user's channels is started in onCreate and looked up again by its id in
 * onViewCreated. Its results fill the spinner, and on completion the main form is shown and the
 * progress bar hidden. The category comes either from a name lookup in the bundled categories.json
 * or from VideoCategoriesActivity through onActivityResult. Callers read the entered values
 * through selectedChannelId, videoTitle and videoDescription; the last two throw
 * ValidationException when the field is blank.
 */
package ir.belvivia.inet.screens.main.upload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.github.landetra.mushtudroid.picasso.CircleTransform
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Video
import io.belvivia.inet.model.VideoCategory
import ir.belvivia.inet.R
import ir.belvivia.inet.application.InetApplication
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.base.BaseFragment
import java.io.InputStreamReader
import javax.inject.Inject

class UploadDetailsFragment: BaseFragment() {

    /**
     * Thrown by videoTitle and videoDescription when the matching field is empty or only
     * whitespace; it carries no message.
     */
    class ValidationException : Exception()


    private lateinit var channelAdapter: ArrayAdapter<String>

    @Inject
    lateinit var storage: Storage

    /**
     * Taken once per fragment instance; onCreate starts the channel worker under this id, and
     * onViewCreated and its callbacks use it to find and stop that same worker.
     */
    private val userChannelGetterWorkerId: Int = WorkersContainer.getUniqueId()
    /**
     * Channels received from the worker; selectedChannelId looks up an id here by the name shown
     * in the spinner.
     */
    private val channels: MutableList<Channel> = mutableListOf()

    /**
     * Set from the video's category name when the view is created, and replaced by the pick
     * returned from VideoCategoriesActivity.
     */
    var category: VideoCategory? = null
    var video: Video? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userChannelsGetterWorker = ObservableWorker.Factory.create(inetClient.getMyChannels())
        startWorker(userChannelsGetterWorker, userChannelGetterWorkerId)

        InetApplication.graph.inject(this)
        // Stays null when no video argument is given, and the title, description and category
        // fields then start empty.
        video  = arguments?.getSerializable("video_object") as Video?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.txtInputVideoCategory).apply {
            setOnClickListener {
                // Request code 1 is the value onActivityResult checks before accepting a category.
                this@UploadDetailsFragment.startActivityForResult(
                        Intent(this@UploadDetailsFragment.context, VideoCategoriesActivity::class.java),
                        1
                )
            }
        }

        requireView().findViewById<LinearLayout>(R.id.mainView).apply {
            // The form stays hidden until the channel worker completes; onComplete shows it and
            // hides the progress bar.
            visibility = View.GONE
        }

        channelAdapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1)

        requireView().findViewById<Spinner>(R.id.channelsSpinner).apply {
            adapter = channelAdapter
        }


        WorkersContainer.getObservableWorker<List<Channel>>(userChannelGetterWorkerId)?.subscribe (
                ObservableWorker.Factory.createCallback<List<Channel>> {
                    // Each emission appends its channels to the adapter with the placeholder in
                    // front, then selects the video's channel if the video has one.
                    onNext = { items ->
                        channels.addAll(items)
                        var channelNames = items.map { it.name }.toMutableList()
                        channelNames.add(0, "انتخاب کانال")
                        channelAdapter.addAll(channelNames)

                        if (video == null || video!!.channelId.isNullOrEmpty()) {
                            requireView().findViewById<Spinner>(R.id.channelsSpinner)?.setSelection(0)
                        } else {
                            val channelId = video!!.channelId
                            // Example: if the video's channelId matches the third channel,
                            // position is 2 and the spinner selects entry 3; no match gives -1, so
                            // the placeholder at 0 is selected.
                            val position = channels.indexOfFirst { it.id == channelId }
                            // The spinner's first entry is the placeholder, so channel positions are shifted by one
                            if (position >= 0) {
                                requireView().findViewById<Spinner>(R.id.channelsSpinner)?.setSelection(position + 1)
                            } else {
                                requireView().findViewById<Spinner>(R.id.channelsSpinner)?.setSelection(0)
                            }
                        }
                    }
                    onComplete = {
                        stopWorker(userChannelGetterWorkerId)

                        requireView().findViewById<LinearLayout>(R.id.mainView).apply {
                            visibility = View.VISIBLE
                        }
                        requireView().findViewById<ProgressBar>(R.id.progressBar).apply {
                            visibility = View.GONE
                        }
                    }
                    // On error the worker is stopped and the visibility of the form and progress
                    // bar is left as it was.
                    onErrorDoFirst = {
                        stopWorker(userChannelGetterWorkerId)
                    }
                }
        )

        // Without a current user, the name and avatar views keep what the layout gives them.
        storage.getCurrentUser()?.let {
            requireView().findViewById<TextView>(R.id.txtUserDisplayName).apply {
                text = it.name
            }

            Picasso.with(activity)
                .load(it.imageUrl)
                .noPlaceholder()
                .apply {
                    // fit() scales the loaded image to the ImageView's size, and CircleTransform
                    // is applied before the image is set into the view.
                    fit()
                    transform(CircleTransform())
                    into(requireView().findViewById<ImageView>(R.id.imgUserAvatar), null)
                }
        }

        requireView().findViewById<EditText>(R.id.txtInputVideoTitle).apply {
            setText(video?.title)
        }

        requireView().findViewById<EditText>(R.id.txtInputVideoDescription).apply {
            setText(video?.overview)
        }

        requireView().findViewById<TextView>(R.id.txtInputVideoCategory).apply {
            text = video?.categoryName
        }
        // Resolves the category object for a pre-filled name, so it is set even if the user never
        // opens the picker.
        category = findCategoryByName(video?.categoryName)
    }

    private fun findCategoryByName(name: String?): VideoCategory? {
        val categories: List<VideoCategory>
        if(name.isNullOrEmpty()) {
            return null
        } else {
            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            val inputStream = activity?.assets?.open("categories.json")

            val reader = InputStreamReader(inputStream!!)

            val listType = object : TypeToken<List<VideoCategory>>() {}.type
            categories = reader.use { gson.fromJson<List<VideoCategory>>(it, listType) }
        }

        return categories.lastOrNull {
            it.name == name
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and non-OK results are ignored, and the category is taken only when
        // the extra is actually a VideoCategory.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val category = data?.getSerializableExtra("video_category")
            if (category is VideoCategory) {
                this.category = category
                requireView().findViewById<TextView>(R.id.txtInputVideoCategory)?.apply {
                    setText(category.name)
                }
            }
        }
    }
    /**
     * Maps the spinner's selected text back to a channel by name. With the placeholder selected,
     * no channel matches unless one carries that text; if names repeat, the first match wins.
     */
    val selectedChannelId: String? get() {
        val selection = requireView().findViewById<Spinner>(R.id.channelsSpinner)?.selectedItem as? String
        return channels.firstOrNull { it.name.equals(selection) }?.id
    }

    /**
     * Throws ValidationException for an empty or whitespace-only title; otherwise returns the text
     * as typed, without trimming.
     */
    val videoTitle: String get() {
        val title = requireView().findViewById<EditText>(R.id.txtInputVideoTitle)
        if(title.text.isNullOrBlank()) {
            throw ValidationException()
        }
        return requireView().findViewById<EditText>(R.id.txtInputVideoTitle)!!.text.toString()
    }

    /**
     * Applies the same rule as videoTitle to the description field.
     */
    val videoDescription: String get() {
        val description = requireView().findViewById<EditText>(R.id.txtInputVideoDescription)
        if(description.text.isNullOrBlank()) {
            throw ValidationException()
        }
        return requireView().findViewById<EditText>(R.id.txtInputVideoDescription)!!.text.toString()
    }
}
