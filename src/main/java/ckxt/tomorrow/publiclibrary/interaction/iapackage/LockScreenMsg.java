/*
 * Lock or unlock command: the base header followed by one byte. The byte is 1 for lock and 0 for
 * unlock, set from the boolean at construction and read back unchanged.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 锁屏消息 
 */
public class LockScreenMsg extends InteractionMsgBase implements Parcelable {
	public byte mLock;
	
	public LockScreenMsg(String receiver, boolean isLock){
		super(receiver);
		// Stored as a byte so it fits Parcel.writeByte; true becomes 1 and false becomes 0.
		this.mLock = (byte)(isLock?1:0);
	}
	protected LockScreenMsg(Parcel src){
		super(src);
		// Read right after the header, in the same position where writeToParcel wrote it.
		this.mLock = src.readByte();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		this.writeMsgBaseToParcel(dest);
		dest.writeByte(this.mLock);
	}

	public static final Parcelable.Creator<LockScreenMsg> CREATOR = new Creator<LockScreenMsg>() {
		@Override
		public LockScreenMsg createFromParcel(Parcel src) {
			return new LockScreenMsg(src);
		}

		@Override
		public LockScreenMsg[] newArray(int size) {
			return new LockScreenMsg[size];
		}
	};
}
