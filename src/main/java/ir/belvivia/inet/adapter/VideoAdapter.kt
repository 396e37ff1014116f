/*
 * Shows a list of Video items in a RecyclerView by filling each VideoItemHolder with text, a
 * poster and an owner avatar loaded through Picasso. Row taps go through itemClickCallback. By
 * default that forwards to itemClickListener, but addOnClickActionListener can replace it. When
 * isEditable is set, each row shows a popup menu whose edit and delete entries call the handlers
 * registered with setOnEditAction and setOnDeleteAction. Holder creation is pluggable through
 * holderCreator. Binding only acts on holders that are VideoItemHolder instances.
 */
package ir.belvivia.inet.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.github.landetra.mushtudroid.adapter.ItemClickListener
import com.github.landetra.mushtudroid.picasso.CircleTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import io.belvivia.inet.model.Video

import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.holder.VideoItemHolder

/**
 *
 * this adapter would handle showing videos in recycler view.
 *
 * @property itemClickListener [ItemClickListener]: when user want to listen to on item click
 * @property holderCreator usually we don't touch this property, but you can override presenting video item view
 */
@Suppress("NAME_SHADOWING")
class VideoAdapter constructor(var itemClickListener: ItemClickListener<Video>? = null,
                               private val holderCreator: (ViewGroup, Int) -> VideoItemHolder = {
                                   viewGroup: ViewGroup, _: Int ->
                                   VideoItemHolder.Factory.creator(viewGroup)
                               }) : BaseAdapter<Video, RecyclerView.ViewHolder>() {

    /**
     * set to true if you want adapter behave like editable mode.
     */
    var isEditable: Boolean = false

    /**
     * by default we're using this property to handle click events.
     */
    var itemClickCallback: (Video) -> Unit = {}

    // Both handlers start as no-ops, so menu taps do nothing until a setter is called. Each
    // receives the item and its current adapter position.
    private var onEditActionClicked: (Video, Int) -> Unit = { _: Video, _: Int -> }
    private var onDeleteActionClicked: (Video, Int) -> Unit = { _: Video, _: Int -> }

    // Each setter keeps only one handler and replaces any earlier one.
    fun setOnEditAction(action: (Video, Int) -> Unit) {
        onEditActionClicked = action
    }

    fun setOnDeleteAction(action: (Video, Int) -> Unit) {
        onDeleteActionClicked = action
    }


    // The lambda reads itemClickListener on every tap, so assigning a new listener later still
    // takes effect without rebuilding this callback.
    init {
        this.itemClickCallback = { this.itemClickListener?.onItemClick(it) }
    }


    // viewType is passed through to holderCreator. The default creator ignores it and builds the
    // same holder for every type.
    final override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return holderCreator(viewGroup, viewType)
    }

    /**
     * video poster binder callback
     */
    private inner class PosterCallback(val data: Video, val videoHolder: VideoItemHolder) : Callback {
        override fun onSuccess() {
            // Only animated GIF posters get the play icon replaced with the GIF icon. Other
            // posters hide it, as a holder that last showed a GIF video may still show it.
            if (data.isAnimatedGif) {
                videoHolder.imgPlayIcon?.setImageResource(R.drawable.ic_ic_gif_black_24dp)
                videoHolder.imgPlayIcon?.visibility = View.VISIBLE
            } else {
                videoHolder.imgPlayIcon?.visibility = View.GONE
            }
        }

        /**
         * A failed poster load leaves the play icon in whatever state the holder last had.
         */
        override fun onError() {

        }

    }

    /**
     * video owner avatar binder callback
     */
    private inner class AvatarCallback(val data: Video, val videoHolder: VideoItemHolder) : Callback {
        override fun onSuccess() {

        }

        override fun onError() {

        }

    }

    /**
     * circular video owner avatar binder callback
     */
    private inner class CircleAvatarCallback(val data: Video, val videoHolder: VideoItemHolder) : Callback {
        override fun onSuccess() {

        }

        override fun onError() {

        }

    }

    // Holders of any other type are skipped entirely. The item is stored in the row's tag before
    // the views are filled.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? VideoItemHolder)?.let { videoHolder ->
            val data = this.getData(position)
            videoHolder.itemView?.tag = data
            videoHolder.txtVideoPublishDate?.text = data.publishedTime
            videoHolder.title?.text = data.title?.trim()
            // For viewsCount 1200 the text is "1200", then a space, then the suffix string
            // resource.
            videoHolder.txtViewCount?.text = "${data.viewsCount} ${videoHolder.context?.getString(R.string.txt_suffix_views)}"
            videoHolder.txtVideoOwnerName?.text = data.channelOrOwnerName()?.trim()
            videoHolder.txtDuration?.text = data.duration

            videoHolder.poster?.let {

                val posterPath = data.posterPath
                // Size hints are added only when both poster dimensions are known. For example,
                // posterPath "p.jpg" with width 320 and height 180 gives "p.jpg?w=320&h=180". If
                // either dimension is missing, the raw path is used, and a null posterPath stays
                // null.
                val imageUrl = when {
                    videoHolder.posterHeight != null && videoHolder.posterWidth != null -> if (posterPath != null)
                        "$posterPath?w=${videoHolder.posterWidth}&h=${videoHolder.posterHeight}" else null
                    else -> posterPath
                }
                // fit and centerCrop scale the image to the poster view's bounds. PosterCallback
                // then updates the play icon once loading succeeds.
                val creator = Picasso.with(videoHolder.context).load(imageUrl)
                creator.fit().run {
                    centerCrop().into(it, PosterCallback(data, videoHolder))
                }
                // The official indicator is only updated when the holder has a poster view.
                if (data.channelIsOfficial) {
                    videoHolder.imgOfficialChannelIndicator?.visibility = View.VISIBLE
                } else {
                    videoHolder.imgOfficialChannelIndicator?.visibility = View.GONE
                }
            }


            videoHolder.imgVideoOwnerAvatar?.let {

                // A channel image URL is loaded as is. Otherwise the owner image is cropped to a
                // circle. Neither load shows a placeholder.
                if (data.channelImgUrl != null) {
                    val creator = Picasso.with(videoHolder.context).load(data.channelImgUrl)
                    creator.fit().run {
                        noPlaceholder().into(it, AvatarCallback(data, videoHolder))
                    }
                } else {
                    val creator = Picasso.with(videoHolder.context).load(data.channelOrOwnerImgUrl())
                    creator.fit().run {
                        transform(CircleTransform()).noPlaceholder().into(it, CircleAvatarCallback(data, videoHolder))
                    }
                }

            }


            // The item is looked up by adapterPosition at click time, not by the bound position,
            // so rows moved since binding report their current item.
            videoHolder.itemView?.setOnClickListener {
                itemClickCallback(this.getData(videoHolder.adapterPosition))
            }

            // isEditable is read only at bind time, so changing it affects only rows bound
            // afterwards.
            if (isEditable) {
                videoHolder.btnPopupMenu?.visibility = View.VISIBLE
                videoHolder.btnPopupMenu?.setOnClickListener {
                    // A new popup anchored to the menu button is inflated on each tap.
                    val popup = PopupMenu(videoHolder.context, videoHolder.btnPopupMenu)
                    popup.inflate(R.menu.menu_video_actions)
                    popup.setOnMenuItemClickListener {
                        when (it.itemId) {

                            // The item and the index passed along both come from the current
                            // adapterPosition.
                            R.id.action_delete_video -> onDeleteActionClicked(this.getData(videoHolder.adapterPosition), videoHolder.adapterPosition)
                            R.id.action_edit_video -> {
                                onEditActionClicked(this.getData(videoHolder.adapterPosition), videoHolder.adapterPosition)
                            }
                        }
                        // Every menu item is reported as handled, including ids other than edit
                        // and delete.
                        true
                    }
                    popup.show()
                }

            } else {
                videoHolder.btnPopupMenu?.visibility = View.GONE
            }
        }
    }

    // This replaces the default routing to itemClickListener. removeOnClickActionListener installs
    // a no-op instead of restoring that routing.
    override fun addOnClickActionListener(block: (Video) -> Unit) {
        itemClickCallback = block
    }

    override fun removeOnClickActionListener() {
        itemClickCallback = {}
    }


}
