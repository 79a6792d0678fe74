/*
 * Notice with no payload of its own. The parcel carries only the base header, so writeToParcel and
 * the Parcel constructor each handle just that, and the type alone carries the meaning.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 有学生加入
 */
public class StudentJoinedMsg extends InteractionMsgBase implements Parcelable {
	public StudentJoinedMsg(String receiver){
		super(receiver);
	}
	/**
	 * Nothing to read after the header, matching writeToParcel.
	 */
	protected StudentJoinedMsg(Parcel src){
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

	public static final Parcelable.Creator<StudentJoinedMsg> CREATOR = new Creator<StudentJoinedMsg>() {
		@Override
		public StudentJoinedMsg createFromParcel(Parcel src) {
			return new StudentJoinedMsg(src);
		}

		@Override
		public StudentJoinedMsg[] newArray(int size) {
			return new StudentJoinedMsg[size];
		}
	};
}
