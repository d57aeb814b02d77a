/*
 * Checks several helper types on their own under Robolectric. ActivityResult, IntentSenderRequest
 * and SavedState.EMPTY_STATE must come back intact from a Parcel. TaggedHolder must read and write
 * the consent settings string and map source codes, and a TaggedHolder built around a
 * CompletableObserver must pass an error through. ServiceBindingTracker must record binds and
 * unbinds against the shadow application. roundTrip is the shared write, rewind and read step the
 * parcel checks use. The tracker tests check only the connections each one created, never the size
 * of boundConnections.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumMap;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;
import app.connection.ServiceBindingTracker;
import consent.ConsentSource;
import consent.ConsentState;
import consent.ConsentType;
import drataren.TaggedHolder;
import superstate.SavedState;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Parcel round trips of the activity-result types, the consent settings string, the Rx holder, service binding. */
@RunWith(RobolectricTestRunner.class)
public class ParcelConsentBindingTest {
    /**
     * The Robolectric application, used as the Context for binding and for the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, then recycles
     * the parcel. Without the rewind, the read would begin after the written data.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void activityResultTypesAndEmptyStateSurviveParcels() {
        // -1 is Activity.RESULT_OK; the intent's action and its int extra must both survive.
        ActivityResult result = roundTrip(new ActivityResult(-1, new Intent("done").putExtra("n", 7)), ActivityResult.CREATOR);
        assertEquals(-1, result.getResultCode());
        assertEquals("done", result.getData().getAction());
        assertEquals(7, result.getData().getIntExtra("n", 0));
        // A null data intent must come back null, not as an empty Intent.
        assertNull(roundTrip(new ActivityResult(0, null), ActivityResult.CREATOR).getData());

        // An IntentSender as the platform unparcels one: around a sender binder.
        Parcel binderParcel = Parcel.obtain();
        binderParcel.writeStrongBinder(new Binder());
        binderParcel.setDataPosition(0);
        IntentSender sender = IntentSender.CREATOR.createFromParcel(binderParcel);
        IntentSenderRequest request = roundTrip(
                new IntentSenderRequest(sender, new Intent("fill"), 3, 1), IntentSenderRequest.CREATOR);
        // IntentSender equality compares the underlying target, so the sender must come back
        // wrapping the same binder.
        assertEquals(sender, request.getIntentSender());
        assertEquals("fill", request.getFillInIntent().getAction());
        // Mask and values differ, so swapping the two fields on the way through would fail the
        // test.
        assertEquals(3, request.getFlagsMask());
        assertEquals(1, request.getFlagsValues());
        assertNull(roundTrip(new IntentSenderRequest(sender, null, 0, 0), IntentSenderRequest.CREATOR)
                .getFillInIntent());

        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class, so readParcelable goes through SavedState's creator.
        // assertSame shows that creator returns the EMPTY_STATE object itself, not a new one.
        parcel.writeParcelable(SavedState.EMPTY_STATE, 0);
        parcel.setDataPosition(0);
        assertSame(SavedState.EMPTY_STATE, parcel.readParcelable(getClass().getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void consentStringRoundTripsAndRejectsShortInput() {
        // '1', then TCF, API, MANIFEST and UNSET for the four types in order.
        assertEquals("14230", TaggedHolder.parseMap("14230").toString());
        // An unknown code reads as UNSET.
        assertEquals("10200", TaggedHolder.parseMap("1x200").toString());
        // One character short: an empty map (written back as all UNSET), not an exception.
        TaggedHolder shortInput = TaggedHolder.parseMap("1423");
        // value is read as a raw EnumMap; empty means no type was read from the short string.
        assertTrue(((EnumMap) shortInput.value).isEmpty());
        // toString writes the leading 1 and then 0 for each type with no entry, giving 10000. By
        // the same rule, "1x200" reads x as UNSET and gives 10200.
        assertEquals("10000", shortInput.toString());

        TaggedHolder holder = new TaggedHolder(28);
        // Each code maps to the source at the same index in expected: -30 to TCF, -20 to API, -10
        // to MANIFEST, 0 to API, 30 to INITIALIZATION, and 5 to UNSET.
        int[] codes = {-30, -20, -10, 0, 30, 5};
        ConsentSource[] expected = {ConsentSource.TCF, ConsentSource.API, ConsentSource.MANIFEST,
                ConsentSource.API, ConsentSource.INITIALIZATION, ConsentSource.UNSET};
        for (int i = 0; i < codes.length; i++) {
            // Every put goes to the same type and overwrites the last entry, so each check sees
            // only the latest code.
            holder.putFromCode(ConsentType.AD_STORAGE, codes[i]);
            assertEquals(expected[i], ((EnumMap) holder.value).get(ConsentType.AD_STORAGE));
        }

        // parseState reads 1 as GRANTED and 0 as DENIED. The two-character 10 and null both give
        // UNINITIALIZED.
        assertEquals(ConsentState.GRANTED, TaggedHolder.parseState("1").value);
        assertEquals(ConsentState.DENIED, TaggedHolder.parseState("0").value);
        assertEquals(ConsentState.UNINITIALIZED, TaggedHolder.parseState("10").value);
        assertEquals(ConsentState.UNINITIALIZED, TaggedHolder.parseState(null).value);
    }

    @Test
    public void completionHolderPassesAnUpstreamErrorOn() {
        // Single-element arrays let the anonymous observer record what it sees, because captured
        // locals must be effectively final.
        Throwable[] seen = new Throwable[1];
        boolean[] completed = new boolean[1];
        // onSubscribe is empty, because the test hands the error to the holder directly without
        // subscribing.
        CompletableObserver downstream = new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable result) {
            }

            @Override
            public void onComplete() {
                completed[0] = true;
            }

            @Override
            public void onError(Throwable error) {
                seen[0] = error;
            }
        };
        IllegalStateException failure = new IllegalStateException("upstream");
        // The same Throwable object must reach downstream.onError, and onComplete must not run.
        new TaggedHolder(17, downstream).onError(failure);
        assertSame(failure, seen[0]);
        assertFalse(completed[0]);
    }

    /**
     * Empty callbacks; the tests compare connections only by identity.
     */
    private static ServiceConnection connection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    @Test
    public void trackerBindsAndUnbindsOnce() {
        ShadowApplication shadow = shadowOf(app);
        ServiceBindingTracker tracker = ServiceBindingTracker.getInstance();
        ServiceConnection conn = connection();
        // x.Service is declared nowhere, and the shadow application still accepts the bind.
        Intent intent = new Intent().setComponent(new ComponentName(app, "x.Service"));
        // A successful bind is recorded both in boundConnections and with the shadow application.
        assertTrue(tracker.bindService(app, intent, conn, Context.BIND_AUTO_CREATE));
        assertTrue(tracker.boundConnections.containsKey(conn));
        assertTrue(shadow.getBoundServiceConnections().contains(conn));

        // Unbinding removes the entry and passes exactly one unbind through to the application.
        tracker.unbindService(app, conn);
        assertFalse(tracker.boundConnections.containsKey(conn));
        assertEquals(1, shadow.getUnboundServiceConnections().size());
        // The platform refuses an unknown connection; the second unbind swallows that.
        shadow.setUnbindServiceShouldThrowIllegalArgument(true);
        // The second unbind of the same connection adds no unbind and lets no
        // IllegalArgumentException reach the test.
        tracker.unbindService(app, conn);
        assertEquals(1, shadow.getUnboundServiceConnections().size());
    }

    @Test
    public void trackerKeepsNoEntryForFailedOrStoppedBinds() {
        ServiceBindingTracker tracker = ServiceBindingTracker.getInstance();
        ComponentName refused = new ComponentName(app, "x.Refused");
        // Declaring the component unbindable makes the shadow application refuse the bind.
        shadowOf(app).declareComponentUnbindable(refused);
        ServiceConnection failed = connection();
        // A refused bind answers false and leaves no entry.
        assertFalse(tracker.bindService(app, new Intent().setComponent(refused), failed, Context.BIND_AUTO_CREATE));
        assertFalse(tracker.boundConnections.containsKey(failed));

        // A package marked FLAG_STOPPED is installed, so a bind into it can be refused.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stopped";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        ServiceConnection stopped = connection();
        Intent intent = new Intent().setComponent(new ComponentName(info.packageName, "x.Service"));
        // The bind into the stopped package answers false, keeps no entry, and is not recorded as
        // bound by the shadow application either.
        assertFalse(tracker.bindService(app, intent, stopped, Context.BIND_AUTO_CREATE));
        assertFalse(tracker.boundConnections.containsKey(stopped));
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(stopped));
    }
}
