/*
 * Parcelable record of one drawing-board action: id, color, action type, stroke width, point and
 * pressure. writeToParcel and the Parcel constructor must keep the same order, and each packs two
 * shorts into its second and fourth ints.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionData implements Parcelable {
    public int mId;

    public int mColor;

    //动作编码
    public static final short Type_DrawStart = 1;
    public static final short Type_DrawMove = 2;
    public static final short Type_EraseStart = 3;
    public static final short Type_EraseMove = 4;
    public static final short Type_Clear = 5;
    public short mType;

    public short mWidth;

    public short mX;
    public short mY;

    //压感
    public float mPressure;

    /**
     * Creator需要以静态方式实现
     */
    public static final Parcelable.Creator<ActionData> CREATOR = new Parcelable.Creator<ActionData>() {
        //解包（反序列化）
        @Override
        public ActionData createFromParcel(Parcel source) {
            return new ActionData(source);
        }

        @Override
        public ActionData[] newArray(int size) {
            return new ActionData[size];
        }
    };

    //必须实现此方法
    @Override
    public int describeContents() {
        return 0;
    }

    //创建
    public ActionData() {
    }

    //解包（反序列化），此段代码需与下面的writeToParcel一致，顺序相同
    protected ActionData(Parcel in) {
        mId = in.readInt();

        int value;
        // The low 16 bits hold mType and the high 16 bits hold mWidth, e.g. width 3 and type 2
        // travel as 0x00030002.
        value = in.readInt();
        mType = (short) value;
        value >>= 16;
        mWidth = (short) value;

        mColor = in.readInt();

        value = in.readInt();
        mX = (short) value;
        value >>= 16;
        mY = (short) value;

        mPressure = in.readFloat();
    }

    //打包（序列化）
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);

        int value = (mWidth << 16) + mType;
        dest.writeInt(value);

        dest.writeInt(mColor);

        // Masking mX keeps a negative x from overwriting y's bits: x -1 and y 5 give 0x0005FFFF,
        // which the casts in the constructor read back as -1 and 5.
        value = (mY << 16) | (mX & 0xFFFF);
        dest.writeInt(value);

        dest.writeFloat(mPressure);
    }
}
