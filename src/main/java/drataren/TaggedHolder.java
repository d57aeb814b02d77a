/*
 * Packs many unrelated callback and wrapper roles into one class. Each constructor fixes an
 * integer kind and a value, and each interface method casts value to the type its role needs, so
 * calling a method meant for another role fails with ClassCastException. Consent data travels as a
 * kind 28 holder whose EnumMap is filled by parseMap, putFromCode or putValue and written back by
 * toString in the same '1'-prefixed form. A kind 19 holder wraps a ContentInfo.Builder whose build
 * yields a kind 20 holder around the ContentInfo. The Rx observer methods route each signal by
 * kind 17, 18 or the default case.
 */
package drataren;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.t_2;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.getcapacitor.MessageHandler;
import com.google.android.gms.internal.games_v2.b0_2;
import com.google.android.gms.internal.games_v2.h1_2;
import com.google.android.gms.internal.games_v2.i1_2;
import com.google.android.gms.internal.games_v2.l1_2;
import com.google.android.gms.internal.games_v2.p0_2;
import com.google.android.gms.internal.games_v2.u_2;
import com.google.android.gms.internal.games_v2.y0_2;
import com.google.android.gms.internal.measurement.n4_2;

import activitycompat.ActivityHelperApi31;

import boundary.BoundaryCasts;

import consent.ConsentCodes;
import consent.ConsentSource;
import consent.ConsentState;
import consent.ConsentType;
import app.delegate.DelegatingAdapter;

import contentcompat.ContentInfoApi;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mapping.Mapper;

import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuEntry;
import menu.MenuInfo;
import menu.MenuItemData;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;

import profile.DiagnosticsListener;

import remote.ServiceCall;

import requests.FragmentTreeNode;
import requests.RequestFragment;
import requests.SupportRequestFragment;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;

import rxfunc.ArrayFunction;

import rxinternal.DisposableSink;
import rxinternal.Disposables;

import rxops.ObserverHolder;
import rxops.ZipState;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import threads.WorkerThreadFactory;

import viewcompat.ContentBuilder;
import viewcompat.ContentInfoSource;
import viewcompat.ContentInfoWrapper;
import viewcompat.KeyboardController;

import webmsg.WebMessageData;

import widget.HoverListener;

/**
 * Multi-purpose implementation: {@link #kind} selects the role an instance plays
 * and what {@link #value} holds.
 */
public class TaggedHolder implements WebMessageListenerBoundaryInterface, a0_2, OnCompleteListener, ServiceCall, Mapper, DiagnosticsListener, FragmentTreeNode, CompletableObserver, ContentBuilder, ContentInfoSource, MaybeObserver<Object>, HoverListener {
    /**
     * Set once by the constructor and read by the switches in onSubscribe, apply, onComplete,
     * onError and toString. Kinds built here include 5 for an executor, 10 for a LinkedHashSet, 12
     * for an activity helper, 19 for a content builder, 20 for a ContentInfo, 22 for a keyboard
     * controller, 28 for a consent map and 29 for a consent state.
     */
    public final int kind;
    /**
     * Untyped and mutable, so its real type depends entirely on kind and on which constructor ran.
     */
    public Object value;

    public TaggedHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * The first argument is ignored, and kind and value are stored exactly as in the two-argument
     * constructor.
     */
    public /* synthetic */ TaggedHolder(Object obj, int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /** Parses a "1"-prefixed string with one source code per consent type. */
    public static TaggedHolder parseMap(String str) {
        EnumMap enumMap = new EnumMap(ConsentType.class);
        int i = 0;
        // Input not starting with '1' or shorter than the '1' plus one code per consent type gives
        // a kind 28 holder with an empty map.
        if (str.length() < ConsentType.values().length + 1 || str.charAt(0) != '1') {
            return new TaggedHolder(28);
        }
        // Reading starts at index 1 to skip the '1' prefix, and each consent type in enum order
        // takes exactly one character. With n consent types, characters 1 to n are read and any
        // extra trailing characters are ignored.
        int pos = 1;
        ConsentType[] values = ConsentType.values();
        int length = values.length;
        while (i < length) {
            ConsentType type = values[i];
            int nextPos = pos + 1;
            char value = str.charAt(pos);
            ConsentSource[] sources = ConsentSource.values();
            int sourceCount = sources.length;
            int j = 0;
            ConsentSource source;
            // A linear search over all sources compares each code with the character. A character
            // that matches no code maps to UNSET instead of failing the parse.
            while (true) {
                if (j >= sourceCount) {
                    source = ConsentSource.UNSET;
                    break;
                }
                source = sources[j];
                if (source.code == value) {
                    break;
                }
                j++;
            }
            enumMap.put(type, source);
            i++;
            pos = nextPos;
        }
        // The EnumMap constructor copies this map, so the local map is not shared with the holder.
        return new TaggedHolder(enumMap);
    }

    public static TaggedHolder parseState(String str) {
        ConsentState state;
        // Only a string of exactly one character is decoded. Null, empty or longer input all give
        // UNINITIALIZED.
        if (!TextUtils.isEmpty(str) && str.length() <= 1) {
            state = ConsentCodes.fromCode(str.charAt(0));
        } else {
            state = ConsentState.UNINITIALIZED;
        }
        return new TaggedHolder(29, state);
    }

    @Override
    public void onSubscribe(Disposable result) {
        // Kind 17 forwards the disposable to the held observer, and kind 18 stores it in the sink
        // reached through the held object. Any other kind sets it on the held ObserverHolder
        // through Disposables.set.
        switch (this.kind) {
            case 17:
                ((CompletableObserver) this.value).onSubscribe(result);
                return;
            case 18:
                ((DisposableSink) ((n4_2) this.value).m).setDisposable(result);
                return;
            default:
                Disposables.set((ObserverHolder) this.value, result);
                return;
        }
    }

    /** Sends the held request to the games service as transaction 2. */
    @Override
    public void accept(Object obj, Object obj2) {
        com.google.android.gms.common.internal.f_2 client = (h1_2) obj;
        TaskCompletionSource source = (TaskCompletionSource) obj2;
        com.google.android.gms.internal.games_v2.a_2 service = (l1_2) client.getService();
        p0_2 callback = new p0_2(source, 1);
        i1_2 request = (i1_2) this.value;
        // The callback binder is written before the request, so the parcel holds them in that
        // order when transaction 2 is sent.
        Parcel parcel = service.zza();
        parcel.writeStrongBinder(callback);
        b0_2.c(parcel, request);
        service.zzc(2, parcel);
    }

    @Override
    public Object apply(Object obj) {
        // Kind 9 sorts the incoming list in place with the held comparator and returns that same
        // list. Every other kind wraps the single value in a one-element array for the zipper, and
        // a null zipper result throws from requireNonNull.
        switch (this.kind) {
            case 9:
                List list = (List) obj;
                Collections.sort(list, (com.google.firebase.crashlytics.internal.persistence.a_2) this.value);
                return list;
            default:
                Object result = ((ArrayFunction) ((ZipState) this.value).zipper).apply(new Object[]{obj});
                ObjectHelper.requireNonNull(result, "The zipper returned a null value");
                return result;
        }
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public ContentInfoWrapper build() {
        // The built ContentInfo is wrapped first in a new kind 20 holder and then in a
        // ContentInfoWrapper, so reads on the result go through getClip, getSource and getFlags
        // here.
        return new ContentInfoWrapper(new TaggedHolder(((ContentInfo.Builder) this.value).build()));
    }

    /** Schedules the hover handling for the menu shown after the hovered one. */
    @Override
    public void onItemHoverEnter(MenuItemData menuItemData, MenuEntry menuEntry) {
        MenuInfo nextInfo;
        CascadingPopup popup = (CascadingPopup) this.value;
        // Passing null clears every pending callback on the handler, so any hover timer posted for
        // another item is dropped before a new one is scheduled.
        popup.handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.shownMenus;
        int size = arrayList.size();
        int i = 0;
        int index = -1;
        // Looks for the shown menu whose menu is the hovered item's menu. If none matches, index
        // stays -1 and nothing is scheduled.
        while (true) {
            if (i >= size) {
                break;
            } else if (menuItemData == ((MenuInfo) arrayList.get(i)).menu) {
                index = i;
                break;
            } else {
                i++;
            }
        }
        if (index != -1) {
            // When the hovered menu is the last one shown, there is no following menu and the
            // runnable gets null.
            int next = index + 1;
            if (next < arrayList.size()) {
                nextInfo = (MenuInfo) arrayList.get(next);
            } else {
                nextInfo = null;
            }
            HoverRunnable runnable = new HoverRunnable(this, nextInfo, menuEntry, menuItemData, 0);
            // The hovered item is the callback token, so onItemHoverExit can cancel just this
            // runnable. It runs 200 ms after the current uptime.
            popup.handler.postAtTime(runnable, menuItemData, SystemClock.uptimeMillis() + 200);
        }
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onResult(int i, Object obj) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with obj cast to the Throwable. Every other code,
        // including unknown ones that log an empty string, goes to debug.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) obj);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(i);
    }

    @Override
    public void setLinkUri(Uri uri) {
        ContentInfoApi.setLinkUri((ContentInfo.Builder) this.value, uri);
    }

    @Override
    public void setFlags(int i) {
        ContentInfoApi.setFlags((ContentInfo.Builder) this.value, i);
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public String[] getSupportedFeatures() {
        // A fixed list that does not depend on kind or value.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    /**
     * Removes only the callbacks posted with this item as token, which undoes the timer scheduled
     * by onItemHoverEnter for the same item.
     */
    @Override
    public void onItemHoverExit(MenuItemData menuItemData, MenuItem menuItem) {
        ((CascadingPopup) this.value).handler.removeCallbacksAndMessages(menuItemData);
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public ContentInfo getWrapped() {
        return (ContentInfo) this.value;
    }

    /** Hides the soft keyboard from the held view's window, if a view is held. */
    public void hideSoftInput() {
        // A null view makes this a no-op. Otherwise the window token is passed with flags 0.
        View view = (View) this.value;
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only kinds 10 and 28 get a fresh collection here, and every other kind leaves value null
     * until it is assigned.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                this.value = new LinkedHashSet();
                return;
            case 28:
                this.value = new EnumMap(ConsentType.class);
                return;
            default:
                return;
        }
    }

    @Override
    public void l(Object obj) {
        t_2 owner = (t_2) obj;
        androidx.fragment.app.r_2 fragment = (androidx.fragment.app.r_2) this.value;
        // Throws only when a non-null owner arrives while the fragment's j0 field is true. A null
        // owner is always ignored.
        if (owner != null && fragment.j0) {
            throw new IllegalStateException("Fragment " + fragment + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
    }

    /**
     * Focuses the held view (or the focused view of its window, or the content view)
     * and posts follow-up work on it once it has window focus.
     */
    public void showSoftInput() {
        View view = (View) this.value;
        if (view != null) {
            View target;
            // A view that is neither in edit mode nor a text editor is not focused itself, and the
            // window's currently focused view is used instead. Otherwise the view requests focus
            // and becomes the target.
            if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
                target = view.getRootView().findFocus();
            } else {
                view.requestFocus();
                target = view;
            }
            // If nothing in the window has focus, the content view is the fallback target.
            if (target == null) {
                target = view.getRootView().findViewById(android.R.id.content);
            }
            // Work is posted only when the target already has window focus, and otherwise the call
            // does nothing.
            if (target != null && target.hasWindowFocus()) {
                target.post(new androidx.activity.p_2(11, target));
            }
        }
    }

    @Override
    public void onComplete() {
        // Routes completion the same way onError routes errors: straight to the held observer for
        // kind 17, through the held object's l field for kind 18, and to the ObserverHolder's
        // downstream otherwise.
        switch (this.kind) {
            case 17:
                ((CompletableObserver) this.value).onComplete();
                return;
            case 18:
                ((CompletableObserver) ((n4_2) this.value).l).onComplete();
                return;
            default:
                ((MaybeObserver) ((ObserverHolder) this.value).downstream).onComplete();
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        // A successful task passes its result to the held source and returns. A failed task's
        // exception goes to y0_2.d and then to setException.
        TaskCompletionSource source = ((u_2) this.value).a;
        if (task.isSuccessful()) {
            source.setResult(task.getResult());
            return;
        }
        Exception exception = task.getException();
        y0_2.d(exception);
        source.setException(exception);
    }

    @Override
    public void onError(Throwable th) {
        switch (this.kind) {
            case 17:
                ((CompletableObserver) this.value).onError(th);
                return;
            case 18:
                ((CompletableObserver) ((n4_2) this.value).l).onError(th);
                return;
            default:
                ((MaybeObserver) ((ObserverHolder) this.value).downstream).onError(th);
                return;
        }
    }

    @Override
    public void onPostMessage(WebView webView, InvocationHandler invocationHandler, Uri uri, boolean isMainFrame, InvocationHandler invocationHandler2) {
        WebMessageBoundaryInterface webMessageBoundaryInterface = (WebMessageBoundaryInterface) BoundaryCasts.castTo(WebMessageBoundaryInterface.class, invocationHandler);
        InvocationHandler[] ports = webMessageBoundaryInterface.getPorts();
        // Each incoming port is cast to its boundary interface and wrapped in a kind 12
        // DelegatingAdapter at the same index.
        DelegatingAdapter[] portAdapters = new DelegatingAdapter[ports.length];
        for (int i = 0; i < ports.length; i++) {
            DelegatingAdapter delegatingAdapter = new DelegatingAdapter(12);
            delegatingAdapter.target = (WebMessagePortBoundaryInterface) BoundaryCasts.castTo(WebMessagePortBoundaryInterface.class, ports[i]);
            portAdapters[i] = delegatingAdapter;
        }
        WebMessageData message = null;
        // With payload support, type 0 is read as a string and type 1 as an array buffer, while
        // any other type leaves message null. Without payload support the plain data string is
        // used.
        if (Features.MESSAGE_PAYLOAD.isEnabled()) {
            WebMessagePayloadBoundaryInterface webMessagePayloadBoundaryInterface = (WebMessagePayloadBoundaryInterface) BoundaryCasts.castTo(WebMessagePayloadBoundaryInterface.class, webMessageBoundaryInterface.getMessagePayload());
            int type = webMessagePayloadBoundaryInterface.getType();
            if (type == 0) {
                message = new WebMessageData(webMessagePayloadBoundaryInterface.getAsString());
            } else if (type == 1) {
                message = new WebMessageData(webMessagePayloadBoundaryInterface.getAsArrayBuffer());
            }
        } else {
            message = new WebMessageData(webMessageBoundaryInterface.getData());
        }
        // A message that could not be decoded is dropped, so the handler is never called for it.
        if (message != null) {
            JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface = (JsReplyProxyBoundaryInterface) BoundaryCasts.castTo(JsReplyProxyBoundaryInterface.class, invocationHandler2);
            ReplyProxy replyProxy = (ReplyProxy) jsReplyProxyBoundaryInterface.getOrCreatePeer(new com.google.firebase.inappmessaging.internal.b_2(5, jsReplyProxyBoundaryInterface));
            MessageHandler.a((MessageHandler) ((com.getcapacitor.k_2) this.value).a, webView, message, uri, isMainFrame, replyProxy);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        ((MaybeObserver) ((ObserverHolder) this.value).downstream).onSuccess(obj);
    }

    /** Stores the source that matches the given numeric code for a consent type. */
    public void putFromCode(ConsentType type, int i) {
        ConsentSource keyValue;
        // Maps -30 to TCF, -20 and 0 to API, -10 to MANIFEST and 30 to INITIALIZATION, and every
        // other code to UNSET. For example, putFromCode(type, -20) stores API.
        if (i != -30) {
            if (i != -20) {
                if (i != -10) {
                    if (i != 0) {
                        if (i != 30) {
                            keyValue = ConsentSource.UNSET;
                        } else {
                            keyValue = ConsentSource.INITIALIZATION;
                        }
                    } else {
                        keyValue = ConsentSource.API;
                    }
                } else {
                    keyValue = ConsentSource.MANIFEST;
                }
            } else {
                keyValue = ConsentSource.API;
            }
        } else {
            keyValue = ConsentSource.TCF;
        }
        ((EnumMap) this.value).put(type, keyValue);
    }

    /**
     * Overwrites any source already stored for the same type, because EnumMap keeps one value per
     * key.
     */
    public void putValue(ConsentType type, ConsentSource keyValue) {
        ((EnumMap) this.value).put(type, keyValue);
    }

    @Override
    public void setExtras(Bundle bundle) {
        ContentInfoApi.setExtras((ContentInfo.Builder) this.value, bundle);
    }

    @Override
    public String toString() {
        // Kinds 14 and 15 append the held fragment, and kind 20 wraps the ContentInfo. Other kinds
        // without a case fall back to the default Object form.
        switch (this.kind) {
            case 14:
                return super.toString() + "{fragment=" + (RequestFragment) this.value + "}";
            case 15:
                return super.toString() + "{fragment=" + (SupportRequestFragment) this.value + "}";
            case 20:
                return "ContentInfoCompat{" + (ContentInfo) this.value + "}";
            case 28:
                // Writes the same '1'-prefixed form that parseMap reads, with one code per consent
                // type in enum order. A type missing from the map is written with UNSET's code, so
                // parsing this string gives back a map where absent entries are UNSET.
                StringBuilder sb = new StringBuilder("1");
                for (ConsentType type : ConsentType.values()) {
                    ConsentSource source = (ConsentSource) ((EnumMap) this.value).get(type);
                    if (source == null) {
                        source = ConsentSource.UNSET;
                    }
                    sb.append(source.code);
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public TaggedHolder(EnumMap enumMap) {
        this.kind = 28;
        // Entries are copied into a new map, so later changes to the argument do not reach this
        // holder, and an empty argument still works.
        EnumMap enumMap2 = new EnumMap(ConsentType.class);
        this.value = enumMap2;
        enumMap2.putAll(enumMap);
    }

    public TaggedHolder(Activity activity) {
        this.kind = 12;
        n4_2 helper;
        // Android 12 (API 31) and above use ActivityHelperApi31. In both cases h() runs before the
        // helper is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            helper = new ActivityHelperApi31(activity);
        } else {
            helper = new n4_2(activity);
        }
        helper.h();
        this.value = helper;
    }

    public TaggedHolder(View view) {
        this.kind = 22;
        // Android 11 (API 30) and above get a KeyboardController for the view. Older versions get
        // a kind 21 holder, whose hideSoftInput and showSoftInput act on the view directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            KeyboardController controller = new KeyboardController(21, view);
            controller.view = view;
            this.value = controller;
            return;
        }
        this.value = new TaggedHolder(21, view);
    }

    public TaggedHolder(WorkerThreadFactory factory) {
        this.kind = 5;
        // No threads are kept when idle, and the maximum is Integer.MAX_VALUE. Idle threads die
        // after 60 seconds, and a SynchronousQueue hands each task straight to a thread, so a
        // submit with no idle thread starts a new one.
        this.value = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), factory);
    }

    public TaggedHolder(ContentInfo contentInfo) {
        this.kind = 20;
        // getClass() throws NullPointerException on a null argument, so a null ContentInfo is
        // rejected here.
        contentInfo.getClass();
        this.value = contentInfo;
    }

    public TaggedHolder(ClipData clipData, int i) {
        this.kind = 19;
        // This builder is the value that setLinkUri, setFlags, setExtras and build act on.
        this.value = ContentInfoApi.newBuilder(clipData, i);
    }
}
