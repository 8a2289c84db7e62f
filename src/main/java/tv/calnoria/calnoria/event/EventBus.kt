/*
 * Routes each posted Event through one shared PublishSubject to handlers grouped under a
 * subscriber key. Each subscribe call adds its disposable to that key's CompositeDisposable, and
 * unsubscribe disposes the whole group. Handlers only receive events posted after they subscribe.
 */
package tv.calnoria.calnoria.event

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class EventBus {
    companion object {
        val default = EventBus()
    }

    private val disposables = mutableMapOf<Any, CompositeDisposable>()
    private val publishSubject = PublishSubject.create<Any>()

    fun <T: Event>subscribe(eventClass: Class<T>, subscriber: Any, consumer: (T) -> Unit) {
        // ofType passes only events of eventClass or its subclasses, such as Event.Authentication.
        val disposable = publishSubject.ofType(eventClass)
                .subscribe(Consumer { event -> consumer(event) })

        disposables.getOrPut(subscriber) { CompositeDisposable() }
                .also {
                    it.add(disposable)
                }
    }

    fun unsubscribe(subscriber: Any) {
        disposables[subscriber]?.clear()
        disposables.remove(subscriber)
    }

    fun isSubscribed(subscriber: Any): Boolean {
        return disposables[subscriber] != null
    }

    fun post(event: Event) {
        publishSubject.onNext(event)
    }
}
