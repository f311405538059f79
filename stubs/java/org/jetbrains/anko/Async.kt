/*
 * Stand-in written for this project: replaces Anko commons' doAsync / AnkoAsyncContext / uiThread
 * (org.jetbrains.anko, not served by any registry). Only the members the app calls.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a [doAsync] task runs in: a weak reference to the object it was started from. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Background threads shared by every [doAsync] call; daemon threads so they never keep a JVM alive. */
private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/** Runs [task] on a background thread; a throwable is printed. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit(Callable {
        try {
            context.task()
        } catch (t: Throwable) {
            // This stub always prints the throwable, while Anko's doAsync also accepts an
            // exceptionHandler argument.
            t.printStackTrace()
        }
    })
}

/**
 * Runs [f] with the referenced object on the main thread (at once when already there, else posted
 * to the main looper). Returns false, running nothing, when the object has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        Handler(Looper.getMainLooper()).post { f(ref) }
    }
    return true
}
