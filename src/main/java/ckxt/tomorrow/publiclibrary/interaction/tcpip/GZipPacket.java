/*
 * Frames one Parcelable message with its own begin and end marker bytes, and carries it
 * gzip-compressed for the multicast channel. Writing marshals the message into a separate Parcel,
 * compresses the bytes and stores them as a length followed by a byte array. Reading reverses
 * these steps and checks both markers and the message class.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;
import android.os.Parcelable;

public class GZipPacket implements Parcelable {
	private static byte BEGIN_FRAG = (byte) 0xF2;
	private static byte END_FRAG = (byte) 0xF6;

	private byte beginFrag = BEGIN_FRAG;
	private byte endFrag = END_FRAG;
	public Parcelable msg;

	public GZipPacket(Parcelable msg) {
		this.msg = msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeByte(beginFrag);
		if (msg != null) {
			Parcel p1 = Parcel.obtain();
			// The message is marshalled on its own so that the compressed bytes form one
			// self-contained Parcel image.
			p1.writeParcelable(msg, 0);
			byte[] data = p1.marshall();
			p1.recycle();
			try {
				data = GZipUtils.compress(data);
				// The explicit length lets the reader allocate an array of exactly this size,
				// which readByteArray needs in order to fill it.
				p.writeInt(data.length);
				p.writeByteArray(data);
			} catch (Exception e) {
				// If compression fails, neither length nor data is written, so only the two
				// markers reach the parcel.
				e.printStackTrace();
			}
		}
		p.writeByte(endFrag);
	}

	public GZipPacket(Parcel p) throws Exception {
		beginFrag = p.readByte();
		if (BEGIN_FRAG != beginFrag)
			throw new Exception("BEGIN_FRAG != beginFrag");
		int len = p.readInt();
		byte[] data = new byte[len];
		p.readByteArray(data);
		data = GZipUtils.decompress(data);
		Parcel p1 = Parcel.obtain();
		p1.unmarshall(data, 0, data.length);
		p1.setDataPosition(0);
		// The class name is checked after decompression, because the name only becomes readable at
		// that point.
		Packet.checkMsgClass(p1);
		msg = p1.readParcelable(getClass().getClassLoader());
		p1.recycle();
		endFrag = p.readByte();
		if (END_FRAG != endFrag)
			throw new Exception("END_FRAG != endFrag");
	}

	public static final Parcelable.Creator<GZipPacket> CREATOR = new Parcelable.Creator<GZipPacket>() {
		public GZipPacket createFromParcel(Parcel in) {
			// Returns null instead of throwing when the markers or the message class do not match.
			GZipPacket packet = null;
			try {
				packet = new GZipPacket(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public GZipPacket[] newArray(int size) {
			return new GZipPacket[size];
		}
	};
}
