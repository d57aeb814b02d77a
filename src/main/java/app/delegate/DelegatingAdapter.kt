/*
 * Routes calls from many unrelated interfaces to one wrapped object. The integer kind fixed at
 * construction records which role an instance plays, and target holds the object that each method
 * casts and forwards to. Secondary constructors set the kind for their role and build a fitting
 * target, such as a content-info holder, an observer, a header array or an access-ordered map.
 * Each delegating method assumes target has the type its role needs, so calling a method outside
 * that role throws at the cast. The session methods share state through the SessionManager
 * preferences: timeouts set startNewSession, and startSession clears it after logging the session
 * events.
 */
package app.delegate

import android.app.ActivityManager
import android.app.Service
import android.content.ClipDescription
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
import android.text.TextUtils
import android.view.MenuItem
import android.webkit.JsPromptResult
import android.webkit.WebView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import apiclient.ClientConnection
import apiclient.ConnectionListener
import appbar.ToolbarCallbackAdapter
import binder.BaseProxy
import boundary.BoundaryReflection
import com.getcapacitor.PluginCall
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import compat.TripleHolder
import coroutines.SuspendContinuation
import datastore.DataStoreContract
import datastore.FileDataStore
import encoding.ByteEncoding
import flow.DataFlow
import functions.BinaryFunction
import functions.UnaryFunction
import http.HeadersBuilder
import inputcontent.PlatformContentInfo
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import java.util.LinkedHashMap
import logging.LogChannel
import menu.MenuCallback
import menu.MenuModel
import menu.PresenterCallback
import menu.SubMenuModel
import operators.SingleOperator
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import providers.ValueProvider
import remote.RemoteClient
import remote.RemoteService
import rpc.RequestMetadata
import rpcclient.ClientStream
import rpcclient.StreamTransportState
import rpcinternal.DeferredRunnable
import rpcinternal.StreamCallback
import rpcinternal.StreamState
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import tracing.TraceMarker
import transforms.UpdateTransform
import drataren.ProviderFactory
import widget.MenuPresenterBase
import widget.ScrollListener
import widget.ToolbarMenuClickAdapter

/**
 * Multi-purpose adapter; [kind] selects the role and [target] holds the wrapped object.
 */
@Suppress("UNCHECKED_CAST")
class DelegatingAdapter(@JvmField val kind: Int, @JvmField var target: Any?) :
    EventInterceptor, PresenterCallback, MenuCallback, ScrollListener, SingleObserver<Any>, ProviderFactory, StreamCallback, remote.ServiceCall, Continuation<Any?, Any?>, org.apache.cordova.h0_2,
    ValueProvider, DataStoreContract, ConnectionListener {

    /**
     * Kind 8. On API 25 (N_MR1) and later the target is a PlatformContentInfo; on earlier versions
     * it is a TripleHolder built from the same three values plus the extra argument 11.
     */
    constructor(uri: Uri?, clipDescription: ClipDescription?, linkUri: Uri?) : this(8,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) PlatformContentInfo(
            uri,
            clipDescription,
            linkUri
        ) else TripleHolder(uri, clipDescription, linkUri, 11)
    )

    /**
     * Kind 9 keeps only the observer and does not store source, so onSubscribe, onSuccess and
     * onError all forward to observer.
     */
    constructor(source: SingleOperator?, observer: SingleObserver<*>?) : this(9, observer) {}

    constructor(produceNewData: UnaryFunction) : this(18, produceNewData) {
    }

    constructor(headers: List<*>?) : this(20, headers) {
    }

    /**
     * Kind 26 copies the builder's names-and-values list into an array of the same size. toString
     * later reads that array as alternating name and value entries.
     */
    constructor(builder: HeadersBuilder) : this(26, builder.namesAndValues.let { it.toArray(arrayOfNulls<String>(it.size)) })

    /**
     * Only kind 24 gets a target here: an empty LinkedHashMap with accessOrder true, so iteration
     * runs from least to most recently accessed. Every other kind starts with a null target.
     */
    constructor(kind: Int) : this(
        kind,
        if (kind != 24) null else LinkedHashMap<Any?, Any?>(0, 0.75f, true)
    )

    override fun onSubscribe(
        subscription: Disposable
    ) {
        (target as SingleObserver<Any>).onSubscribe(subscription)
    }

    /**
     * Marshals the wrapped data into a Parcel, sends it to the remote service as transaction code
     * 1, and then completes the task with a null result.
     */
    override fun accept(client: Any?, completionSource: Any?) {
        val remoteClient: com.google.android.gms.common.internal.f_2 = client as RemoteClient
        val completion = completionSource as TaskCompletionSource<Any?>
        val service: BaseProxy = remoteClient.getService() as RemoteService
        val data = target as com.google.android.gms.common.internal.s_2?
        val parcel = Parcel.obtain()
        // The interface token is written first so the receiving side can check the descriptor
        // before it reads the payload.
        parcel.writeInterfaceToken(service.descriptor)
        // A 0/1 presence flag comes before the data, so a null target is sent as a single 0.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        }
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for the remote
            // side, which is why no reply parcel is passed.
            service.remote.transact(1, parcel, null, 1)
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            parcel.recycle()
        }
        // The result is set only after transact returns normally; if transact throws, the
        // exception propagates and the completion source stays unset.
        completion.setResult(null)
    }

    /**
     * When a submenu changes, its parent's root menu is closed with false first, and only then is
     * the presenter's callback told. A null callback means nothing is forwarded.
     */
    override fun onItemChanged(menu: MenuModel?, closing: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val presenter = target as MenuPresenterBase

        presenter.callback?.onItemChanged(menu, closing)
    }

    override fun produce(
        transform: BinaryFunction?,
        continuation: SuspendContinuation?
    ): Any? {
        // The transform is wrapped in an UpdateTransform with null and 0 before it reaches the
        // data store, together with the caller's continuation.
        return (target as FileDataStore).produce(UpdateTransform(transform, null, 0), continuation)
    }

    override fun createWebView(view: WebView?): WebViewProviderBoundaryInterface? {
        // The factory's result goes through BoundaryReflection.castTo for the boundary interface,
        // so the caller receives whatever castTo returns, not the raw object.
        return BoundaryReflection.castTo(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        ) as WebViewProviderBoundaryInterface?
    }

    /**
     * If F is null, the safe call skips the notification.
     */
    override fun notifyItem(menu: MenuModel?) {
        (target as ActionMenuView).F?.notifyItem(menu)
    }

    /**
     * Returns true only when the toolbar's Q reports handlesSelection, or when the window callback
     * consumes the item under feature id 0. With no K listener, or no S listener, the result is
     * false.
     */
    override fun dispatchMenuItem(menu: MenuModel?, item: MenuItem?): Boolean {
        val listener = (target as ActionMenuView).K
        if (listener != null) {
            val toolbar: Toolbar = (listener as ToolbarMenuClickAdapter).toolbar
            val handled: Boolean
            if (toolbar.Q.handlesSelection()) {
                handled = true
            } else {
                val itemListener = toolbar.S
                handled = if (itemListener != null) (itemListener as ToolbarCallbackAdapter).actionBar.windowCallback.onMenuItemSelected(0, item) else false
            }
            if (handled) {
                return true
            }
        }
        return false
    }

    override fun supportedFeatures(): Array<String?>? {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    override fun onCode(code: Int) {
    }

    override fun getData(): DataFlow {
        return (target as FileDataStore).dataFlow
    }

    override fun getStatics(): StaticsBoundaryInterface? {
        // Same conversion as createWebView: the raw statics object is passed through castTo for
        // StaticsBoundaryInterface.
        return BoundaryReflection.castTo(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface?
    }

    override fun onFlag(flag: Int) {
    }

    override fun onMeasure(position: Int, offset: Float) {
    }

    fun resolveCall(){
        (target as PluginCall).resolve()
    }

    /**
     * Returns false for the presenter's own menu, so only other menus reach the callback; a null
     * callback also yields false.
     */
    override fun dispatchSubMenu(menu: MenuModel?): Boolean {
        if (menu == (target as MenuPresenterBase).menu) {
            return false
        }

        return (target as MenuPresenterBase).callback?.dispatchSubMenu(menu) ?: false
    }

    /**
     * Exactly one of confirm or cancel is called on the prompt result. When confirmed is false,
     * value is ignored.
     */
    fun confirmPrompt(value: String?, confirmed: Boolean) {
        if (confirmed) {
            (target as JsPromptResult).confirm(value)
        } else {
            (target as JsPromptResult).cancel()
        }
    }

    /**
     * Posts a DeferredRunnable of kind 3 that wraps this adapter onto the manager's handler, so
     * the work runs later on that handler's thread rather than inside this call.
     */
    fun scheduleUpdate() {
        (target as ClientConnection).manager.handler.post(DeferredRunnable(3, this))
    }

    fun applyState(enabled: Boolean) {
        (target as StreamState).listener.onStateChanged((target as StreamState).stateId, enabled)
    }

    fun sendRequest(headers: RequestMetadata?, payload: ByteArray?) {
        TraceMarker.begin()
        // Builds the request path from the method's full name. For example, a method named
        // pkg.Svc/Call with a payload becomes /pkg.Svc/Call?<encoded payload>.
        var msg = "/" + (target as ClientStream).method.fullName
        // A payload switches the stream to GET and is carried in the query string, encoded with
        // the default byte encoding.
        if (payload != null) {
            (target as ClientStream).useGet = true
            msg += "?" + ByteEncoding.defaultEncoding.encode(payload)
        }
        // Starting the transport state happens while holding that state's own lock.
        synchronized((target as ClientStream).transportState.lock) {
            StreamTransportState.start((target as ClientStream).transportState, headers, msg)
        }
    }

    override fun onError(error: Throwable) {
        var e = error
        // If the hook itself fails with an error that throwIfFatal lets through, both that
        // failure and the original error reach the observer as one CompositeException.
        try {
            // If this hook throws, the failure is combined with the original error below.
            InAppMessageStreamManager.t(e)
        } catch (failure: Throwable) {
            Exceptions.throwIfFatal(failure)
            e = CompositeException(e, failure)
        }
        (target as SingleObserver<Any>).onError(e)
    }

    override fun onSuccess(value: Any) {
        (target as SingleObserver<Any>).onSuccess(value)
    }

    /**
     * Runs on the worker thread. When the session has timed out, it sets startNewSession and
     * starts a session at once only if the process importance is IMPORTANCE_FOREGROUND; otherwise
     * the flag stays set for the next onSessionTick to act on.
     */
    fun checkForeground() {
        val manager = target as SessionManager
        manager.assertOnWorkerThread()
        val prefs = manager.preferences()
        if (prefs.isSessionTimedOut(System.currentTimeMillis())) {
            manager.preferences().startNewSession.set(true)
            val rpi = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills the passed RunningAppProcessInfo in place; its importance is
            // read next.
            ActivityManager.getMyMemoryState(rpi)
            if (rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                manager.logger().debug.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    fun logEvent(level: Int, message: String?, args: List<*>, appSide: Boolean, serviceSide: Boolean) {
        val component: BaseComponent = target as MeasurementComponent
        val channel: LogChannel
        // The level is mapped through a lookup into cases: 1 errors, 2 warnings, 3 info, 4 debug,
        // anything else verbose. For cases 2 and 3, appSide takes priority over serviceSide.
        when (d1_2.a[q.e_2.b(level)]) {
            1 -> channel = component.logger().errors
            2 -> channel = if (appSide) {
                component.logger().appWarnings
            } else {
                if (serviceSide) {
                    component.logger().serviceWarnings
                } else {
                    component.logger().warnings
                }
            }
            3 -> {
                channel = if (appSide) {
                    component.logger().appInfo
                } else {
                    if (serviceSide) {
                        component.logger().serviceInfo
                    } else {
                        component.logger().info
                    }
                }
            }
            4 -> channel = component.logger().debug
            else -> channel = component.logger().verbose
        }
        // One to three arguments use the positional overloads; logThree takes the message first,
        // while logOne and logTwo take it after the first argument. With zero or more than three
        // arguments only the message is logged.
        if (args.size == 1)
            channel.logOne(args[0], message)
        else if (args.size == 2)
            channel.logTwo(args[0], message, args[1])
        else if (args.size == 3)
            channel.logThree(message, args[0], args[1], args[2])
        else
            channel.log(message)
    }

    /**
     * Order matters: the timeout check runs first, then lastActiveTime is updated, then a session
     * starts if the flag is set. The flag may also still be set from checkForeground or from an
     * earlier disabled start.
     */
    fun onSessionTick(timestamp: Long) {
        (target as SessionManager).assertOnWorkerThread()
        (target as SessionManager).assertInitialized()
        if ((target as SessionManager).preferences().isSessionTimedOut(timestamp)) {
            (target as SessionManager).preferences().startNewSession.set(true)
            ((target as SessionManager).owner as MeasurementHost).sessionObserver().onSessionTimeout()
        }
        (target as SessionManager).preferences().lastActiveTime.set(timestamp)
        if ((target as SessionManager).preferences().startNewSession.get()) {
            startSession(timestamp)
        }
    }

    fun startSession(timestamp: Long) {
        (target as SessionManager).assertOnWorkerThread()
        // When the host is not enabled nothing happens, and startNewSession is left as it was.
        if (((target as SessionManager).owner as MeasurementHost).isEnabled()) {
            (target as SessionManager).preferences().lastActiveTime.set(timestamp)
            val msg = SystemClock.elapsedRealtime()
            (target as SessionManager).logger().debug.logOne(msg, "Session started, time")
            // The session id is the timestamp in whole seconds, so 12345678 ms gives 12345. It is
            // stored as the _sid user property, in preferences and in the _s event bundle.
            val sessionId = timestamp / 1000
            (target as SessionManager).events().setUserProperty(timestamp, sessionId, "auto", "_sid")
            (target as SessionManager).preferences().sessionId.set(sessionId)
            (target as SessionManager).preferences().startNewSession.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            (target as SessionManager).events().logEvent("auto", "_s", bundle, timestamp)
            val extra = (target as SessionManager).preferences().sessionStartExtra.get()
            // The _ssr event is logged only for a non-empty extra; both null and an empty string
            // skip it.
            if (!TextUtils.isEmpty(extra)) {
                val extraBundle = Bundle()
                extraBundle.putString("_ffr", extra)
                (target as SessionManager).events().logEvent("auto", "_ssr", extraBundle, timestamp)
            }
        }

    }

    override fun onLogEvent(origin: String?, eventName: String?, params: Bundle?) {
        val recorder = target as EventLogger
        // Only a null or empty origin is accepted; any other origin throws. The params are then
        // logged as an auto _err event stamped with the current wall-clock time.
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        recorder.logEventWithFlags("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    fun getLogger(): MeasurementLogger {
        // Obtains the host for the wrapped Service and checks it is initialized before handing out
        // its logger.
        val s = MeasurementHost.obtain(target as Service, null, null).logger
        MeasurementHost.verifyInitialized(s)
        return s
    }

    override fun then(task: Task<Any?>): Any? {
        // Copying into a fresh list fixes the set of tasks that whenAll waits on at the moment of
        // this call.
        val tasks = arrayListOf<Task<*>>()
        tasks.addAll(target as List<Task<*>>)
        // The returned task completes once every listed task completes, and it fails if any of
        // them fails.
        return Tasks.whenAll(tasks)
    }

    override fun toString(): String {
        when (kind) {
            26 -> {
                // Name/value pairs, one "name: value" per line
                val sb = java.lang.StringBuilder()
                val namesAndValues = target as Array<String?>
                // The size/2 bound pairs entries, so an odd trailing name is never printed; null
                // entries print as "null".
                for (i in 0 until namesAndValues.size / 2) {
                    sb.append(if (i * 2 in 0..(namesAndValues.size - 1)) namesAndValues[i * 2] else null).append(": ")
                        .append(if (i * 2 + 1 in 0..(namesAndValues.size - 1)) namesAndValues[i * 2 + 1] else null)
                        .append("\n")
                }
                return sb.toString()
            }
            else -> {
                return super.toString()
            }
        }
    }

    override fun getCachedValue(): Any? {
        return (target as androidx.emoji2.text.o_2).l
    }
}
