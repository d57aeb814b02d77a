/*
 * Rebuilds parcelled objects of three classes through one creator whose kind field picks the
 * class, both in createFromParcel and in newArray. The one-argument createFromParcel passes a null
 * loader on, and the kind switch then reads the fields in the order the chosen class wrote them.
 */
package widget;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;
import superstate.SavedState;

/**
 * One Parcelable.Creator for several classes; kind selects which: 1 SavedState, 3 ActivityResult,
 * 4 IntentSenderRequest. Each reads the fields back in the order its class writes them.
 */
public final class IndexedCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createFromParcel(in, null);
    }

    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        switch (kind) {
            case 1:
                // SavedState is abstract: only EMPTY_STATE (no superclass state inside) is read here.
                if (in.readParcelable(loader != null ? loader : IndexedCreator.class.getClassLoader()) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return SavedState.EMPTY_STATE;
            case 3:
                int resultCode = in.readInt();
                // The result code comes first; the next int is a presence flag, where 0 means no
                // Intent was written and any other value means the Intent's fields follow.
                return new ActivityResult(resultCode, in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in));
            case 4:
                // Reads sender, fill-in Intent, then two ints, the first going to flagsMask and
                // the second to the last constructor argument.
                IntentSender sender = in.readParcelable(IntentSender.class.getClassLoader());
                Intent fillIn = in.readParcelable(Intent.class.getClassLoader());
                int flagsMask = in.readInt();
                return new IntentSenderRequest(sender, fillIn, flagsMask, in.readInt());
            default:
                throw new IllegalArgumentException("Unknown creator kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 1:
                return new SavedState[size];
            case 3:
                return new ActivityResult[size];
            // Any kind other than 1 and 3 gets IntentSenderRequest arrays, even kinds that
            // createFromParcel throws on.
            default:
                return new IntentSenderRequest[size];
        }
    }
}
