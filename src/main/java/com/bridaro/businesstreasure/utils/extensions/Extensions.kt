/*
 * Provides coroutine loading tied to a LifecycleOwner, result delivery on the main thread, and
 * small view, toast, image and list shortcuts. A request goes through load, which runs on IO in
 * the owner's lifecycleScope, and then through then or thenGetData, which await the Deferred on
 * Main. The Deferred belongs to the owner's scope, so destroying the owner cancels it, and the
 * main-thread side then does nothing. Each JvmName twin gives Java callers a plain static
 * function.
 */
package com.bridaro.businesstreasure.utils.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bridaro.businesstreasure.App
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.bean.BaseResp
import com.bumptech.glide.Glide
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Runs the block off the main thread; it is cancelled when the owner is destroyed.
 */
fun <T> LifecycleOwner.load(block: suspend CoroutineScope.() -> T): Deferred<T> =
    lifecycleScope.async(Dispatchers.IO, block = block)

/**
 * An extension compiles to a static method whose first parameter is the receiver. Without the
 * JvmName this twin would have the same JVM signature and clash with it. The same holds for the
 * other JvmName twins below.
 */
@JvmName("loadWith")
fun <T> load(owner: LifecycleOwner, block: suspend CoroutineScope.() -> T): Deferred<T> = owner.load(block)

/**
 * Hands the whole result to the block on the main thread. A failed request shows a toast and
 * runs only finally; a cancelled one runs nothing.
 */
private fun <T> Deferred<T>.onMain(block: (T) -> Unit, finally: () -> Unit): Job =
    CoroutineScope(Dispatchers.Main).launch {
        // The launching scope is not tied to any lifecycle. Only cancellation of the awaited
        // Deferred stops delivery.
        val result = try {
            await()
        } catch (e: CancellationException) {
            return@launch
        } catch (e: Exception) {
            App.instance.showToast("网络异常，请稍后再试")
            finally()
            return@launch
        }
        // finally runs exactly once on every path that was not cancelled, whether block returns or
        // throws.
        try {
            block(result)
        } finally {
            finally()
        }
    }

/**
 * Infix, so Kotlin code reads load { … } then { … }. Its finally does nothing.
 */
infix fun <T> Deferred<T>.then(block: (T) -> Unit): Job = onMain(block) {}

/**
 * The block gets data only when code is 200; any other code shows the server's msg.
 */
fun <T> Deferred<BaseResp<T>>.thenGetDataWithFinally(onSuccess: (T?) -> Unit, finally: () -> Unit): Job =
    onMain({ if (it.code == 200) onSuccess(it.data) else App.instance.showToast(it.msg) }, finally)

fun <T> Deferred<BaseResp<T>>.thenGetData(block: (T?) -> Unit): Job = thenGetDataWithFinally(block) {}

@JvmName("thenGetDataOf")
fun <T> thenGetData(deferred: Deferred<BaseResp<T>>, block: (T?) -> Unit): Job = deferred.thenGetData(block)

fun TextView?.setContent(content: String?) {
    // A null view is skipped, and null content shows as empty text.
    this?.text = content ?: ""
}

fun TextView.getContent(): String = text.toString().trim()

/**
 * attachToRoot is false, so the parent only supplies layout params and the caller adds the view.
 */
fun ViewGroup.inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

fun View.getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(context, id)

/**
 * Loads an image URL or Uri as a round avatar, with the default head until it arrives.
 */
fun ImageView.loadAvatarImageUrl(url: Any?) {
    Glide.with(context).load(url).placeholder(R.mipmap.icon_head).circleCrop().into(this)
}

fun Context.image2Base64(uri: Uri, callback: (String) -> Unit) {
    // If the resolver yields no stream, the callback is never called. The whole file is read into
    // memory before encoding.
    val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
    // NO_WRAP keeps the Base64 output on a single line.
    callback(Base64.encodeToString(bytes, Base64.NO_WRAP))
}

@JvmName("image2Base64Of")
fun image2Base64(context: Context, uri: Uri, callback: (String) -> Unit) = context.image2Base64(uri, callback)

fun Context.showToast(msg: String?) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.showToast(msg: String?) {
    // A detached fragment has no context, so no toast is shown.
    context?.showToast(msg)
}

/**
 * A tap within interval ms of the last handled one, or after the owner stopped, is ignored.
 */
fun View.setShakeClick(owner: LifecycleOwner, interval: Long = 1000, action: () -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // The view's tag holds the time of the last handled tap and replaces any other tag. A tag
        // that is not a Long counts as no earlier tap.
        val last = tag as? Long
        // Example with interval 1000: taps at 5000, 5600 and 6000 ms run, skip and run. Skipped
        // taps leave the tag alone, so the window always counts from the last tap that ran.
        if (last != null && now - last < interval) return@setOnClickListener
        if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@setOnClickListener
        tag = now
        action()
    }
}

fun <T> MutableList<T>.refreshData(list: List<T>?) {
    clear()
    // A null list leaves this list empty.
    list?.let { addAll(it) }
}

fun LinearLayout.addPictureLabel(text: String) {
    // The label is sized to its text (-2 is WRAP_CONTENT for both sides) with a 12 px end margin.
    // The padding values are pixels too.
    addView(TextView(context).apply {
        this.text = text
        textSize = 11f
        setPadding(12, 4, 12, 4)
        setBackgroundResource(R.drawable.shape_oval_gray)
    }, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = 12 })
}
