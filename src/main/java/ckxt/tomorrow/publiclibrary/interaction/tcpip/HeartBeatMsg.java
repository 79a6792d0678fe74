/*
 * Defines the Parcelable message that TcpHeartBeatSender sends periodically to keep a connection
 * active. It holds a single int, and TcpReceiver drops such packets instead of passing them to the
 * listener.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartBeatMsg implements Parcelable {

	/**
	 * The sender shown builds this message once and never sets the value, so it goes out as 0.
	 */
	public int random;

	public HeartBeatMsg() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(random);
	}

	private HeartBeatMsg(Parcel p) {
		random = p.readInt();
	}

	public static final Parcelable.Creator<HeartBeatMsg> CREATOR = new Parcelable.Creator<HeartBeatMsg>() {
		public HeartBeatMsg createFromParcel(Parcel in) {
			return new HeartBeatMsg(in);
		}

		public HeartBeatMsg[] newArray(int size) {
			return new HeartBeatMsg[size];
		}
	};
}
