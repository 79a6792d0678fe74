/*
 * Shows a slide deck page in an XWalkView, with a TipPlateView drawing layer on top, and drives it
 * from native controls. Page moves come from the prev/next buttons or from horizontal swipes, and
 * doJsCommand sends them as javascript: URLs with a script appended that reports the total and
 * current page back through the JSObject bridge. Those reports reach the UI thread through
 * mPageHandler and set mCurrentPage to "current/total". Its TextWatcher then clears the ink on a
 * page change and may start an auto-push countdown. getUrlType picks the script flavour for each
 * action from the last loaded URL, and the countdown broadcasts an auto-push intent once it runs
 * out after the last pen or page activity.
 */
package ckxt.tomorrow.teacherapp.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ImageOutputHelper;
import ckxt.tomorrow.publiclibrary.interaction.InteractionSourceLayout;
import ckxt.tomorrow.teacherapp.R;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkGetBitmapCallback;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * onPause, onResume, onDestroy, onActivityResult and saveImageToFile override
 * InteractionSourceLayout members, so the host must forward those calls for the web view to pause,
 * resume, free itself and be captured.
 */
public class ShowPptView extends InteractionSourceLayout implements View.OnClickListener {
    private XWalkView mXWalkView;
    private CloseListener mCloseListener;

    private TextView mProPage;
    private TextView mCurrentPage;
    private TextView mNextPage;
    private ImageView mClear;
    private ImageView mPen;
    private ImageView mClose;
    private ImageView mOpen;
    private TextView mExit;
    private ImageView mReLoad;
    /**
     * Starts true and is cleared once the plate has a nonzero measured size, so onPreDraw calls
     * setArea only on the first measured draw.
     */
    private boolean mShow = true;
    /**
     * setPenState keeps this in step with the plate's visibility. The close button hides the plate
     * without touching it, and the open button calls setPenState to bring the two back in line.
     */
    private boolean mPenOn = true;

    private TipPlateView mTipPlateView;
    /**
     * One-based page as last reported by JsCurrent; it is also the page that onLoadFinished
     * returns to after a reload.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until JsTotal reports. While it is 0, refreshPageInfo keeps asking for it and the
     * next button does nothing, because currentPage < 0 is false.
     */
    private int totalPages;
    /**
     * Page number last seen by the TextWatcher; a different number clears the ink.
     */
    private int mCount = 1;

    /**
     * Web view margins read from the layout in initView, so the open button can restore them after
     * close has set them to zero.
     */
    private int mMarginTop = 0;
    private int mMarginBottom = 0;
    private int mMarginRight = 0;

    private String mUrl;

    /**
     * Script flavours returned by getUrlType; each uses its own paging calls and its own way of
     * reading back page numbers.
     */
    private static final int PPT_FIRST_TRANSCOD = 0;
    private static final int PPT_SECOND_TRANSCOD = 1;
    private static final int PPT_THIRD_TRANSCOD = 2;

    private ToggleButton mToggleButton;

    /**
     * Countdown ticks: both runnables fire the push when mTime reaches mAllTime. With mAllTime at
     * 1, the first run moves mTime from 0 to 1 and reschedules, and the second run sends.
     */
    private int mTime = 0;
    private int mAllTime = 1;
    /**
     * Auto-push switch, set from saved preferences in initView and from the toggle button;
     * startTimer and stopTimer act only while it is true.
     */
    private boolean mIsAutoPush = false;

    /**
     * Shared by the slow and fast countdowns, so removeCallbacksAndMessages(null) in onDestroy
     * cancels both.
     */
    private Handler handler = new Handler();

    /**
     * Slow countdown started by startTimer with no delay. Run one sees mTime 0, sets it to 1 and
     * reposts after 2000 ms. Run two sees mTime equal to mAllTime, broadcasts and calls stopTimer,
     * which resets mTime to 0. A push therefore goes out about two seconds after the last start.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mAllTime != 0 && mTime == mAllTime) {
                Log.d("auto send pic time:","发送图片！");
                sendAutoPushScreen();
                stopTimer();
                Log.d("auto send pic time:","停止计时");
            } else {
                mTime++;
                Log.d("auto send pic time:","时间：" + mTime);
                handler.postDelayed(this, 2000);
            }
        }
    };

    /**
     * Same logic as runnable, but it reposts with no delay, so the push follows almost at once.
     * stopTimer removes only runnable; this one ends after its own send or when the toggle's off
     * branch removes it.
     */
    private Runnable mFastRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAllTime != 0 && mTime == mAllTime) {
                Log.d("auto send pic time:","发送图片！");
                sendAutoPushScreen();
                stopTimer();
                Log.d("auto send pic time:","停止计时");
            } else {
                mTime++;
                Log.d("auto send pic time:","时间：" + mTime);
                handler.post(this);
            }
        }
    };

    /**
     * Sends nothing after isShowPush(false), even while the countdowns keep running.
     */
    private void sendAutoPushScreen(){
        if(mIsShowPush){
            Intent i = new Intent(CKApplication.AUTO_PUSH_SCREEN);
            getContext().sendBroadcast(i);
        }
    }

    public ShowPptView(Context context) {
        super(context);
        initView();
    }

    public ShowPptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShowPptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        inflate(getContext(), R.layout.view_show_ppt, this);
        mTipPlateView = (TipPlateView) findViewById(R.id.show_ppt_tipPlateView);
        mTipPlateView.setVisibility(GONE);
        mTipPlateView.setPenColor(Color.RED);
        mTipPlateView.setPenWidth(5);
        mTipPlateView.setEraseWidth(30);
        // The plate's size is unknown until layout, so draws where the height is still 0 are
        // skipped and the first real size goes to setArea once. The listener stays registered and
        // returns true, so drawing goes on.
        ViewTreeObserver vto = mTipPlateView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = mTipPlateView.getMeasuredHeight();
                int width = mTipPlateView.getMeasuredWidth();
                if (height == 0) {
                    return true;
                }
                if (mShow) {
                    mTipPlateView.setArea(width, height);
                    mShow = false;
                }
                return true;
            }
        });

        // Pen down pauses the countdown and pen up or cancel restarts it, so a push waits until
        // about two seconds after the last stroke. Returning false leaves the touch to the plate's
        // own drawing.
        mTipPlateView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("auto send pic time:","落笔");
                        Log.d("auto send pic time:","落笔-停止计时");
                        stopTimer();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.d("auto send pic time:","提笔");
                        Log.d("auto send pic time:","提笔-开始计时");
                        startTimer();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });

        mPen = (ImageView) findViewById(R.id.show_ppt_pen);
        mClear = (ImageView) findViewById(R.id.show_ppt_clear);
        mClose = (ImageView) findViewById(R.id.show_ppt_close);
        mOpen = (ImageView) findViewById(R.id.show_ppt_open);
        mProPage = (TextView) findViewById(R.id.show_ppt_proPage);
        mCurrentPage = (TextView) findViewById(R.id.show_ppt_currentPage);
        mNextPage = (TextView) findViewById(R.id.show_ppt_nextPage);
        mExit = (TextView) findViewById(R.id.show_ppt_exit);
        mReLoad = (ImageView) findViewById(R.id.show_ppt_reLoad);

        mPen.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mOpen.setOnClickListener(this);
        mProPage.setOnClickListener(this);
        mNextPage.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mReLoad.setOnClickListener(this);

        mXWalkView = (XWalkView) findViewById(R.id.show_ppt_web_view);
        // Each finished load records the URL for getUrlType and re-sends currentPage, so a reload
        // or a size-change load comes back to the page that was showing. The third flavour instead
        // hides the page's exit button and asks for the total after 1000 ms.
        mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {
            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                mUrlRedirect = url;
                Log.e("当前页为", String.valueOf(currentPage));
                switch (getUrlType()) {
                    case PPT_FIRST_TRANSCOD:
                        doJsCommand("ncc.z(" + String.valueOf(currentPage) + ")");
                        break;
                    case PPT_SECOND_TRANSCOD:
                        doJsCommand("Presentation.GotoSlide(" + String.valueOf(currentPage) + ")");
                        break;
                    case PPT_THIRD_TRANSCOD:
                        doJsCommand("setTimeout(function(){if(document.getElementById('buttonExitSlideShow')!=undefined){" +
                                "document.getElementById('buttonExitSlideShow').style.display='none';" +
                                "}if(document.getElementById('SlideDisplayedMarker')!=undefined){" +
                                "JsTest.JsTotal(document.getElementById('SlideDisplayedMarker').innerText.split(';')[3].split(':')[1]);" +
                                "}},1000);");
                        break;
                }
                // Starts polling with mCurrentPageRunnable until the counter shows nonzero numbers
                // on both sides.
                mCurrentPageHandler.postDelayed(mCurrentPageRunnable, 2000);
            }
        });

        // Exposes JSObject to page scripts as JsTest; every page-number report built in
        // refreshPageInfo calls back through this name.
        mXWalkView.addJavascriptInterface(new JSObject(), "JsTest");

        // Only mPageHandler writes the counter, in the form "current/total". This watcher splits
        // on the slash and parses the left side, so the text must keep that form with an integer
        // before the slash.
        mCurrentPage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String[] strings = s.toString().split("/");
                // A new page number clears the ink and hides the plate; for example, going from
                // "3/10" to "4/10" wipes the strokes made on page 3.
                if (mCount != Integer.valueOf(strings[0])) {
                    setPenState(true, true);
                    mCount = Integer.valueOf(strings[0]);
                }
                // The first report of page 1 with a known total starts the fast countdown once and
                // clears mIsFirst. Later reports stop the slow countdown and, when both numbers
                // are nonzero, push the new page at once.
                if (strings[0].equals("1") && !strings[1].equals("0") && mIsFirst && mIsAutoPush) {
                    mIsFirst = false;
                    handler.post(mFastRunnable);
                } else {
                    stopTimer();
                    if(!strings[0].equals("0") && !strings[1].equals("0") && mIsAutoPush){
                        handler.post(mFastRunnable);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning true for the first and second flavours keeps touches away from the page
        // itself, so this listener does the paging. The third flavour passes touches through to
        // the page.
        mXWalkView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumeTouch = false;
                switch (getUrlType()) {
                    case PPT_FIRST_TRANSCOD:
                        consumeTouch = true;
                        break;
                    case PPT_SECOND_TRANSCOD:
                        consumeTouch = true;
                        break;
                    case PPT_THIRD_TRANSCOD:
                        consumeTouch = false;
                        break;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down position, which the release branch compares with x2.
                        x1 = event.getX();
                        Log.d("auto send pic time:","停止计时");
                        downTime = event.getDownTime();
                        stopTimer();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        // A leftward swipe of more than 100 px goes forward: down at 500 and up at
                        // 350 gives 150, so the deck moves to the next page. A rightward swipe of
                        // more than 100 px goes back.
                        if (x1 - x2 > 100) {
                            switch (getUrlType()) {
                                case PPT_FIRST_TRANSCOD:
                                    doJsCommand("ncc.n()");
                                    break;
                                case PPT_SECOND_TRANSCOD:
                                    doJsCommand("Presentation.Next()");
                                    break;
                                case PPT_THIRD_TRANSCOD:
                                    // The third flavour sends no paging command here; the empty
                                    // command only runs the page-number refresh after the page has
                                    // handled the swipe itself.
                                    doJsCommand("");
                                    break;
                            }
                            Log.d("auto send pic time:","开始计时");
                            startTimer();
                        } else if (x2 - x1 > 100) {
                            switch (getUrlType()) {
                                case PPT_FIRST_TRANSCOD:
                                    doJsCommand("ncc.p()");
                                    break;
                                case PPT_SECOND_TRANSCOD:
                                    doJsCommand("Presentation.Prev()");
                                    break;
                                case PPT_THIRD_TRANSCOD:
                                    doJsCommand("");
                                    break;
                            }
                            Log.d("auto send pic time:","开始计时");
                            startTimer();
                        } else {
                            // A short move or a tap does nothing for the first two flavours. The
                            // third refreshes the counter and restarts the countdown, since the
                            // page itself received the tap.
                            switch (getUrlType()) {
                                case PPT_FIRST_TRANSCOD:
                                    break;
                                case PPT_SECOND_TRANSCOD:
                                    break;
                                case PPT_THIRD_TRANSCOD:
                                    doJsCommand("");
                                    startTimer();
                                    break;
                            }
                        }
                        break;
                }
                return consumeTouch;
            }
        });

        // Start with the plate hidden and empty.
        setPenState(true, true);
        // The cast requires the web view to sit in a FrameLayout; the margins saved here are what
        // the open button restores.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mXWalkView.getLayoutParams();
        mMarginTop = layoutParams.topMargin;
        mMarginBottom = layoutParams.bottomMargin;
        mMarginRight = layoutParams.rightMargin;

        mToggleButton = (ToggleButton) findViewById(R.id.push_ppt_ToggleButton);
        // Restores the saved auto-push choice. A toggle that is hidden at start forces auto-push
        // off, while the toggle still shows the saved state.
        boolean state = DataSharedPreferencesUtil.getPushScreenState(getContext());
        mIsAutoPush = state;
        if(mToggleButton.getVisibility() == View.GONE){
            mIsAutoPush = false;
        }
        mToggleButton.setChecked(state);
        mToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the toggle on pushes the current screen at once. Turning it off calls
                // stopTimer while mIsAutoPush is still true, because stopTimer does nothing once
                // it is false; the fast countdown is removed separately.
                if (mToggleButton.isChecked()) {
                    mIsAutoPush = true;
                    sendAutoPushScreen();
                    stopTimer();
                } else {
                    stopTimer();
                    handler.removeCallbacks(mFastRunnable);
                    mIsAutoPush = false;
                }
                DataSharedPreferencesUtil.savePushScreenState(getContext(), mIsAutoPush);
            }
        });
    }

    /**
     * The BROWSE_MODE extra carries whether the controls are shown: false on close, true on open
     * and on destroy.
     */
    private void sendBrowseModeBroadcast(boolean visible) {
        Intent i = new Intent(CKApplication.BROWSE_MODE);
        i.putExtra("Visible", visible);
        getContext().sendBroadcast(i);
    }

    @Override
    public void onPause() {
        if (mXWalkView != null) {
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
    }

    @Override
    public void onResume() {
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }
    }

    /**
     * Clears every pending countdown, page poll and page message before destroying the web view,
     * so no callback reaches it afterwards.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        mCurrentPageHandler.removeCallbacksAndMessages(null);
        mPageHandler.removeCallbacksAndMessages(null);
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
        sendBrowseModeBroadcast(true);
    }

    /**
     * Only stores the URL. Loading happens in onSizeChanged, so this must be called before the
     * view is laid out.
     */
    public void loadUrl(String url) {
        mUrl = url;
    }

    private boolean mIsShowPush = true;

    public void isShowPush(boolean isShowPush){
        mIsShowPush = isShowPush;
    }

    /**
     * Every size change reloads mUrl from the start, and onLoadFinished then returns to
     * currentPage.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mUrl != null) {
            mXWalkView.load(mUrl, null);
        }
    }

    public void setOnCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Fetched for the close and open cases, which swap the web view's margins.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mXWalkView.getLayoutParams();
        switch (v.getId()) {
            case R.id.show_ppt_pen:
                // mPenOn is true while the plate is visible, so this toggles the pen. The ink
                // is kept.
                setPenState(mPenOn, false);
                break;
            case R.id.show_ppt_clear:
                // The countdown restarts after clearing, so a screen without ink is pushed about
                // two seconds later.
                stopTimer();
                mTipPlateView.clear();
                startTimer();
                break;
            case R.id.show_ppt_close:
                // Zero margins let the page fill the view while the controls are hidden.
                layoutParams.setMargins(0, 0, 0, 0);
                mXWalkView.setLayoutParams(layoutParams);
                mTipPlateView.clear();
                mTipPlateView.setVisibility(GONE);
                setViewVisible(GONE);
                mOpen.setVisibility(VISIBLE);
                mClear.setVisibility(GONE);
                sendBrowseModeBroadcast(false);
                break;
            case R.id.show_ppt_open:
                // Puts back the margins saved in initView and shows a fresh, hidden plate.
                layoutParams.setMargins(mMarginRight, mMarginTop, mMarginRight, mMarginBottom);
                mXWalkView.setLayoutParams(layoutParams);
                setPenState(true, true);
                setViewVisible(VISIBLE);
                mOpen.setVisibility(GONE);
                sendBrowseModeBroadcast(true);
                break;
            case R.id.show_ppt_reLoad:
                mXWalkView.reload(0);
                break;
            case R.id.show_ppt_proPage:
                if (currentPage > 1) {
                    // Both buttons are disabled before the command is sent; doJsCommand enables
                    // them again right after handing the script to the web view.
                    mProPage.setEnabled(false);
                    mNextPage.setEnabled(false);
                    switch (getUrlType()) {
                        case PPT_FIRST_TRANSCOD:
                            // Example: on page 4 the first two flavours are sent 3, and the
                            // counter catches up when JsCurrent reports.
                            doJsCommand("ncc.z(" + (currentPage - 1) + ")");
                            break;
                        case PPT_SECOND_TRANSCOD:
                            doJsCommand("Presentation.GotoSlide(" + (currentPage - 1) + ")");
                            break;
                        case PPT_THIRD_TRANSCOD:
                            doJsCommand("document.getElementById('buttonPrevSlide').click();");
                            break;
                    }
                    stopTimer();
                    startTimer();
                }
                break;
            case R.id.show_ppt_nextPage:
                // A counter of "0/0" means no report has arrived yet, so an empty command first
                // asks the page for its numbers.
                if(mCurrentPage.getText().toString().equals("0/0")){
                    doJsCommand("");
                }
                // With totalPages still 0 this test fails, so next waits until a total is known.
                if (currentPage < totalPages) {
                    mProPage.setEnabled(false);
                    mNextPage.setEnabled(false);
                    switch (getUrlType()) {
                        case PPT_FIRST_TRANSCOD:
                            doJsCommand("ncc.z(" + (currentPage + 1) + ")");
                            break;
                        case PPT_SECOND_TRANSCOD:
                            doJsCommand("Presentation.GotoSlide(" + (currentPage + 1) + ")");
                            break;
                        case PPT_THIRD_TRANSCOD:
                            doJsCommand("document.getElementById('buttonNextSlide').click();");
                            break;
                    }
                    stopTimer();
                    startTimer();
                }
                break;
            case R.id.show_ppt_exit:
                if (mCloseListener != null) {
                    // Asks for confirmation first; the positive button calls the listener and
                    // stops the countdown, and nothing happens when no listener is set.
                    new AlertDialog.Builder(getContext())
                            .setTitle("确定退出吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCloseListener.onClose();
                                    Log.d("auto send pic time:","停止计时");
                                    stopTimer();
                                }
                            }).setNegativeButton("取消", null).show();
                }
                break;
        }
    }

    /**
     * penOff true hides the plate and shows the plain pen icon; false shows the plate for drawing.
     * needClear wipes the strokes before either.
     */
    private void setPenState(boolean penOff, boolean needClear) {
        if (needClear) {
            mTipPlateView.clear();
        }
        if (penOff) {
            mPenOn = false;
            mTipPlateView.setVisibility(GONE);
            mPen.setBackgroundResource(R.color.ppt_pen_background);
            mPen.setImageResource(R.mipmap.ppt_pen_normal);
        } else {
            mPenOn = true;
            mTipPlateView.setVisibility(VISIBLE);
            mPen.setImageResource(R.mipmap.ppt_pen_normal_s);
            mPen.setBackgroundResource(R.color.ppt_pen_background_s);
        }
    }

    /**
     * Shows or hides every control, the auto-push toggle included; the open button is handled
     * separately by the callers.
     */
    private void setViewVisible(int visible) {
        mPen.setVisibility(visible);
        mClear.setVisibility(visible);
        mClose.setVisibility(visible);
        mProPage.setVisibility(visible);
        mCurrentPage.setVisibility(visible);
        mNextPage.setVisibility(visible);
        mExit.setVisibility(visible);
        mReLoad.setVisibility(visible);
        mToggleButton.setVisibility(visible);
    }

    public interface CloseListener {
        void onClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the web view, which some page features rely on.
        if (mXWalkView != null) {
            mXWalkView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void saveImageToFile(final String filePath, final SaveImageResultListener listener) {
        if (listener == null || filePath == null || filePath.isEmpty()) {
            return;
        }
        mXWalkView.captureBitmapAsync(new XWalkGetBitmapCallback() {
            @Override
            public void onFinishGetBitmap(Bitmap bitmap, int i) {
                if (bitmap == null) {
                    listener.onFailed("walkView抓图失败");
                } else {
                    Canvas canvas = new Canvas(bitmap);
                    if (mTipPlateView.getVisibility() == VISIBLE) {
                        mTipPlateView.draw(canvas);
                    }
                    boolean ret = ImageOutputHelper.saveBitmap(bitmap, filePath);
                    bitmap.recycle();
                    if (ret) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed("walkView抓图失败");
                    }
                }
            }
        });
    }

    /**
     * Page scripts call these methods through the JsTest name. Integer.valueOf throws
     * NumberFormatException on text that is not an integer.
     */
    public class JSObject {

        @JavascriptInterface
        public void JsTotal(String total) {
            totalPages = Integer.valueOf(total);
        }

        @JavascriptInterface
        public void JsCurrent(String page) {
            currentPage = Integer.valueOf(page);
            // The third flavour's raw number gets one added; for example, a raw 2 becomes page 3.
            if (getUrlType() == PPT_THIRD_TRANSCOD) {
                currentPage = currentPage + 1;
            }
            final String pageNum = String.valueOf(currentPage)
                    + "/" + String.valueOf(totalPages);

            // pageNum is built from the values at call time, for example "3/10". It then goes to
            // the UI thread through post and mPageHandler before the counter text is set.
            ShowPptView.this.post(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = MSG_REFRESH_CURRENT_PAGE;
                    message.obj = pageNum;
                    mPageHandler.sendMessage(message);
                }
            });
        }
    }

    private String mUrlRedirect = "";

    /**
     * Builds a javascript: URL from the command plus refreshPageInfo and loads it. Example in the
     * second flavour with totalPages 0: "Presentation.Next()" becomes
     * javascript:Presentation.Next(); followed by two 800 ms timers that call JsTotal and
     * JsCurrent. A null or empty command sends only the refresh part.
     */
    private void doJsCommand(String command) {
        String js = "javascript:";

        if (command != null && !command.isEmpty()) {
            js += command + ";";
        }

        js += refreshPageInfo();
        mXWalkView.load(js, null);
        mProPage.setEnabled(true);
        mNextPage.setEnabled(true);
    }

    /**
     * The total is requested only while totalPages is 0; the current page is requested every time.
     * The third flavour reads both from the SlideDisplayedMarker text: the total from its fourth
     * semicolon field after the colon, and the current page from its third. The 1000 ms total
     * timer is ordered before the 1300 ms current-page timer.
     */
    private String refreshPageInfo() {
        String ret = "";
        if (totalPages == 0) {
            switch (getUrlType()) {
                case PPT_FIRST_TRANSCOD:
                    ret += "JsTest.JsTotal(gv.t);";
                    break;
                case PPT_SECOND_TRANSCOD:
                    ret += "setTimeout(function(){JsTest.JsTotal(presSettings.TotalSlides);},800);";
                    break;
                case PPT_THIRD_TRANSCOD:
                    ret += "setTimeout(function(){if(document.getElementById('buttonExitSlideShow')!=undefined){" +
                            "document.getElementById('buttonExitSlideShow').style.display='none';" +
                            "}if(document.getElementById('SlideDisplayedMarker')!=undefined){" +
                            "JsTest.JsTotal(document.getElementById('SlideDisplayedMarker').innerText.split(';')[3].split(':')[1]);" +
                            "}},1000);";
                    break;
            }
        }

        switch (getUrlType()) {
            case PPT_FIRST_TRANSCOD:
                ret += "JsTest.JsCurrent(gc);";
                break;
            case PPT_SECOND_TRANSCOD:
                ret += "setTimeout(function(){JsTest.JsCurrent(presSettings.CurrentSlide);},800);";
                break;
            case PPT_THIRD_TRANSCOD:
                ret += "setTimeout(function(){if(document.getElementById('SlideDisplayedMarker')!=undefined){" +
                        "JsTest.JsCurrent(document.getElementById('SlideDisplayedMarker').innerText.split(';')[2].split(':')[1]);" +
                        "}},1300);";
                break;
        }
        return ret;
    }

    // Picks the page-control script flavour from the host of the last loaded URL
    private int getUrlType() {
        // An empty mUrlRedirect, before any load has finished, falls through to the second
        // flavour.
        int type = 0;
        if (mUrlRedirect.contains("http://doc.example") || mUrlRedirect.contains("http://office.example")) {
            type = PPT_THIRD_TRANSCOD;
        } else if (mUrlRedirect.contains("/Data/")) {
            type = PPT_FIRST_TRANSCOD;
        } else {
            type = PPT_SECOND_TRANSCOD;
        }
        return type;
    }

    /**
     * Retries every 2000 ms while either side of the counter is 0. Each time it hides the exit
     * button and asks for the total with the third-flavour script plus the usual refresh, and it
     * stops once both numbers are nonzero.
     */
    Handler mCurrentPageHandler = new Handler();
    Runnable mCurrentPageRunnable = new Runnable() {
        @Override
        public void run() {
            String[] pageArr = mCurrentPage.getText().toString().split("/");
            if (pageArr[0].equals("0") || pageArr[1].equals("0")) {
                doJsCommand("setTimeout(function(){if(document.getElementById('buttonExitSlideShow')!=undefined){" +
                        "document.getElementById('buttonExitSlideShow').style.display='none';" +
                        "}if(document.getElementById('SlideDisplayedMarker')!=undefined){" +
                        "JsTest.JsTotal(document.getElementById('SlideDisplayedMarker').innerText.split(';')[3].split(':')[1]);" +
                        "}},1000);");
                mCurrentPageHandler.postDelayed(this, 2000);
            } else {
                mCurrentPageHandler.removeCallbacks(mCurrentPageRunnable);
            }
        }
    };

    /**
     * Lets the page-1 fast push in the TextWatcher happen only once.
     */
    private boolean mIsFirst = true;

    /**
     * Starts the slow countdown only when both numbers are nonzero and auto-push is on; the
     * counter text must contain a slash.
     */
    private void startTimer() {
        String[] currentPageArr = mCurrentPage.getText().toString().split("/");
        if (!currentPageArr[0].equals("0") && !currentPageArr[1].equals("0") && mIsAutoPush ) {
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * Does nothing while auto-push is off. Otherwise it cancels the slow countdown and resets
     * mTime, so the next start waits the full time.
     */
    private void stopTimer() {
        if (mIsAutoPush) {
            handler.removeCallbacks(runnable);
            mTime = 0;
        }
    }

    long downTime = 0;
    /**
     * Horizontal down and up positions of the last touch on the web view, in pixels.
     */
    private float x1, x2;

    private static final int MSG_REFRESH_CURRENT_PAGE = 1;

    /**
     * Only messages with what equal to MSG_REFRESH_CURRENT_PAGE are handled; JsCurrent sends them.
     */
    private Handler mPageHandler = new Handler() {

        // Runs on the looper of the thread that created the view, where mCurrentPage may be
        // written.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_CURRENT_PAGE:

                    String pageNum = (String) msg.obj;

                    // Setting the text fires the TextWatcher from initView, which handles clearing
                    // the ink and auto-push.
                    mCurrentPage.setText(pageNum);

                    break;

                default:
                    break;
            }
        }
    };
}
