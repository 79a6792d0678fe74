/*
 * Carries a group name and a group id after the base header. writeToParcel writes the header, then
 * the name, then the id, and the Parcel constructor reads them back in that order.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

public class WelcomeToJoinMsg extends InteractionMsgBase implements Parcelable {
	public String mGroupName;
	public String mGroupId;
	
	public WelcomeToJoinMsg(String receiver, String groupname, String groupid){
		super(receiver);
		// Both values are stored as given and may be null; writeString and readString carry null
		// through.
		this.mGroupName = groupname;
		this.mGroupId = groupid;
	}
	protected WelcomeToJoinMsg(Parcel src){
		super(src);
		// Name is read before id, as written. Swapping the two reads would silently exchange the
		// values, since both are strings.
		this.mGroupName = src.readString();
		this.mGroupId = src.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		this.writeMsgBaseToParcel(dest);
		dest.writeString(this.mGroupName);
		dest.writeString(this.mGroupId);
	}

	public static final Parcelable.Creator<WelcomeToJoinMsg> CREATOR = new Creator<WelcomeToJoinMsg>() {
		@Override
		public WelcomeToJoinMsg createFromParcel(Parcel src) {
			return new WelcomeToJoinMsg(src);
		}

		@Override
		public WelcomeToJoinMsg[] newArray(int size) {
			return new WelcomeToJoinMsg[size];
		}
	};
}
