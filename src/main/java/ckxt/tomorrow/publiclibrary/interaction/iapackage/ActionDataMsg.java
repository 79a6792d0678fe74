/*
 * Wraps a list of ActionData with the base header for parceling. The list is written as a count
 * followed by each element's own parcel form. It is read back by looping that count through
 * ActionData.CREATOR.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

import ckxt.tomorrow.publiclibrary.interaction.ActionData;

import java.util.ArrayList;

public class ActionDataMsg extends InteractionMsgBase implements Parcelable{
	public ArrayList<ActionData> mActions;
	
	public ActionDataMsg(String receiver, ArrayList<ActionData> actions){
		super(receiver);
		// Rejecting null here keeps mActions non-null, which writeToParcel needs in order to call
		// size().
		if(actions == null){
			throw new NullPointerException("动作列表不能为空");
		}
		this.mActions = actions;
	}
	protected ActionDataMsg(Parcel src){
		super(src);
		// This is the count written by writeToParcel; a count of 0 gives an empty list, not null.
		int max = src.readInt();
		this.mActions = new ArrayList<ActionData>();
		for(int i = 0; i < max; i++){
			ActionData ad = ActionData.CREATOR.createFromParcel(src);
			this.mActions.add(ad);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		this.writeMsgBaseToParcel(dest);
		// The count goes first so the reader knows how many elements follow. For example, 3
		// actions give the int 3 followed by three element records.
		dest.writeInt(this.mActions.size());
		for(ActionData ad : this.mActions){
			ad.writeToParcel(dest, 0);
		}
	}

	public static final Parcelable.Creator<ActionDataMsg> CREATOR = new Creator<ActionDataMsg>() {
		@Override
		public ActionDataMsg createFromParcel(Parcel src) {
			return new ActionDataMsg(src);
		}  

		@Override
		public ActionDataMsg[] newArray(int size) {
			return new ActionDataMsg[size];
		}
	};
}
