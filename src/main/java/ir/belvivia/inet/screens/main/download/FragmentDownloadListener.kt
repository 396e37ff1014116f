/*
 * Forwards each DownloadManager event to the fragment's adapter as one adapter call, and starts
 * the initial load when the connection comes up. Only the connection callback switches to the UI
 * thread. The other callbacks call the adapter on whatever thread delivers them.
 */
package ir.belvivia.inet.screens.main.download

import ir.belvivia.inet.downloads.DownloadListener
import ir.belvivia.inet.model.PersistableDownloadTask

internal class FragmentDownloadListener(private val fragment: DownloadsFragment) : DownloadListener {

  override fun onServiceConnectionChanged(connected: Boolean) {
    if (connected) {
      // Needs the fragment to be attached. startGettingDownloads touches views, so it has to run
      // on the UI thread.
      fragment.activity!!.runOnUiThread {
        fragment.startGettingDownloads()
      }
    }
  }

  override fun onDownloadAdded(task: PersistableDownloadTask) {
    fragment.downloadAdapter.add(task)
  }

  override fun onDownloadCanceled(id: Int) {
    fragment.downloadAdapter.onDownloadCanceled(id)
  }

  override fun onDownloadCompleted(id: Int) {
    fragment.downloadAdapter.bindCompleted(id)
  }

  override fun onDownloadError(
    id: Int,
    throwable: Throwable
  ) {
    (throwable as java.lang.Throwable).printStackTrace()
    // The stack trace is printed first, then the row is marked as failed.
    fragment.downloadAdapter.bindError(id)
  }

  override fun onDownloadPaused(id: Int) {
    fragment.downloadAdapter.bindPaused(id)
  }

  override fun onDownloadProgress(
    id: Int,
    soFar: Int,
    total: Int
  ) {
    fragment.downloadAdapter.bindProgress(id, soFar, total)
  }

  override fun onDownloadPending(
    id: Int,
    soFarBytes: Int,
    totalBytes: Int
  ) {
    // A pending task reuses the progress binding with its byte counts so far.
    fragment.downloadAdapter.bindProgress(id, soFarBytes, totalBytes)
  }
}
