/*
 * Embeds an XWalkView web page with exit and reload buttons. The view supports saving a capture of
 * the page as an image. loadUrl only stores the address; the first layout change after that
 * appends the view's width and height in dp to the query and loads the page, then stops listening.
 * The host must forward onPause, onResume, onDestroy and onActivityResult so the web view's
 * timers, visibility, teardown and activity results follow the screen's lifecycle. Closing goes
 * through a confirm dialog to a CloseListener, and destroying the view sends a browse-mode
 * broadcast with Visible set to true.
 */
package ckxt.tomorrow.teacherapp.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DimensionConverter;
import ckxt.tomorrow.publiclibrary.common.ImageOutputHelper;
import ckxt.tomorrow.publiclibrary.interaction.InteractionSourceLayout;
import ckxt.tomorrow.teacherapp.R;

import org.xwalk.core.XWalkGetBitmapCallback;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class ShowHtmlView extends InteractionSourceLayout implements View.OnClickListener {
    private XWalkView mXWalkView;
    /**
     * Holds the address given to loadUrl, and gains the size parameters once when the page is
     * loaded.
     */
    private String mUrl;

    public ShowHtmlView(Context context) {
        super(context);
        initView();
    }

    public ShowHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShowHtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each constructor calls this, so every instance inflates the same layout and binds both
     * buttons to onClick in this class.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        inflate(getContext(), R.layout.view_show_html, this);
        TextView mExit = (TextView) findViewById(R.id.tvExit);
        TextView mReLoad = (TextView) findViewById(R.id.tvReload);
        mExit.setOnClickListener(this);
        mReLoad.setOnClickListener(this);

        mXWalkView = (XWalkView)findViewById(R.id.walkView);
        mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView){
            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
            }
        });
        // The page is loaded once the view has its size, passing that size in dp
        mXWalkView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A load needs both a changed bound and a non-null mUrl. If loadUrl is called
                // after layout has settled, nothing loads until the bounds change again.
                if((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && mUrl != null){
                    // The dp value is floored to an int, so a width of 640.7 dp is sent as 640.
                    int width = (int) Math.floor(DimensionConverter.px2dip(getContext(), mXWalkView.getWidth()));
                    int height = (int) Math.floor(DimensionConverter.px2dip(getContext(), mXWalkView.getHeight()));
                    // The "&" joins onto an existing query string. For example, "page?id=3"
                    // becomes "page?id=3&width=640&height=360".
                    mUrl += ("&width=" + width + "&height=" + height);
                    mXWalkView.load(mUrl, null);
                    // Removing the listener keeps the size from being appended twice and keeps a
                    // later resize from reloading the page.
                    mXWalkView.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    /**
     * Sends an Intent with the CKApplication.BROWSE_MODE action and a boolean "Visible" extra to
     * any registered receivers.
     */
    private void sendBrowseModeBroadcast(boolean visible) {
        Intent i = new Intent(CKApplication.BROWSE_MODE);
        i.putExtra("Visible", visible);
        getContext().sendBroadcast(i);
    }

    /**
     * Pauses the web view's JavaScript timers and marks it hidden. onResume undoes both, so the
     * two should be called in pairs.
     */
    public void onPause() {
        if (mXWalkView != null) {
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
    }

    public void onResume() {
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }
    }

    /**
     * The broadcast goes out even when the web view was never found, so receivers are always told
     * that browse mode is visible again.
     */
    public void onDestroy() {
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }

        sendBrowseModeBroadcast(true);
    }

    /**
     * Only records the address. Loading waits for the layout listener set up in initView.
     */
    public void loadUrl(String url){
        mUrl = url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mXWalkView != null) {
            mXWalkView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void saveImageToFile(final String filePath, final SaveImageResultListener listener) {
        // Bad arguments return at once, and the listener is never called.
        if (listener == null || filePath == null || filePath.isEmpty()) return;

        // The capture is asynchronous, so the result reaches the listener later through the
        // callback, not before this method returns.
        mXWalkView.captureBitmapAsync(new XWalkGetBitmapCallback() {
            @Override
            public void onFinishGetBitmap(Bitmap bitmap, int i) {
                if (bitmap == null) {
                    listener.onFailed("walkView抓图失败");
                    return;
                }
                boolean ret = ImageOutputHelper.saveBitmap(bitmap, filePath);
                // The bitmap is recycled once it has been written, whether the save succeeded or
                // not, and only then is the outcome reported.
                bitmap.recycle();
                if (ret) {
                    listener.onSuccess();
                } else {
                    listener.onFailed("walkView抓图失败");
                }
            }
        });
    }

    /**
     * Set through setOnCloseListener. While it is null, the exit button does nothing.
     */
    private CloseListener mCloseListener;
    public interface CloseListener {
        void onClose();
    }

    public void setOnCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvReload:
                mXWalkView.reload(0);
                break;
            case R.id.tvExit:
                // With no listener set, no dialog is shown at all.
                if (mCloseListener != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("确定退出吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button closes. The negative button passes
                                    // a null listener, so it just dismisses the dialog.
                                    mCloseListener.onClose();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
                break;
        }
    }
}
