/*
 * An answer to a question. The header, the question's numeric id and the answer text are parceled
 * in that order.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

/*问题答案*/
public class QuestionAnsMsg extends InteractionMsgBase implements Parcelable {
	/**
	 * Not written to the parcel, so it is null on a copy built from a Parcel; only mQuestionId
	 * travels.
	 */
	public QuestionMsg mQuestion;//属于的问题
	public int mQuestionId;
	public String mAnswer;
	/**
	 * Leaves mQuestion unset; callers attach the question object themselves if they need it.
	 */
	public QuestionAnsMsg(String receiver, int questionid, String answer){
		super(receiver);
		this.mQuestionId = questionid;
		this.mAnswer = answer;
	}
	protected QuestionAnsMsg(Parcel src){
		super(src);
		this.mQuestionId = src.readInt();
		this.mAnswer = src.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Header first, then id and answer, which is the order the Parcel constructor reads.
		super.writeMsgBaseToParcel(dest);
		dest.writeInt(this.mQuestionId);
		dest.writeString(this.mAnswer);
	}
	public static final Parcelable.Creator<QuestionAnsMsg> CREATOR = new Creator<QuestionAnsMsg>() {
		@Override
		public QuestionAnsMsg createFromParcel(Parcel src) {
			return new QuestionAnsMsg(src);
		}  

		@Override
		public QuestionAnsMsg[] newArray(int size) {
			return new QuestionAnsMsg[size];
		}
	};
}
