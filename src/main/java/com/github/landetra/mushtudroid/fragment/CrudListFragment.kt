/*
 * Turns create, update and delete actions from a CrudAdapter into observable workers and applies
 * what they emit to the adapter's rows. Each operation is registered in WorkersContainer under its
 * own id and stopped there on completion or error. Update and delete results find their row by
 * identity with the model the action received, and create results are added through
 * addNewItemToAdapter. The action listeners are attached in onViewCreated and removed in
 * onDestroyView.
 */
package com.github.landetra.mushtudroid.fragment

import android.os.Bundle
import android.view.View

import com.github.landetra.mushtudroid.adapter.CrudAdapter
import com.github.landetra.mushtudroid.workers.ObservableWorker
import com.github.landetra.mushtudroid.workers.WorkersContainer

import io.reactivex.Observable

class CrudListFragment<T : Any> : ListFragment<T>() {

    /**
     * Each id is taken once when the fragment is built, so every worker of that kind is added and
     * stopped under the same id.
     */
    private val modelCreatorWorkerId: Int = WorkersContainer.uniqueId
    private val modelUpdaterWorkerId: Int = WorkersContainer.uniqueId
    private val modelRemoverWorkerId: Int = WorkersContainer.uniqueId

    /**
     * Until replaced, the observables emit nothing and complete at once, so the actions leave the
     * adapter unchanged.
     */
    var mCreateObservable: ((model: T) -> Observable<T>) = { Observable.empty() }
    private var mUpdateObservable: ((model: T) -> Observable<T>) = { Observable.empty() }
    private var mDeleteObservable: ((model: T) -> Observable<T>) = { Observable.empty() }

    /**
     * Adapter-triggered creates go through createNewModel and so get its error listeners and
     * retry.
     */
    private var mCreateAction: ((data: T) -> Unit) = { createNewModel(it) }

    private var mDeleteAction: ((data: T, position: Int) -> Unit) = { data, _ ->
        ObservableWorker.create(mDeleteObservable(data)).also { worker ->
            WorkersContainer.addAndStart(worker, modelRemoverWorkerId)
            worker.subscribe(ObservableWorker.createCallback {
                // The item is looked up again when the delete is emitted, since rows added or
                // removed meanwhile move it away from the position captured when the action fired.
                onNext = { mAdapter?.run { removeData(indexOfFirst { it === data }) } }
                onComplete = { WorkersContainer.stop(modelRemoverWorkerId) }
                onErrorDoFirst = { WorkersContainer.stop(modelRemoverWorkerId) }
            })
        }
    }

    private var mUpdateAction: ((data: T, position: Int) -> Unit) = { data, _ ->
        ObservableWorker.create(mUpdateObservable(data)).also { worker ->
            WorkersContainer.addAndStart(worker, modelUpdaterWorkerId)
            worker.subscribe(ObservableWorker.createCallback {
                // The emitted model replaces the row holding the very instance that was edited,
                // found by reference rather than equality.
                onNext = { updated -> mAdapter?.updateData(updated) { it === data } }
                onComplete = { WorkersContainer.stop(modelUpdaterWorkerId) }
                onErrorDoFirst = { WorkersContainer.stop(modelUpdaterWorkerId) }
            })
        }
    }

    fun createNewModel(model: T) {
        ObservableWorker.create(mCreateObservable(model)).also { worker ->
            WorkersContainer.addAndStart(worker, modelCreatorWorkerId)
            worker.subscribe(ObservableWorker.createCallback {
                onNext = {
                    addNewItemToAdapter(it)
                }
                onComplete = { WorkersContainer.stop(modelCreatorWorkerId) }
                onErrorDoFirst = { WorkersContainer.stop(modelCreatorWorkerId) }
                onUnauthorizedError = { mUnauthorizedErrorListener?.invoke("create") }
                // the listener gets a retry action for the same model
                onIOError = { mNetworkErrorListener?.invoke { createNewModel(model) } }
                onOtherErrors = { mOtherErrorsListener?.invoke("create") }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (mAdapter as? CrudAdapter<T>)?.apply {
            addOnCreateActionListener(mCreateAction)
            addOnUpdateActionListener(mUpdateAction)
            addOnDeleteActionListener(mDeleteAction)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (mAdapter as? CrudAdapter<T>)?.apply {
            // This undoes the registration in onViewCreated, so a recreated view does not add a
            // second set of listeners.
            removeCrudActionListeners()
        }
    }

    companion object
}
