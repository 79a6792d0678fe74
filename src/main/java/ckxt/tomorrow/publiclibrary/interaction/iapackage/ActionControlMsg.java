/*
 * Carries a set of control settings in public fields, together with the base message header,
 * across a Parcel. The constructor sets only the header, and callers fill the fields afterwards.
 * writeToParcel writes the header and then each field, and the Parcel constructor reads them back
 * in the same order, so the two lists must change together.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 控制消息 
 */
public class ActionControlMsg extends InteractionMsgBase implements Parcelable {
	public int mState;
	public String mControllerId;
	public String mBackground;
	public int mAreaWidth;
	public int mAreaHeight;
	public String mIP;
	public String mName;
	public int mPort;
	public String mActionColor;
	
	public ActionControlMsg(String receiver){
		super(receiver);
	}
	protected ActionControlMsg(Parcel src){
		super(src);
		// The read order mirrors writeToParcel exactly: int, two strings, two ints, two strings,
		// int, string. Any mismatch shifts every later field.
		this.mState = src.readInt();
		this.mControllerId = src.readString();
		this.mBackground = src.readString();
		this.mAreaWidth = src.readInt();
		this.mAreaHeight = src.readInt();
		this.mIP = src.readString();
		this.mName = src.readString();
		this.mPort = src.readInt();
		this.mActionColor = src.readString();
	}
	
	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		this.writeMsgBaseToParcel(dest);
		dest.writeInt(this.mState);
		dest.writeString(this.mControllerId);
		dest.writeString(this.mBackground);
		dest.writeInt(this.mAreaWidth);
		dest.writeInt(this.mAreaHeight);
		dest.writeString(this.mIP);
		dest.writeString(this.mName);
		dest.writeInt(this.mPort);
		dest.writeString(this.mActionColor);
	}

	/**
	 * Lets Parcel and Intent code rebuild the message through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ActionControlMsg> CREATOR = new Creator<ActionControlMsg>() {
		@Override
		public ActionControlMsg createFromParcel(Parcel src) {
			return new ActionControlMsg(src);
		}  

		@Override
		public ActionControlMsg[] newArray(int size) {
			return new ActionControlMsg[size];
		}
	};
}
