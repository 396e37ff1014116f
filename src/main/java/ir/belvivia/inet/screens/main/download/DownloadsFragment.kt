/*
 * Shows the list of download tasks. When the listener reports that the connection is up,
 * startGettingDownloads loads all stored tasks off the main thread into the shared adapter, while
 * a progress layout covers the list. After that, DownloadManager events update single rows through
 * the listener. Tapping a completed task opens the player if its file still exists, and otherwise
 * offers to cancel the task. onViewCreated attaches the listener and click handler, and
 * onDestroyView detaches them and disposes pending loads, so both are bound to the view's
 * lifetime.
 */
package ir.belvivia.inet.screens.main.download

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.github.landetra.mushtudroid.extensions.reactivex.plusAssign
import com.github.landetra.mushtudroid.extensions.reactivex.subscribeBy
import com.github.landetra.mushtudroid.jvm.widget.AdvancedSpaceItemDecoration
import com.github.landetra.mushtudroid.widget.EmptySupportRecyclerView
import com.github.landetra.mushtudroid.widget.ProgressLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ir.belvivia.inet.R
import ir.belvivia.inet.adapter.DownloadTaskAdapter
import ir.belvivia.inet.downloads.DownloadManager
import ir.belvivia.inet.model.DownloadStatus
import ir.belvivia.inet.model.PersistableDownloadTask
import ir.belvivia.inet.screens.base.BaseFragment
import ir.belvivia.inet.screens.play.VideoPlayActivity
import java.io.File
import java.io.Serializable

class DownloadsFragment : BaseFragment() {

  /**
   * Internal so FragmentDownloadListener can push events into the same adapter that the list
   * displays.
   */
  internal val downloadAdapter = DownloadTaskAdapter()
  private val disposables = CompositeDisposable()
  /**
   * Acts only on tasks whose status is COMPLETED, so taps on tasks in any other state do nothing
   * here.
   */
  private val clickActionListener: (PersistableDownloadTask) -> Unit = {
    if (it.status == DownloadStatus.COMPLETED) {
      if (File(it.path).exists()) {
        // Captured once so that the null check below covers a fragment detached between the tap
        // and the start of the activity.
        val context = context
        val bundle = Bundle()
        bundle.putBoolean("navigated_from_downloads", true)
        // Both extras go to VideoPlayActivity, and the flag marks that playback was started from
        // this list.
        bundle.putSerializable("persistable_download_object", it as Serializable)
        if (context != null) {
          val intent = Intent(context, VideoPlayActivity::class.java)
          intent.putExtras(bundle)
          context.startActivity(intent)
        }
      } else {
        // The file is gone, so the task cannot be played. Confirming the dialog cancels the task,
        // which drops its stored row and, through the download listener, its adapter row.
        showFileNotExistDialog(taskId = it.id)
      }
    }
  }

  private fun showFileNotExistDialog(taskId: Int) {
    // Needs an attached activity. With cancelable(false) the only way out is the OK button, which
    // cancels the task.
    MaterialDialog.Builder(activity!!).content(R.string.dialog_content_download_file_not_exist)
      .positiveText(R.string.txt_ok).title(R.string.inet).cancelable(false)
      .onPositive { _, _ -> DownloadManager.cancelTask(taskId) }.build().show()
  }

  internal fun startGettingDownloads() {
    // Hides the list behind the progress view until onComplete runs. view!! requires this to run
    // between onCreateView and onDestroyView.
    view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout).showProgress()
    view!!.findViewById<FrameLayout>(R.id.mainView).visibility = View.GONE

    // Loading runs on the io scheduler and results are delivered on the main thread, because every
    // callback below touches views.
    val observable = DownloadManager.getAllDownloadsObservable().subscribeOn(Schedulers.io()).observeOn(
      AndroidSchedulers.mainThread())
    // On error, the retry button calls this method again, which shows the progress view anew and
    // adds a fresh subscription.
    val disposable = observable.subscribeBy(onError = {
      view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout)
        .showErrorMessage(getString(R.string.message_error_unknown))
      view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout).setOnRetryClick {
        startGettingDownloads()
      }
    }, onComplete = {
      view!!.findViewById<ProgressLayout>(R.id.mainProgressLayout).visibility = View.GONE
      view!!.findViewById<FrameLayout>(R.id.mainView).visibility = View.VISIBLE
    }, onNext = { persistableDownloadTaskList ->
      downloadAdapter.initializeData(persistableDownloadTaskList)
    })
    // Kept so that onDestroyView can dispose the load if the view is destroyed before it
    // completes.
    disposables += disposable
  }

  /**
   * Holds a reference to this fragment, so it must be unsubscribed in onDestroyView.
   */
  private val downloadListener = FragmentDownloadListener(fragment = this)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_downloads, container, false)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    this.view!!.findViewById<EmptySupportRecyclerView>(R.id.downloadsRecycler).apply {
      layoutManager = LinearLayoutManager(activity)
      // The same 8dp value is used for all four sides of every item.
      val spaceItemMediumDecoration = this@DownloadsFragment.resources.getDimensionPixelSize(R.dimen.dp8)
      val advanceSpaceItemDecoration = AdvancedSpaceItemDecoration.Builder().defaultSpace(
        spaceItemMediumDecoration, spaceItemMediumDecoration, spaceItemMediumDecoration,
        spaceItemMediumDecoration
      ).build()
      this@DownloadsFragment.view!!.findViewById<EmptySupportRecyclerView>(R.id.downloadsRecycler)
        .addItemDecoration(advanceSpaceItemDecoration)
      adapter = downloadAdapter
    }

    // Subscribing after the adapter is set means events reach a list that is already bound. The
    // initial load starts only once this listener hears that the connection is up.
    DownloadManager.subscribe(downloadListener)
    downloadAdapter.addOnClickActionListener(clickActionListener)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Undoes onViewCreated and stops any running load, so no callback touches the destroyed view.
    // clear() leaves the CompositeDisposable usable if the view is created again.
    DownloadManager.unsubscribe(downloadListener)
    downloadAdapter.removeOnClickActionListener()
    disposables.clear()
  }
}
