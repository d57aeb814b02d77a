/*
 * Holds an activity's result code and optional result Intent, writes them to a Parcel with a
 * presence flag, and is recreated through the shared IndexedCreator; toString gives a readable
 * code name.
 */
package activity.result

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import widget.IndexedCreator

/**
 * Activity の結果コードと結果データを保持する Parcelable。
 */
class ActivityResult(val resultCode: Int, val data: Intent?) :
    Parcelable {
    override fun toString(): String {
        // Only the two standard codes get names; any other code, such as 5, prints as its number.
        val resultCodeString: String = when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()
        }
        return "ActivityResult{" +
                "resultCode=" + resultCodeString +
                ", data=" + data +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // 1 means an Intent follows and 0 means none, so a reader must take the code, then the
        // flag, then the Intent, in this order.
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> = IndexedCreator(3) as Parcelable.Creator<ActivityResult>
    }
}
