/*
 * Shows a full-screen loading dialog with a looping GIF over a given Context through one shared
 * instance. show() and hide() are reference-counted, so nested calls balance. show() builds the
 * dialog lazily, counts the call and displays it unless setVisible(false) or a one-shot mIsShow
 * skip applies. The last hide(), or forceHide(), dismisses the dialog and drops it. Cancelling
 * replays a BACK key press once the dialog is gone.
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

public class InputConfirmLoadingDisplayHelper {

    public static InputConfirmLoadingDisplayHelper singleton=new InputConfirmLoadingDisplayHelper();
    private InputConfirmLoadingDisplayHelper(){
    }

    private Context mContext=null;
    /**
     * Public and mutable; null until show() runs and null again after every dismissal.
     */
    public Dialog mDialog =null;
    private int mShowCount=0;
    private boolean mVisible=true;
    /**
     * Set only by the cancel listener and cleared by the dismiss handler, so only a dismissal
     * caused by a cancel triggers the BACK key replay.
     */
    private boolean mCancelled =false;
    /**
     * When false, the next show() counts and builds the dialog but does not display it, then
     * resets this to true, so exactly one call is skipped.
     */
    public  boolean mIsShow=true;



    public void setVisible(boolean visible){
        mVisible=visible;
    }

    /**
     * A dialog is bound to its context, so a different context dismisses the current dialog and
     * show() then builds a new one for the new context.
     */
    private void setContext(Context context){
        if(mContext!=context){
            dismissDialog();
            mContext=context;
        }
    }

    /**
     * Exceptions from dismiss are logged and swallowed. The reference and the context are cleared
     * either way, so the next show() starts fresh.
     */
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
            // Calls for a finishing Activity are ignored entirely and leave the count unchanged.
            if(!(context instanceof Activity)||!((Activity)context).isFinishing()){
                setContext(context);
                mShowCount++;
                LogUtil.i("loading","showLoading "+mShowCount);
                if(mDialog ==null){
                    mDialog =new Dialog(mContext,R.style.loading);
                    mDialog.setContentView(R.layout.activity_loading);
                    Resources resources=mContext.getResources();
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
                    mDialog.setDismissMessage(Message.obtain(new Handler(), new Runnable() {
                        @Override
                        public void run() {
                            if(mCancelled){
                                mCancelled =false;
                                // sendKeyDownUpSync blocks until the key is handled and cannot run
                                // on the main thread, so it gets its own thread.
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

    /**
     * Requires a dialog built by show() and not dismissed since.
     */
    public boolean showStatus(){
        return mDialog.isShowing();

    }

    private void showDialog(){
        final ImageView imageView = (ImageView) mDialog.findViewById(R.id.loading);
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });

        try {
            mDialog.show();
        } catch (Exception e) {
            LogUtil.e("MyError",e.toString());
        }
    }

    /**
     * Example: two show() calls give a count of 2. The first hide() leaves 1 and the dialog stays;
     * the second reaches 0 and dismisses. An unmatched hide() also dismisses and resets the count
     * to 0.
     */
    public void hide(){
        mShowCount--;
        LogUtil.i("loading","hide "+mShowCount);
        if(mShowCount<=0){
            forceHide();
        }
    }

    public void forceHide(){
        dismissDialog();
        mShowCount=0;
    }

    /**
     * Has effect only while a dialog exists. Null or empty text clears the label, and the text is
     * lost once the dialog is rebuilt.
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
