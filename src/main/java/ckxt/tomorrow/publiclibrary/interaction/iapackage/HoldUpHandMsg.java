/*
 * Message with no payload of its own. Its parcel form is only the base header, written by
 * writeMsgBaseToParcel and read by the base Parcel constructor, so the type itself carries the
 * meaning.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 举手
 */
public class HoldUpHandMsg extends InteractionMsgBase implements Parcelable {
	public HoldUpHandMsg(String receiver){
		super(receiver);
	}
	/**
	 * Reads nothing beyond the header, matching writeToParcel.
	 */
	protected HoldUpHandMsg(Parcel src){
		super(src);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		this.writeMsgBaseToParcel(dest);
	}

	public static final Parcelable.Creator<HoldUpHandMsg> CREATOR = new Creator<HoldUpHandMsg>() {
		@Override
		public HoldUpHandMsg createFromParcel(Parcel src) {
			return new HoldUpHandMsg(src);
		}  

		@Override
		public HoldUpHandMsg[] newArray(int size) {
			return new HoldUpHandMsg[size];
		}
	};
}
