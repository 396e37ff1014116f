package com.github.landetra.mushtudroid.fragment

import android.util.Log

import com.github.landetra.mushtudroid.workers.Worker
import com.github.landetra.mushtudroid.workers.WorkersContainer

/**
 * Fragment that keeps track of the workers it started by their ids, unsubscribes
 * them when its view is destroyed and stops them when it is destroyed.
 */
open class WorkerAwareFragment : RetainInstanceFragment() {

    /**
     * Ids survive configuration changes because the instance is retained.
     */
    private val fragmentWorkerIds = mutableSetOf<Int>()

    override fun onDestroyView() {
        super.onDestroyView()
        // Only unsubscribes on view loss; workers keep running while the retained fragment lives.
        WorkersContainer.unsubscribe(fragmentWorkerIds)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Final teardown stops every worker this fragment started.
        WorkersContainer.stop(fragmentWorkerIds)
        Log.d(this::class.java.simpleName, "onDestroy()")

    }

    fun startWorker(worker: Worker, id: Int) {
        // Id recorded after start, so stop and unsubscribe cover it during teardown.
        WorkersContainer.addAndStart(worker, id)
        fragmentWorkerIds.add(id)
    }

    fun stopWorker(id: Int) {
        // Removed from tracking so teardown does not touch this id again.
        WorkersContainer.stop(id)
        fragmentWorkerIds.remove(id)
    }

    companion object {

        /**
         * Restarts the worker with the given id.
         * @param id worker id to restart
         */
        @JvmStatic
        protected fun restartWorker(id: Int) {
            // Acts by id on the shared container, not just this fragment's workers.
            WorkersContainer.restart(id)
        }

        /**
         * Checks whether a worker with the given id exists.
         * @param id Id of worker
         * @return true if worker exists, false otherwise
         */
        @JvmStatic
        protected fun workerExist(id: Int): Boolean {
            return WorkersContainer.getWorker(id) != null
        }


    }
}
