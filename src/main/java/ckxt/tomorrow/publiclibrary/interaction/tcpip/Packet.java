/*
 * Frames one Parcelable message between a begin marker byte and an end marker byte for the TCP
 * channel. writeToParcel writes the marker, the message with its class name, and the end marker.
 * The Parcel constructor reads them back in the same order and throws on a wrong marker or a
 * refused class name.
 */
package ckxt.tomorrow.publiclibrary.interaction.tcpip;

import android.os.Parcel;
import android.os.Parcelable;

public class Packet implements Parcelable {
	private static byte BEGIN_FRAG = (byte) 0xF1;
	private static byte END_FRAG = (byte) 0xF5;

	private byte beginFrag = BEGIN_FRAG;
	private byte endFrag = END_FRAG;
	public Parcelable msg;

	public Packet(Parcelable msg) {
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
			// writeParcelable puts the class name first, and checkMsgClass reads exactly that
			// string.
			p.writeParcelable(msg, 0);
		}
		p.writeByte(endFrag);
	}

	public Packet(Parcel p) throws Exception {
		beginFrag = p.readByte();
		if (BEGIN_FRAG != beginFrag)
			throw new Exception("BEGIN_FRAG != beginFrag");
		// Runs before readParcelable, so a class name outside the allowed package is never
		// resolved.
		checkMsgClass(p);
		msg = p.readParcelable(getClass().getClassLoader());
		endFrag = p.readByte();
		if (END_FRAG != endFrag)
			throw new Exception("END_FRAG != endFrag");
	}

	/**
	 * Only the interaction messages travel in a packet. Any other class that a peer names is refused
	 * before it is loaded; the read position is left where it was.
	 */
	static void checkMsgClass(Parcel p) throws Exception {
		int start = p.dataPosition();
		String name = p.readString();
		if (name != null && !name.startsWith("ckxt.tomorrow.publiclibrary.interaction."))
			throw new Exception("unexpected class " + name);
		p.setDataPosition(start);
	}

	public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
		public Packet createFromParcel(Parcel in) {
			// A malformed frame yields null instead of an exception.
			Packet packet = null;
			try {
				packet = new Packet(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return packet;
		}

		public Packet[] newArray(int size) {
			return new Packet[size];
		}
	};
}
