/*
 * Reads the DAO's uploads list on subscription, emits it as one item and completes; any exception
 * from the read goes to onError instead.
 */
package ir.belvivia.inet.persistance

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import ir.belvivia.inet.model.PersistableUploadTask

class UploadsSubscriber (private val dao:TaskDao):ObservableOnSubscribe<List<PersistableUploadTask>>{

    override fun subscribe(e: ObservableEmitter<List<PersistableUploadTask>>) {
        try {
            e.onNext(dao.uploads)
            e.onComplete()
        }catch (ex:Exception){
            e.onError(ex)
        }
    }
}
