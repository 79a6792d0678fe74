/*
 * Sends one picture reference string after the base header. writeToParcel and the Parcel
 * constructor handle the header and then that single string.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureMsg extends InteractionMsgBase implements Parcelable{
	public String mPicture;
	public PictureMsg(String receiver, String pictureUrl){
		super(receiver);
		// Stored as given; a null value is written by writeString and read back as null.
		this.mPicture = pictureUrl;
	}
	protected PictureMsg(Parcel src){
		super(src);
		this.mPicture = src.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		this.writeMsgBaseToParcel(dest);
		// The field is written last, matching the read order.
		dest.writeString(this.mPicture);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PictureMsg> CREATOR = new Creator<PictureMsg>() {
		@Override
		public PictureMsg createFromParcel(Parcel src) {
			return new PictureMsg(src);
		}

		@Override
		public PictureMsg[] newArray(int size) {
			return new PictureMsg[size];
		}
	};
}
