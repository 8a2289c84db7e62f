/*
 * Bridges Android data-binding value holders to RxJava streams and gives them Kotlin operators.
 * Each observe() wraps Observable.create around a property-changed callback registered on the
 * holder; on every change notification the callback pushes the holder's current value, and
 * disposing the subscription removes that callback. invoke() reads the value, and inc/dec write a
 * new one back through set(). The holder notifies its callbacks when set() changes the value, so
 * each step taken with these operators reaches any active observe() subscriber. The bounded
 * inc/dec variants clamp with minOf/maxOf, or with the private coerce helpers for Byte, Short and
 * Char.
 */
package tv.calnoria.calnoria.extensions

import android.databinding.Observable as DataBindingObservable
import android.databinding.ObservableBoolean
import android.databinding.ObservableByte
import android.databinding.ObservableChar
import android.databinding.ObservableDouble
import android.databinding.ObservableField
import android.databinding.ObservableFloat
import android.databinding.ObservableInt
import android.databinding.ObservableLong
import android.databinding.ObservableParcelable
import android.databinding.ObservableShort
import android.os.Parcelable

import io.reactivex.Observable

// Emits block's result on every property change until the subscription is cancelled
private fun <T : DataBindingObservable, R> T.observe(block: (T) -> R): Observable<R> = Observable.create<R> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        // Fires for any property id, because id is never checked. Nothing is emitted at subscribe
        // time, so the first item arrives only after the first change.
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            // A throw from block becomes onError. RxJava then ends the stream and disposes the
            // emitter, which runs the cancellable and unregisters this callback.
            try {
                subscriber.onNext(block(observable as T))
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    // The cancellable holds this exact callback instance, so dispose removes only this
    // subscription's listener. Every subscription creates its own callback, so several subscribers
    // can be attached and removed independently.
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Same callback pattern as the private helper, with the read fixed to get(). The cast is safe
 * because the only object this callback is registered on is the receiver.
 */
fun ObservableInt.observe(): Observable<@UnsafeVariance Int> = Observable.create<@UnsafeVariance Int> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            // If get() throws, the stream errors out; later changes are not delivered after that.
            try {
                subscriber.onNext((observable as ObservableInt).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    // The cancellable is set before the callback is registered, so teardown is already wired when
    // notifications start.
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Byte variant of the same bridge: emits get() after each change notification and never at
 * subscribe time.
 */
fun ObservableByte.observe(): Observable<@UnsafeVariance Byte> = Observable.create<@UnsafeVariance Byte> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableByte).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Char variant: emits the current char after each change notification.
 */
fun ObservableChar.observe(): Observable<@UnsafeVariance Char> = Observable.create<@UnsafeVariance Char> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableChar).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Long variant: emits the current long after each change notification.
 */
fun ObservableLong.observe(): Observable<@UnsafeVariance Long> = Observable.create<@UnsafeVariance Long> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableLong).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Short variant: emits the current short after each change notification.
 */
fun ObservableShort.observe(): Observable<@UnsafeVariance Short> = Observable.create<@UnsafeVariance Short> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableShort).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Float variant. set() only notifies on a change in value, so writing the same float again emits
 * nothing.
 */
fun ObservableFloat.observe(): Observable<@UnsafeVariance Float> = Observable.create<@UnsafeVariance Float> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableFloat).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Double variant: emits the current double after each change notification.
 */
fun ObservableDouble.observe(): Observable<@UnsafeVariance Double> = Observable.create<@UnsafeVariance Double> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableDouble).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Boolean variant: emits the current flag after each change notification.
 */
fun ObservableBoolean.observe(): Observable<@UnsafeVariance Boolean> = Observable.create<@UnsafeVariance Boolean> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableBoolean).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * get() may return null here. RxJava 2 rejects a null onNext by signalling a NullPointerException
 * through onError, so a field set to null ends the stream.
 */
fun <T> ObservableField<T>.observe(): Observable<@UnsafeVariance T> = Observable.create<@UnsafeVariance T> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableField<T>).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Parcelable variant. As with ObservableField, a null value ends the stream with an error instead
 * of emitting.
 */
fun <T : Parcelable> ObservableParcelable<T>.observe(): Observable<@UnsafeVariance T> = Observable.create<@UnsafeVariance T> { subscriber ->
    val onPropertyChangedCallback = object : DataBindingObservable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: DataBindingObservable, id: Int) {
            try {
                subscriber.onNext((observable as ObservableParcelable<T>).get())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
    subscriber.setCancellable { removeOnPropertyChangedCallback(onPropertyChangedCallback) }
    addOnPropertyChangedCallback(onPropertyChangedCallback)
}

/**
 * Lets a holder be read as `count()` instead of `count.get()`. Each of these overloads only reads
 * the value and changes nothing.
 */
operator fun ObservableInt.invoke() = get()
operator fun ObservableByte.invoke() = get()
operator fun ObservableChar.invoke() = get()
operator fun ObservableLong.invoke() = get()
operator fun ObservableShort.invoke() = get()
operator fun ObservableFloat.invoke() = get()
operator fun ObservableDouble.invoke() = get()
operator fun ObservableBoolean.invoke() = get()
operator fun <T> ObservableField<T>.invoke() = get()
operator fun <T : Parcelable> ObservableParcelable<T>.invoke() = get()

/**
 * apply returns the same holder, so `x++` on a var reassigns x to the object it already held. The
 * increment wraps on overflow, for example Int.MAX_VALUE becomes Int.MIN_VALUE.
 */
operator fun ObservableInt.inc() = apply { set(get() + 1) }
/**
 * get() + 1 is computed as an Int and then narrowed, so 127 becomes 128 and then -128.
 */
operator fun ObservableByte.inc() = apply { set((get() + 1).toByte()) }
operator fun ObservableChar.inc() = apply { set((get() + 1).toChar()) }
operator fun ObservableLong.inc() = apply { set(get() + 1) }
operator fun ObservableShort.inc() = apply { set((get() + 1).toShort()) }
/**
 * For large floats adding 1 can leave the value unchanged, for example 1e8f + 1 == 1e8f. In that
 * case set() stores an equal value and fires no notification.
 */
operator fun ObservableFloat.inc() = apply { set(get() + 1) }
operator fun ObservableDouble.inc() = apply { set(get() + 1) }

/**
 * Clamps after adding. With max 10, 9 becomes 10 and 10 stays 10. A value already above max drops
 * to max, so 15 becomes 10.
 */
fun ObservableInt.inc(max: Int) = apply { set(minOf(get() + 1, max)) }
/**
 * Narrowing to Byte happens before the clamp. For example, get 5 with max 5 gives 6, which is
 * coerced back to 5.
 */
fun ObservableByte.inc(max: Byte) = apply { set((get() + 1).toByte().coerceAtMost(max)) }
fun ObservableChar.inc(max: Char) = apply { set((get() + 1).toChar().coerceAtMost(max)) }
fun ObservableLong.inc(max: Long) = apply { set(minOf(get() + 1, max)) }
fun ObservableShort.inc(max: Short) = apply { set((get() + 1).toShort().coerceAtMost(max)) }
fun ObservableFloat.inc(max: Float) = apply { set(minOf(get() + 1, max)) }
fun ObservableDouble.inc(max: Double) = apply { set(minOf(get() + 1, max)) }

/**
 * Unbounded decrement that wraps on underflow, for example Int.MIN_VALUE becomes Int.MAX_VALUE.
 */
operator fun ObservableInt.dec() = apply { set(get() - 1) }
/**
 * As with inc, the subtraction is done in Int and then narrowed back to Byte.
 */
operator fun ObservableByte.dec() = apply { set((get() - 1).toByte()) }
operator fun ObservableChar.dec() = apply { set((get() - 1).toChar()) }
operator fun ObservableLong.dec() = apply { set(get() - 1) }
operator fun ObservableShort.dec() = apply { set((get() - 1).toShort()) }
operator fun ObservableFloat.dec() = apply { set(get() - 1) }
operator fun ObservableDouble.dec() = apply { set(get() - 1) }

/**
 * Clamps after subtracting. With min 0, 1 becomes 0 and 0 stays 0 because -1 is raised to 0. A
 * value below min rises to min.
 */
fun ObservableInt.dec(min: Int) = apply { set(maxOf(get() - 1, min)) }
/**
 * Narrowed to Byte first, then raised to min by the private coerceAtLeast below.
 */
fun ObservableByte.dec(min: Byte) = apply { set((get() - 1).toByte().coerceAtLeast(min)) }
fun ObservableChar.dec(min: Char) = apply { set((get() - 1).toChar().coerceAtLeast(min)) }
fun ObservableLong.dec(min: Long) = apply { set(maxOf(get() - 1, min)) }
fun ObservableShort.dec(min: Short) = apply { set((get() - 1).toShort().coerceAtLeast(min)) }
fun ObservableFloat.dec(min: Float) = apply { set(maxOf(get() - 1, min)) }
fun ObservableDouble.dec(min: Double) = apply { set(maxOf(get() - 1, min)) }

/**
 * Returns minimumValue when the receiver is smaller, otherwise the receiver. The bounded dec calls
 * this helper for Byte.
 */
private fun Byte.coerceAtLeast(minimumValue: Byte): Byte {
    if (this < minimumValue) return minimumValue
    return this
}
/**
 * Short lower bound used by dec(min). With min 3, a value of 2 becomes 3.
 */
private fun Short.coerceAtLeast(minimumValue: Short): Short {
    if (this < minimumValue) return minimumValue
    return this
}
/**
 * Char lower bound used by dec(min); chars are compared by code unit.
 */
private fun Char.coerceAtLeast(minimumValue: Char): Char {
    if (this < minimumValue) return minimumValue
    return this
}
/**
 * Returns maximumValue when the receiver is larger, otherwise the receiver. The bounded inc calls
 * this helper for Byte.
 */
private fun Byte.coerceAtMost(maximumValue: Byte): Byte {
    if (this > maximumValue) return maximumValue
    return this
}
/**
 * Short upper bound used by inc(max). With max 3, a value of 4 becomes 3.
 */
private fun Short.coerceAtMost(maximumValue: Short): Short {
    if (this > maximumValue) return maximumValue
    return this
}
/**
 * Char upper bound used by inc(max); chars are compared by code unit.
 */
private fun Char.coerceAtMost(maximumValue: Char): Char {
    if (this > maximumValue) return maximumValue
    return this
}
