/*
 * Abstract FrameLayout for interactive teaching material. The hosting screen forwards onPause,
 * onResume, onDestroy and onActivityResult to it, and saveImageToFile writes an image to a given
 * path and reports the outcome through SaveImageResultListener.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 数字化互动教材
 */

public abstract class InteractionSourceLayout extends FrameLayout {

    /**
     * Callback for saveImageToFile; onFailed carries a message describing why saving failed.
     */
    public interface SaveImageResultListener{
        /**
         * 保存成功
         */
        void onSuccess();

        /**
         * 保存失败
         * @param msg   失败原因
         */
        void onFailed(String msg);
    }

    public InteractionSourceLayout(Context context) {
        super(context);
    }

    public InteractionSourceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractionSourceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    /**
     * 读取文件，获得bitmap，并保存到本地
     * @param filePath  要保存的本地路径
     * @param saveImageResultListener 保存结果监听
     */
    public abstract void saveImageToFile(String filePath, SaveImageResultListener saveImageResultListener);

    public abstract void onActivityResult(int requestCode,int resultCode,Intent data);

}
