/*
 * Tests ObservableWorker and CompletableWorker as they run under WorkersContainer. Before each
 * test, RxJava's io scheduler is swapped for the trampoline, so a worker's source runs on the
 * calling thread. The tests then idle the main looper, so work posted there runs before the
 * assertions. Each test follows the same order: take an id, create the worker, addAndStart it,
 * subscribe a recording callback, idle, and stop. Each callback route appends a tag to the shared
 * events list, so the test checks the exact order of the tags.
 */
package com.github.landetra.mushtudroid.workers

import android.app.Application
import android.os.Looper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkerTest {

    /**
     * Tags in the order the callbacks fired. Tests that run several workers clear it between runs
     * so that one run's tags don't mix with the next.
     */
    private val events = mutableListOf<String>()

    @Before
    fun runIoWorkInline() {
        // With the trampoline, any subscribeOn(io) work runs at once on the caller, so no
        // background thread has to be awaited.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        // Undoes the scheduler swap so that it does not leak into later test classes.
        RxJavaPlugins.reset()
    }

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each handler adds its own tag. On an error, the assertions expect "first", then exactly one
     * of "io", "401" or "other", then "last".
     */
    private fun <T> recordingCallback() = ObservableWorker.createCallback<T> {
        onNext { events += "next $it" }
        onComplete { events += "complete" }
        onErrorDoFirst { events += "first" }
        onErrorDoLast { events += "last" }
        onIOError { events += "io" }
        onUnauthorizedError = { events += "401" }
        onOtherErrors { events += "other" }
    }

    /**
     * For example, Observable.just(1, 2) gives ["next 1", "next 2", "complete"]. A copy is
     * returned so that the next call's clear leaves it unchanged.
     */
    private fun <T> runWorker(source: Observable<T>): List<String> {
        events.clear()
        val id = WorkersContainer.getUniqueId()
        val worker = ObservableWorker.create(source)
        WorkersContainer.addAndStart(worker, id)
        worker.subscribe(recordingCallback())
        idleMain()
        WorkersContainer.stop(id)
        return events.toList()
    }

    /**
     * A Retrofit error response with the given status and an empty body. Status 401 and status 500
     * take different routes.
     */
    private fun httpError(code: Int) =
        HttpException(Response.error<Any>(code, ResponseBody.create(null, "")))

    @Test
    fun callbackGetsItemsThenCompletionOrOneRoutedError() {
        assertEquals(listOf("next 1", "next 2", "complete"), runWorker(Observable.just(1, 2)))
        assertEquals(listOf("first", "io", "last"), runWorker(Observable.error<Int>(IOException())))
        assertEquals(listOf("first", "401", "last"), runWorker(Observable.error<Int>(httpError(401))))
        assertEquals(listOf("first", "other", "last"), runWorker(Observable.error<Int>(httpError(500))))
    }

    @Test
    fun completableWorkerRunsOnceAndRoutesItsOutcome() {
        var runs = 0
        // The action counts its runs. The later check that runs is 1 shows that subscribing after
        // addAndStart does not run it again.
        val worker = CompletableWorker.create(Completable.fromAction { runs++ })
        WorkersContainer.addAndStart(worker, WorkersContainer.getUniqueId())
        worker.subscribe(recordingCallback())
        idleMain()
        assertEquals(listOf("complete"), events)
        assertEquals(1, runs)

        events.clear()
        // A 401 from a Completable takes the same 401 route as one from an Observable.
        val failing = CompletableWorker.create(Completable.error(httpError(401)))
        WorkersContainer.addAndStart(failing, WorkersContainer.getUniqueId())
        failing.subscribe(recordingCallback())
        idleMain()
        assertEquals(listOf("first", "401", "last"), events)
    }

    @Test
    fun workerKeepsItsResultAcrossUnsubscribeAndRunsAgainOnRestart() {
        var runs = 0
        val id = WorkersContainer.getUniqueId()
        // The emitted value is the run count, so "next 1" comes from the first run and "next 2"
        // from a rerun.
        val worker = ObservableWorker.create(Observable.fromCallable { ++runs })
        WorkersContainer.addAndStart(worker, id)
        worker.subscribe(recordingCallback())
        idleMain()

        // the view goes away and comes back: the cached result is replayed, the source not rerun
        WorkersContainer.unsubscribe(listOf(id))
        events.clear()
        // The worker is found again by its id. The !! fails the test if unsubscribe had removed
        // it.
        WorkersContainer.getObservableWorker<Int>(id)!!.subscribe(recordingCallback())
        idleMain()
        assertEquals(listOf("next 1", "complete"), events)
        assertEquals(1, runs)

        // restart runs the source again, so runs becomes 2 and the callback sees "next 2".
        WorkersContainer.restart(id)
        events.clear()
        worker.subscribe(recordingCallback())
        idleMain()
        assertEquals(listOf("next 2", "complete"), events)

        WorkersContainer.stop(id)
        // After stop, the id no longer resolves to a worker.
        assertEquals(null, WorkersContainer.getWorker(id))
    }
}
