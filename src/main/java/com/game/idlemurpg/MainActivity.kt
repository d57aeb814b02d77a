package com.game.idlemurpg

import activity.result.ActivityResult
import activity.result.ActivityResultLauncher
import activity.result.IntentSenderRequest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ComponentCallbacks2
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.game.idlemurpg.cdn.AssetCacheEngine
import com.game.idlemurpg.cdn.AssetCachePlugin
import com.game.idlemurpg.cdn.CdnInterceptWebViewClient
import com.getcapacitor.BridgeActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.perf.FirebasePerformance
import com.google.android.gms.tasks.TaskExecutors
import drataren.TaggedHolder

/**
 * Capacitor host activity for the game.
 *
 * Registers the bridge plugins, keeps the window fullscreen, tunes the
 * WebView, installs the CDN cache intercept and enforces immediate
 * Play app updates.
 */
class MainActivity : BridgeActivity() {

    // ── Play App Update state ────────────────────────────────────────
    private var updateLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    private var appUpdateManager: AppUpdateManager? = null
    // Set while a launched update flow has not answered, so overlapping checks launch it once.
    private var updateFlowRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Register every bridge plugin before super.onCreate().
        registerPlugin(com.game.idlemurpg.cdn.AssetCachePlugin::class.java)
        registerPlugin(CrashBridgePlugin::class.java)
        registerPlugin(AnalyticsBridgePlugin::class.java)
        registerPlugin(MessagingBridgePlugin::class.java)
        registerPlugin(PerfBridgePlugin::class.java)
        registerPlugin(PlayGamesBridgePlugin::class.java)
        registerPlugin(BillingBridgePlugin::class.java)
        registerPlugin(ReviewBridgePlugin::class.java)

        // Register the update result launcher before super.onCreate().
        updateLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleUpdateResult(result)
        }

        // The plugins and the result launcher must be registered before this call. The bridge is
        // built here from the plugins registered so far, and registerForActivityResult throws once
        // the activity has reached STARTED.
        super.onCreate(savedInstanceState)

        // ── Firebase: Crashlytics, Analytics, Performance, In-App Messaging
        initFirebaseSpark()

        // These four steps share one try, so a throw in an early step skips every later one. For
        // example, a failed enableFullScreen leaves the WebView untuned and the CDN intercept not
        // installed.
        try {
            // Draw behind the system bars and go fullscreen.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            enableFullScreen()
            tuneWebView()
            installCdnIntercept()
        } catch (t: Throwable) {
            Log.w("MainActivity", "init failed", t)
            // Surface boot-time crashes to Crashlytics too.
            try { FirebaseCrashlytics.getInstance().recordException(t) } catch (ignored: Throwable) {}
        }

        // Runs even when the setup above failed, so the forced update still applies.
        checkForForceUpdate()
    }

    override fun onDestroy() {
        // The cache engine is stopped before the activity is torn down. A failure in
        // super.onDestroy() is logged instead of propagated.
        try { AssetCacheEngine.peek()?.stop() } catch (ignored: Throwable) {}
        try { super.onDestroy() } catch (t: Throwable) { Log.w("MainActivity", "onDestroy issue", t) }
    }

    override fun onPause() {
        try { AssetCacheEngine.peek()?.onPause() } catch (ignored: Throwable) {}
        try { RetentionScheduler.onUserInactive(this) } catch (ignored: Throwable) {}
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Leaving the app can bring the system bars back, so fullscreen is applied again on
            // each resume.
            enableFullScreen()
            AssetCacheEngine.peek()?.onResume()
        } catch (ignored: Throwable) {}
        try { RetentionScheduler.onUserActive(this) } catch (ignored: Throwable) {}
        // Re-check for a forced update on every return to the foreground.
        checkForForceUpdate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Any level from TRIM_MEMORY_RUNNING_LOW (10) upward pauses the cache engine, which
        // includes UI_HIDDEN (20) and the background levels. Lower levels such as RUNNING_MODERATE
        // (5) leave it running.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            try { AssetCacheEngine.peek()?.onPause() } catch (ignored: Throwable) {}
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Re-apply fullscreen when the window regains focus.
            try { enableFullScreen() } catch (t: Throwable) {
                Log.w("MainActivity", "fullscreen re-apply failed", t)
            }
        }
    }

    // ── Fullscreen ──────────────────────────────────────────────────

    private fun enableFullScreen() {
        val window = window
        val root = window.decorView
        val insetsController: WindowInsetsControllerCompat =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowInsetsControllerCompat.Impl35(window, TaggedHolder(root), 1)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat.Impl30(window, TaggedHolder(root), 1)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowInsetsControllerCompat.Impl26(window, TaggedHolder(root), 0)
            } else {
                WindowInsetsControllerCompat.Impl30(window, TaggedHolder(root), 0)
            }
        // 519: all system bar inset types
        insetsController.hide(519)
        insetsController.applySystemBarsBehavior()
        // Below API 30 the legacy flags are set as well. IMMERSIVE_STICKY lets swiped-in bars show
        // only briefly, and the LAYOUT_ flags keep content laid out under the bars so it does not
        // shift.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            this.window.decorView.systemUiVisibility =
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    // ── Firebase Crashlytics / Analytics / Perf / IAM init ───────
    //   Each SDK is wrapped in its own try block so that one failing
    //   SDK does not skip the others.
    /**
     * Enables collection for Crashlytics, Analytics and Performance and
     * un-suppresses In-App Messaging.
     */
    private fun initFirebaseSpark() {
        // ── 1. Crashlytics
        try {
            val cl = FirebaseCrashlytics.getInstance()
            cl.setCrashlyticsCollectionEnabled(true)
        } catch (t: Throwable) {
            Log.w("MainActivity", "Crashlytics init", t)
        }

        // ── 2. Analytics
        try {
            val analytics = FirebaseAnalytics.getInstance(this)
            analytics.setAnalyticsCollectionEnabled(true)
        } catch (t: Throwable) {
            Log.w("MainActivity", "Analytics init", t)
        }

        // ── 3. Firebase Performance
        try {
            val fp = FirebasePerformance.getInstance()
            fp.isPerformanceCollectionEnabled = true
        } catch (t: Throwable) {
            Log.w("MainActivity", "Perf init", t)
        }

        // ── 4. Firebase In App Messaging
        try {
            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false)
        } catch (t: Throwable) {
            Log.w("MainActivity", "IAM init", t)
        }
    }

    // ── WebView tuning + CDN intercept ──────────────────────────────

    @SuppressLint("SetJavaScriptEnabled")
    private fun tuneWebView() {
        // Returns without changes when the bridge or its WebView is not available.
        val v: WebView = bridge?.webView ?: return
        val s: WebSettings = v.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        // Lets game audio and video start without a tap.
        s.mediaPlaybackRequiresUserGesture = false
        s.loadWithOverviewMode = true
        s.useWideViewPort = true
        s.cacheMode = WebSettings.LOAD_DEFAULT
        s.allowFileAccess = false
        s.allowContentAccess = true
        // Blocks http subresources on an https page.
        s.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private fun installCdnIntercept() {
        val b = bridge ?: return
        AssetCacheEngine.get(this).ensureInitialized("https://play2.cdn.example/")
        b.webViewClient = CdnInterceptWebViewClient(b)
        Log.i("CdnCache", "WebView CDN intercept installed")
    }

    // ── Play App Update ──────────────────────────────────────────────

    /** Requests the current app update info and hands it to [onAppUpdateInfo] on the main thread. */
    private fun checkForForceUpdate() {
        try {
            // The manager is created once and reused for every later onResume check.
            if (appUpdateManager == null) {
                appUpdateManager = AppUpdateManagerFactory.create(this)
            }
            val task = appUpdateManager!!.appUpdateInfo
            val executor = TaskExecutors.MAIN_THREAD
            // Both listeners run on the main thread, so onAppUpdateInfo can start the update UI
            // directly.
            task.addOnSuccessListener(executor) { info -> onAppUpdateInfo(info) }
            task.addOnFailureListener(executor) { e ->
                Log.w("MainActivity", "app update check failed", e)
            }
        } catch (t: Throwable) {
            Log.w("MainActivity", "app update check init", t)
        }
    }

    /**
     * Handles the result of the immediate update flow. Any result other
     * than `RESULT_OK` (-1) means the user cancelled or the update failed.
     */
    fun handleUpdateResult(result: ActivityResult) {
        updateFlowRunning = false
        // Every code other than RESULT_OK closes the activity, including the user backing out of
        // the update screen. The next launch or resume checks again.
        if (result.resultCode != RESULT_OK) {
            Log.w("MainActivity", "force update cancelled/failed code=" + result.resultCode)
            // Keep the force-update contract strict by finishing the activity.
            finish()
        }
    }

    /**
     * Starts the immediate update when one is already in progress, or when
     * an update is available and comes with an immediate-update intent.
     */
    fun onAppUpdateInfo(info: AppUpdateInfo) {
        try {
            when (info.updateAvailability) {
                // The intent sender is not checked here because startImmediateUpdate returns when
                // it is null.
                3 -> {
                    // An update triggered earlier is still in progress.
                    startImmediateUpdate(info)
                }
                2 -> {
                    // Update available.
                    if (info.activeIntentSender != null) {
                        Log.i("MainActivity", "force update available versionCode=" + info.availableVersionCode)
                        startImmediateUpdate(info)
                    }
                }
                else -> { /* no update to start */ }
            }
        } catch (t: Throwable) {
            Log.w("MainActivity", "onAppUpdateInfo", t)
        }
    }

    /** Launch the IMMEDIATE update UI via the ActivityResult launcher, if possible. */
    private fun startImmediateUpdate(info: AppUpdateInfo?) {
        try {
            val launcher = updateLauncher ?: return
            info ?: return // Defensive: callers should already have a non-null info.
            val sender: PendingIntent = info.activeIntentSender ?: return
            // The onCreate and onResume checks of a cold start each bring a new info, so a flow
            // launched from one is not launched again until it has answered.
            if (updateFlowRunning) return
            // The latch sits on this info object, so a repeated success callback for the same info
            // does not relaunch the flow. Each onResume check fetches a new info with the latch
            // unset, so the update UI is offered again on every return once the last flow answered.
            if (info.updateFlowStarted) return // already launched for this info
            info.updateFlowStarted = true // one-shot latch
            // No fill-in intent and zero flag mask and values, so the sender's intent is used as
            // is.
            launcher.launch(IntentSenderRequest(sender.intentSender, null, 0, 0))
            updateFlowRunning = true
        } catch (t: Throwable) {
            Log.w("MainActivity", "startImmediateUpdate", t)
        }
    }

    // ── FLAG_KEEP_SCREEN_ON bridge ───────────────────────────────────
    /**
     * Adds or clears `FLAG_KEEP_SCREEN_ON` on the UI thread.
     */
    fun setKeepScreenOn(keepOn: Boolean) {
        // Window flags may only be changed on the UI thread, so calls from any thread are posted
        // there.
        runOnUiThread {
            try {
                if (keepOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            } catch (t: Throwable) {
                Log.w("MainActivity", "setKeepScreenOn", t)
            }
        }
    }
}
