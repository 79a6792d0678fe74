/*
 * A question sent to receivers, with a type, a description text and a choice count. Three
 * constructors cover choice questions with a count, short-answer questions with a count of 0, and
 * any type given explicitly. Only the header, type, description and count are parceled; answers
 * gathered in mAnswers stay local.
 */
package ckxt.tomorrow.publiclibrary.interaction.iapackage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.ConcurrentLinkedQueue;

/*发送的问题消息*/
public class QuestionMsg extends InteractionMsgBase implements Parcelable {
	public QuestionType mType;
	public String mDescribe;
	public int mChoiceTotal;
	/*问题的答案列表*/
	public ConcurrentLinkedQueue<QuestionAnsMsg> mAnswers = new ConcurrentLinkedQueue<QuestionAnsMsg>();
	
	public QuestionMsg(String receiver, QuestionType type, String describe, int choiceTotal){
		super(receiver);
		this.mType = type;
		this.mDescribe = describe;
		this.mChoiceTotal = choiceTotal;
	}
	/**
	 * Choice question; the type is fixed to QuestionType.choice.
	 */
	public QuestionMsg(String receiver, String describe, int choiceTotal){
		this(receiver, 
				QuestionType.choice, 
				describe, 
				choiceTotal);
	}
	/**
	 * Short-answer question; choiceTotal is fixed to 0.
	 */
	public QuestionMsg(String receiver, String describe){
		this(receiver, 
				QuestionType.shortAns, 
				describe, 
				0);
	}
	protected QuestionMsg(Parcel src){
		// The field initializer runs before this body, so a copy built from a Parcel starts with
		// an empty answer queue.
		super(src);
		// The type travels as its ordinal, so both ends need the same constant order. For example,
		// shortAns is written as 2 and read back as values()[2]. An out-of-range int throws
		// ArrayIndexOutOfBoundsException.
		this.mType = QuestionType.values()[src.readInt()];
		this.mDescribe = src.readString();
		this.mChoiceTotal = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeMsgBaseToParcel(dest);
		// mType must be non-null here, since ordinal() is called on it.
		dest.writeInt(this.mType.ordinal());
		dest.writeString(this.mDescribe);
		dest.writeInt(this.mChoiceTotal);
	}

	public static final Parcelable.Creator<QuestionMsg> CREATOR = new Creator<QuestionMsg>() {
		@Override
		public QuestionMsg createFromParcel(Parcel src) {
			return new QuestionMsg(src);
		}  

		@Override
		public QuestionMsg[] newArray(int size) {
			return new QuestionMsg[size];
		}
	};

	/*问题类型*/
	public enum QuestionType {
		/**
		 * Declaration order fixes the ordinals 0 to 4 used in the parcel. Reordering or inserting
		 * constants changes how stored ints decode.
		 */
		choice,
		multiChoice,
		shortAns,
		capture,
		moreQuestion
	}
}
