/*
 * Shows a full-screen dialog with the interaction-jump layout over a given Context, shared through
 * one static instance. It is reference-counted, so each show() needs a hide() before the dialog
 * closes. The dialog is built lazily per context and dropped on dismissal. setVisible and the
 * one-shot mIsShow flag can keep show() from displaying it while the call is still counted. After
 * a cancel, the dismiss handler replays a BACK key press, and isShow() reports whether the dialog
 * is on screen.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import ckxt.tomorrow.publiclibrary.R;

public class LoadingJumpHelper {

    public static LoadingJumpHelper instance=new LoadingJumpHelper();

    private Context mContext=null;
    private Dialog mDialog =null;
    private int mShowCount=0;
    private boolean mVisible=true;
    private boolean mCancelled =false;
    /**
     * One-shot skip: when false, the next show() builds and counts without displaying, then sets
     * this back to true.
     */
    public  boolean mIsShow=true;

    private void setContext(Context context){
        if(mContext!=context){
            dismissDialog();
            mContext=context;
        }
    }

    public void show(Context context){
        if(context!=null){
            // Calls for a finishing Activity change nothing, not even the count.
            if(!(context instanceof Activity)||!((Activity)context).isFinishing()){
                setContext(context);
                mShowCount++;
                LogUtil.i("loading","showLoading "+mShowCount);
                if(mDialog ==null){
                    mDialog =new Dialog(mContext,R.style.loading);
                    mDialog.setContentView(R.layout.activity_interaction_jump);
                    mDialog.getWindow().setBackgroundDrawable(null);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mCancelled =true;
                        }
                    });
                    // Runs after every dismissal, but only a preceding cancel makes it send BACK.
                    // It sends from a new thread because sendKeyDownUpSync blocks and is not
                    // allowed on the main thread.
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
                        // Called directly, so an exception from show() reaches the caller of
                        // show(Context).
                        mDialog.show();
                    }
                }else {
                    mIsShow=true;
                }
            }
        }
    }

    /**
     * Dismisses once the count reaches 0 or below, so extra hide() calls also dismiss and leave
     * the count at 0.
     */
    public void hide(){
        mShowCount--;
        if(mShowCount<=0){
            forceHide();
        }
    }

    public void forceHide(){
        dismissDialog();
        mShowCount=0;
    }

    public void setVisible(boolean visible){
        mVisible=visible;
    }

    /**
     * Returns false when no dialog exists or its window has no window manager, so it can be called
     * at any time.
     */
    public boolean isShow(){
        return mDialog !=null&&mDialog.getWindow().getWindowManager()!=null&& mDialog.isShowing();
    }

    /**
     * Clears the context too. Exceptions from dismiss are logged, and the dialog reference is
     * dropped either way.
     */
    private void dismissDialog(){
        mContext=null;
        if(mDialog !=null&&mDialog.getWindow().getWindowManager()!=null){
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e("MyError",e.toString());
            }
        }
        mDialog =null;
    }
}
