/*
 * Common header for every interaction message: numeric id, sender id, receiver and time. The
 * public constructor fills these from the clock and the current account. The Parcel constructor
 * and writeMsgBaseToParcel read and write them in the order id, sender, receiver, then time in
 * milliseconds. Subclasses must write the header first and call super(src) first, so their own
 * fields follow at the same position.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;

import java.util.Date;

public abstract class InteractionMsgBase implements Parcelable {
	public int mId;
	public String mSenderId;
	public String mReceiver;
	public Date mTime;

	/**
	 * 接收者的Id，null时为教师
	 */
	public InteractionMsgBase(String receiver){
		// Keeps only the low 32 bits of the current millisecond time, so the value can be
		// negative. Two messages built in the same millisecond share an id.
		mId = (int)(new Date()).getTime();
		// Needs a current account; with none, the constructor throws NullPointerException and no
		// message is built.
		AccountEntity account = DataDictionary.singleton.getAccount();
		if(account != null)
			this.mSenderId = account.userid;
		else
			throw new NullPointerException("account == null");
		
		// After this step mReceiver is never null, so writeString always writes a real string.
		if(receiver == null){
			this.mReceiver = "教师";
		}else{
			this.mReceiver = receiver;
		}
		// This is a second clock read, so mTime may differ by a millisecond from the time used for
		// mId.
		this.mTime = new Date();
	}
	protected InteractionMsgBase(Parcel src){
		this.mId = src.readInt();
		this.mSenderId = src.readString();
		this.mReceiver = src.readString();
		this.mTime = new Date(src.readLong());
	}
	
	protected void writeMsgBaseToParcel(Parcel dist){
		dist.writeInt(this.mId);
		dist.writeString(this.mSenderId);
		dist.writeString(this.mReceiver);
		// Time travels as epoch milliseconds and is rebuilt with new Date(long).
		dist.writeLong(mTime.getTime());
	}
}
