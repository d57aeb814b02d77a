/*
 * Bundles an IntentSender, an optional fill-in Intent and a flags mask and value pair into one
 * Parcelable, written field by field in declaration order and recreated through the shared
 * IndexedCreator.
 */
package activity.result

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import widget.IndexedCreator

/**
 * [IntentSender] と付随する [Intent]、フラグを保持する Parcelable なモデル。
 *
 * @param [intentSender] 送信する IntentSender
 * @param [fillInIntent] 併せて渡すインテント（省略可）
 * @param [flagsMask] フラグのマスク
 * @param [flagsValues] フラグの値
 */
class IntentSenderRequest(
    val intentSender: IntentSender,
    val fillInIntent: Intent?,
    val flagsMask: Int,
    val flagsValues: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        dest.writeParcelable(intentSender, flags)
        // A null fill-in Intent is still passed to writeParcelable, which keeps its slot, so the
        // two ints that follow stay in the same order.
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> = IndexedCreator(4) as Parcelable.Creator<IntentSenderRequest>
    }
}
