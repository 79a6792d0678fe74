/*
 * Displays a full-screen loading dialog with a looping animated GIF through one shared instance.
 * show() is reference-counted against hide(), so overlapping operations keep the dialog up until
 * the last one finishes. The dialog is built once per context and reused until dismissed.
 * setVisible and the public mIsShow flag can stop show() from displaying it while still counting
 * the call. A cancel by the user is remembered and turned into a BACK key press after dismissal.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.R;

public class LoadingDisplayHelper {

    public static LoadingDisplayHelper singleton=new LoadingDisplayHelper();
    private LoadingDisplayHelper(){
    }

    private Context mContext=null;
    private Dialog mDialog =null;
    private int mShowCount=0;
    private boolean mVisible=true;
    private boolean mCancelled =false;
    /**
     * Public so other classes can set it false; InsertCourseOperLog does so, making the next
     * show() count and build without displaying. show() then resets it to true.
     */
    public  boolean mIsShow=true;



    public void setVisible(boolean visible){
        mVisible=visible;
    }

    /**
     * Comparison is by reference. When the context differs, the old dialog is dismissed and
     * dropped, and mContext ends up holding the new context.
     */
    private void setContext(Context context){
        if(mContext!=context){
            dismissDialog();
            mContext=context;
        }
    }

    private void dismissDialog(){
        mContext=null;
        if(mDialog !=null && mDialog.getWindow().getWindowManager() != null) {
            try {
                mDialog.dismiss();
            }
            catch (Exception e) {
                LogUtil.e("MyError",e.toString());
            }
        }
        mDialog =null;

        LogUtil.i("dismissDialog","mDialog is set null");
    }

    public void show(Context context){
        if(context!=null){
            if(!(context instanceof Activity)||!((Activity)context).isFinishing()){
                setContext(context);
                // The count rises even when the dialog is already showing or display is
                // suppressed, so each show() still needs its own hide().
                mShowCount++;
                LogUtil.i("loading","showLoading "+mShowCount);
                if(mDialog ==null){
                    mDialog =new Dialog(mContext,R.style.loading);
                    mDialog.setContentView(R.layout.activity_loading);
                    Resources resources=mContext.getResources();
                    // setOneShot(false) below makes the animation repeat instead of stopping on
                    // its last frame.
                    AnimatedGifDrawable gif = new AnimatedGifDrawable(resources, resources.openRawResource(R.raw.loading));
                    gif.setOneShot(false);
                    ImageView imgGif = (ImageView) mDialog.findViewById(R.id.loading);
                    imgGif.setImageDrawable(gif);
                    mDialog.getWindow().setBackgroundDrawable(null);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mCancelled =true;
                        }
                    });
                    // Fires on every dismissal, including ones from dismissDialog(), but acts only
                    // after a cancel. Its worker thread is needed because sendKeyDownUpSync blocks
                    // and is not allowed on the main thread.
                    mDialog.setDismissMessage(Message.obtain(new Handler(), new Runnable() {
                        @Override
                        public void run() {
                            if(mCancelled){
                                mCancelled =false;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                        } catch (Exception e) {
                                            LogUtil.e("Exception when sendPointerSync",e.toString());
                                        }
                                    }
                                }.start();
                            }
                        }
                    }));
                    WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
                    attributes.height= ViewGroup.LayoutParams.MATCH_PARENT;
                    attributes.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    attributes.format= PixelFormat.RGBA_8888;
                    // Assignment replaces the window's existing flags rather than adding this one.
                    attributes.flags=WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    mDialog.getWindow().setAttributes(attributes);
                }

                if(mIsShow){
                    if(!mDialog.isShowing()&&mVisible){
                        showDialog();
                    }
                }else {
                    mIsShow=true;
                }
            }
        }
    }

    private void showDialog(){
        final ImageView imageView = (ImageView) mDialog.findViewById(R.id.loading);
        // The cast relies on show() having set the GIF drawable on this view. Starting is posted,
        // so it runs from the view's queue after mDialog.show() below.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });

        // Errors from show() are logged and swallowed, leaving the dialog unshown but still
        // counted.
        try {
            mDialog.show();
        } catch (Exception e) {
            LogUtil.e("MyError",e.toString());
        }
    }

    public void hide(){
        mShowCount--;
        LogUtil.i("loading","hide "+mShowCount);
        // Because the test is <= 0, a hide() with no matching show() still dismisses, and
        // forceHide() then puts the count back to 0.
        if(mShowCount<=0){
            forceHide();
        }
    }

    public void forceHide(){
        dismissDialog();
        mShowCount=0;
    }

    /**
     * Changes only the current dialog; null or empty info clears the label.
     */
    public void setInfo(String info){
        if(mDialog !=null){
            TextView textInfo=(TextView)(mDialog.findViewById(R.id.text_info));

            if(info==null||info.length()<=0){
                info="";
            }
            textInfo.setText(info);
        }
    }
}
