/*
 * Stand-in for the parts of Anko that the app calls (Anko is not served).
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

fun bundleOf(vararg params: Pair<String, Any?>): Bundle =
        Bundle().apply { for ((key, value) in params) putSerializable(key, value as Serializable?) }

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor = Executors.newCachedThreadPool()

/** Runs the task off the main thread */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit { context.task() }
}

/** Runs f on the main thread, while the receiver is still there */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
