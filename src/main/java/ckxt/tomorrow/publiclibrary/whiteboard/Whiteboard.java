/*
 * A custom layout that hosts a SlateView drawing surface and its toolbar. Tapping a tool button
 * sets SlateView's step mode (pen strokes, eraser, shapes, text or select) and highlights that
 * button's icon. Long presses open picker activities, and their results come back through
 * onActivityResult, matched by three request codes. Paging is handed to PagedWhiteboardHelper,
 * which is created only after setTeacherMode and SlateView's init callback. Page operations run on
 * worker threads behind a loading indicator and post the page-label refresh back to this view. The
 * host must forward onActivityResult and onDestroy for picker results and page saving to work.
 */
package ckxt.tomorrow.publiclibrary.whiteboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.common.ImageInputHelper;
import ckxt.tomorrow.publiclibrary.common.LoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.interaction.InteractionSourceLayout;
import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.Painter.ArrowPainter;
import ckxt.tomorrow.whiteboard.Painter.CirclePainter;
import ckxt.tomorrow.whiteboard.Painter.DrawText;
import ckxt.tomorrow.whiteboard.Painter.EraseStrokePainter;
import ckxt.tomorrow.whiteboard.Painter.LinePainter;
import ckxt.tomorrow.whiteboard.Painter.PentagonPainter;
import ckxt.tomorrow.whiteboard.Painter.PicturePainter;
import ckxt.tomorrow.whiteboard.Painter.RectPainter;
import ckxt.tomorrow.whiteboard.Painter.SpeedStrokePainter;
import ckxt.tomorrow.whiteboard.Painter.TextPainter;
import ckxt.tomorrow.whiteboard.Painter.TrianglePainter;
import ckxt.tomorrow.whiteboard.SlateLocalizeHelper;
import ckxt.tomorrow.whiteboard.SlateView;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionEraserActivity;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionShapeActivity;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionToolActivity;

import java.util.List;

public class Whiteboard extends InteractionSourceLayout {

    /**
     * onActivityResult tells tool, shape and eraser picker results apart by these request codes.
     * Every result is also passed to ImageInputHelper first, so a code it also uses would make
     * both handle the same result.
     */
    private static final int REQUEST_TOOL_CONFIG = 3843;
    private static final int REQUEST_SHAPE_CONFIG = 3844;
    private static final int REQUEST_ERASER_CONFIG = 3845;

    private ImageButton mSelectBtn, mPenBtn, mLightPenBtn, mFingerBtn, mEraseBtn, mShapeBtn, bottomOpenLayoutImgBtn, bottomCloseLayoutImgBtn;
    private Button mBtnPrePage, mBtnNextPage, mBtnDealPageCount;
    private SlateView mSlateView;
    /**
     * Current shape code, numbered as in updatePaintButton (1 rectangle through 7 text). It starts
     * at 7, so a plain shape-button tap before any shape is picked opens the text dialog.
     */
    private int mShapeType = 7;
    /**
     * Filled only by SlateView's change listener and read when the pen and eraser pickers are
     * opened. It stays null until SlateView first reports a config.
     */
    private PaintConfig mPaintConfig;
    /**
     * Handed to ImageInputHelper.show as the multi-picture callback. It is null in student mode
     * and holds the picture-per-page loader in teacher mode.
     */
    private ImageInputHelper.OnMultiResultListener mMultiResult = null;
    /**
     * Created lazily by initPagedHelper. Every paging path checks it for null, so the page
     * controls do nothing until it exists.
     */
    private PagedWhiteboardHelper mPagedHelper;
    private TextView mTvPageNum;
    private ImageInputHelper mImageInputHelper;//照片输入帮助工具类
    /**
     * The page-menu dialog and its three rows are rebuilt on each open of that menu, and the page
     * handlers always use the latest ones.
     */
    private Dialog mDealPageCountDialog;
    private LinearLayout mLayoutNewPage, mLayoutDeleteCurrentPage, mLayoutDeleteAllPage;

    public Whiteboard(Context context) {
        super(context);
        initView();
    }

    public Whiteboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Whiteboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Field initializers run before a constructor body, so the listener fields used below are
     * already assigned when this runs from any of the three constructors.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.whiteboard, this, true);
        mSlateView = (SlateView) findViewById(R.id.slateView);
        // Keeps mPaintConfig in step with SlateView, so the pickers open pre-filled with the
        // current color and width.
        mSlateView.setPaintConfigChangedListener(new SlateView.PaintConfigChangedListener() {
            @Override
            public void onChanged(PaintConfig paintConfig) {
                mPaintConfig = paintConfig;
            }
        });
        // Clear, undo, redo and picture buttons are kept as locals because nothing after wiring
        // touches them again.
        ImageButton mClearBtn = (ImageButton) findViewById(R.id.btnClear);
        ImageButton mBackBtn = (ImageButton) findViewById(R.id.btnUndo);
        ImageButton mFrontBtn = (ImageButton) findViewById(R.id.btnRedo);
        mSelectBtn = (ImageButton) findViewById(R.id.btnSelect);
        mPenBtn = (ImageButton) findViewById(R.id.btnPen);
        mLightPenBtn = (ImageButton) findViewById(R.id.btnLightPen);
        mFingerBtn = (ImageButton) findViewById(R.id.btnFinger);
        mEraseBtn = (ImageButton) findViewById(R.id.btnErase);
        mShapeBtn = (ImageButton) findViewById(R.id.btnShape);
        ImageButton mPictureBtn = (ImageButton) findViewById(R.id.btnPicture);
        mBtnDealPageCount = (Button) findViewById(R.id.btnDealPageCount);
        mBtnPrePage = (Button) findViewById(R.id.btnPrePage);
        mBtnNextPage = (Button) findViewById(R.id.btnNextPage);
        mTvPageNum = (TextView) findViewById(R.id.tvPage);
        bottomOpenLayoutImgBtn = (ImageButton) findViewById(R.id.btnBottomOpen);
        bottomCloseLayoutImgBtn = (ImageButton) findViewById(R.id.btnBottomClose);

        mClearBtn.setOnClickListener(mOnClearClick);
        mBackBtn.setOnClickListener(mOnBackClick);
        mFrontBtn.setOnClickListener(mOnFrontClick);
        mSelectBtn.setOnClickListener(mOnSelectClick);
        mPenBtn.setOnClickListener(mOnPenClick);
        mLightPenBtn.setOnClickListener(mOnLightPenClick);
        mFingerBtn.setOnClickListener(mOnFingerClick);
        mEraseBtn.setOnClickListener(mOnEraseClick);
        mShapeBtn.setOnClickListener(mOnShapeClick);
        mPictureBtn.setOnClickListener(mOnPictureClick);
        mBtnPrePage.setOnClickListener(mOnPrePageClick);
        mBtnNextPage.setOnClickListener(mOnNextPageClick);
        mBtnDealPageCount.setOnClickListener(mOnDealPageCount);
        bottomOpenLayoutImgBtn.setOnClickListener(mOnOpenLayoutClick);
        bottomCloseLayoutImgBtn.setOnClickListener(mOnCloseLayoutClick);
        mPenBtn.setLongClickable(true);
        mPenBtn.setOnLongClickListener(mOnPenLongClick);
        mEraseBtn.setLongClickable(true);
        mEraseBtn.setOnLongClickListener(mOnEraserLongClick);
        mFingerBtn.setLongClickable(true);
        mFingerBtn.setOnLongClickListener(mOnFingerLongClick);
        mLightPenBtn.setLongClickable(true);
        mLightPenBtn.setOnLongClickListener(mOnLightPenLongClick);
        mShapeBtn.setLongClickable(true);
        mShapeBtn.setOnLongClickListener(mOnShapeLongClick);
        // Starts in student mode, with the page menu hidden and no multi-picture callback. Calling
        // the pen handler with null makes pen strokes at transparency 0 the default tool; the
        // handler never reads its view argument.
        setStudentMode();
        mOnPenClick.onClick(null);
    }

    /**
     * Hides the page menu and drops the multi-picture callback. It does not undo an earlier
     * setTeacherMode's init listener or remove a paged helper that already exists.
     */
    public void setStudentMode() {
        findViewById(R.id.whiteboard_page_menu).setVisibility(View.GONE);
        setLoadPicturesResult(null);
    }

    /**
     * Shows the page menu and installs a loader that turns each picked picture into its own page.
     * The paged helper is created later, from SlateView's init callback.
     */
    public void setTeacherMode() {
        findViewById(R.id.whiteboard_page_menu).setVisibility(View.VISIBLE);
        setLoadPicturesResult(new ImageInputHelper.OnMultiResultListener() {
            @Override
            public void onResult(List<String> paths) {
                // An empty selection, or a missing paged helper, does nothing and shows no loading
                // indicator.
                if (paths != null && !paths.isEmpty() && mPagedHelper != null) {
                    LoadingDisplayHelper.singleton.show(getContext());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sorted order sets page order: for each path a page is inserted after
                            // the current one and the picture is added to the slate without the
                            // refresh that showPicture requests.
                            List<String> list = mPagedHelper.sortFilePath(paths);
                            for (int i = 0; i < list.size(); i++) {
                                mPagedHelper.addPageAfterCurrent();
                                addPictureNoFresh(list.get(i));
                            }
                            // Steps back list.size() - 1 pages from wherever the current page ends
                            // up. For example, if three pictures leave current at 5, showPage(3)
                            // is shown.
                            mPagedHelper.showPage(mPagedHelper.getCurrent() - list.size() + 1);
                            // View updates must happen on the view's thread, so the label refresh
                            // and hiding the indicator are posted rather than run on the worker.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    updatePageInfo();
                                    LoadingDisplayHelper.singleton.hide();

                                }
                            });
                        }
                    }).start();
                }
            }
        });
        // The paged helper is built only once SlateView reports it is initialized, through
        // initPagedHelper, which ignores repeat calls.
        if (mSlateView != null) {
            mSlateView.setInitListener(new SlateView.InitListener() {
                @Override
                public void onInit() {
                    initPagedHelper();
                }
            });
        }
    }

    /**
     * Shows "current/total", for example "2/5". Without a paged helper the label keeps its old
     * text.
     */
    private void updatePageInfo() {
        if (mPagedHelper != null) {
            mTvPageNum.setText(String.valueOf(mPagedHelper.getCurrent() + "/" + mPagedHelper.getTotal()));
        }
    }


    /**
     * Switches to eraser mode first, so the returned size applies to the eraser, then opens the
     * eraser picker with the current width. The result arrives under REQUEST_ERASER_CONFIG. The
     * cast requires the context to be an Activity.
     */
    View.OnLongClickListener mOnEraserLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnEraseClick.onClick(v);
            Activity activity = (Activity) getContext();
            Intent intent = new Intent(activity, InteractionEraserActivity.class);
            intent.putExtra("type", "eraser");
            intent.putExtra("eraserSize", mPaintConfig.getWidth());
            activity.startActivityForResult(intent, REQUEST_ERASER_CONFIG);
            return true;
        }
    };

    /**
     * The light-pen, finger and pen long presses each activate their tool and then open the same
     * pen picker. The returned color and size therefore go to SlateView while that tool is active.
     */
    private View.OnLongClickListener mOnLightPenLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnLightPenClick.onClick(v);
            showPenToolsSelect();
            return true;
        }
    };

    private View.OnLongClickListener mOnFingerLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnFingerClick.onClick(v);
            showPenToolsSelect();
            return true;
        }
    };

    private View.OnLongClickListener mOnPenLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnPenClick.onClick(v);
            showPenToolsSelect();
            return true;
        }
    };

    /**
     * Opens the shape picker without switching to shape mode. The mode changes only when
     * REQUEST_SHAPE_CONFIG comes back with RESULT_OK.
     */
    private View.OnLongClickListener mOnShapeLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Activity activity = (Activity) getContext();
            Intent intent = new Intent(activity, InteractionShapeActivity.class);
            intent.putExtra("type", "shape");
            // Sends the current shape code under "shape", the same extra name that
            // onActivityResult reads back.
            intent.putExtra("shape", mShapeType);
            activity.startActivityForResult(intent, REQUEST_SHAPE_CONFIG);
            return true;
        }
    };

    /**
     * Pre-fills the picker with the current color and width. The result is applied in
     * onActivityResult under REQUEST_TOOL_CONFIG.
     */
    private void showPenToolsSelect() {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(activity, InteractionToolActivity.class);
        intent.putExtra("type", "pen");
        // The picker is given "color" and "width", but onActivityResult reads the result as
        // "color", "size" and "background".
        intent.putExtra("color", mPaintConfig.getColor());
        intent.putExtra("width", mPaintConfig.getWidth());
        activity.startActivityForResult(intent, REQUEST_TOOL_CONFIG);
    }

    /**
     * Clearing needs confirmation. Only the positive button calls SlateView.clear; cancelling or
     * the negative button leaves the drawing as it is.
     */
    private View.OnClickListener mOnClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle("提示");
            dialog.setMessage("确认要清除吗");
            dialog.setCancelable(true);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSlateView.clear();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    };

    /**
     * Undo one step, then invalidate so the slate redraws without it. The redo handler below
     * mirrors this with stepNext.
     */
    private View.OnClickListener mOnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.stepBack();
            mSlateView.invalidate();
        }
    };

    private View.OnClickListener mOnFrontClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.stepNext();
            mSlateView.invalidate();
        }
    };

    /**
     * Select mode lets painters added as selectable, such as pictures and text, be picked on the
     * slate.
     */
    private View.OnClickListener mOnSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.setSelectMode();
            updatePaintButton(mSelectBtn);
        }
    };

    /**
     * Each tool icon switches to its "_s" variant when v is that button and to the plain variant
     * otherwise. The shape button's icon follows mShapeType even when it is not active, so it
     * always shows the last chosen shape. For example, with mShapeType 5 and v == mShapeBtn it
     * shows newarrow_s. Codes outside 1 to 7 fall back to the rectangle icon.
     */
    private void updatePaintButton(View v) {
        mSelectBtn.setImageResource(v == mSelectBtn ? R.mipmap.whiteboard_btn_select_s : R.mipmap.whiteboard_btn_select);
        mPenBtn.setImageResource(v == mPenBtn ? R.mipmap.whiteboard_btn_pen_s : R.mipmap.whiteboard_btn_pen);
        //高亮荧光笔图标
        mLightPenBtn.setImageResource(v == mLightPenBtn ? R.mipmap.whiteboard_btn_lightpen_s : R.mipmap.whiteboard_btn_lightpen);
        mEraseBtn.setImageResource(v == mEraseBtn ? R.mipmap.whiteboard_btn_erase_s : R.mipmap.whiteboard_btn_erase);
        int resId;

        // 图形类型：1矩形 2圆 3三角形 4直线 5箭头 6五边形 7文字
        switch (mShapeType) {
            case 1:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_rect_s : R.mipmap.whiteboard_btn_rect;
                break;
            case 5:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_newarrow_s : R.mipmap.whiteboard_btn_newarrow;
                break;
            case 2:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_circle_s : R.mipmap.whiteboard_btn_circle;
                break;
            case 3:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_triangle_s : R.mipmap.whiteboard_btn_triangle;
                break;
            case 6:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_pentagon_s : R.mipmap.whiteboard_btn_pentagon;
                break;
            case 4:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_line_s : R.mipmap.whiteboard_btn_line;
                break;
            case 7:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_text_s : R.mipmap.whiteboard_btn_text;
                break;
            default:
                resId = v == mShapeBtn ? R.mipmap.whiteboard_btn_rect_s : R.mipmap.whiteboard_btn_rect;
                break;
        }
        mShapeBtn.setImageResource(resId);
    }

    /**
     * 底部开启按钮
     */
    private View.OnClickListener mOnOpenLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The open and close handlers mirror each other, so only one of the two toggle buttons
            // is visible at a time, and the page controls are shown only while the close button
            // is.
            bottomCloseLayoutImgBtn.setVisibility(View.VISIBLE);
            mBtnDealPageCount.setVisibility(View.VISIBLE);
            mBtnPrePage.setVisibility(View.VISIBLE);
            mBtnNextPage.setVisibility(View.VISIBLE);
            mTvPageNum.setVisibility(View.VISIBLE);
            bottomOpenLayoutImgBtn.setVisibility(View.GONE);
        }
    };


    /**
     * 底部关闭按钮
     */
    private View.OnClickListener mOnCloseLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bottomCloseLayoutImgBtn.setVisibility(View.GONE);
            mBtnDealPageCount.setVisibility(View.GONE);
            mBtnPrePage.setVisibility(View.GONE);
            mBtnNextPage.setVisibility(View.GONE);
            mTvPageNum.setVisibility(View.GONE);
            bottomOpenLayoutImgBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Codes 1 to 6 map directly to a painter class for SlateView's step mode. Code 7 opens a
     * text-entry dialog instead of changing mode. Any other code leaves the current mode
     * unchanged.
     */
    private void updateShapeMode() {
        switch (mShapeType) {
            case 1:
                mSlateView.setStepMode(RectPainter.class);
                break;
            case 2:
                mSlateView.setStepMode(CirclePainter.class);
                break;
            case 3:
                mSlateView.setStepMode(TrianglePainter.class);
                break;
            case 6:
                mSlateView.setStepMode(PentagonPainter.class);
                break;
            case 4:
                mSlateView.setStepMode(LinePainter.class);
                break;
            case 5:
                mSlateView.setStepMode(ArrowPainter.class);
                break;
            case 7:
                final EditText editText = new EditText(getContext());
                editText.setTextColor(Color.BLACK);
                editText.setTextSize(20);
                editText.setPadding(0, 0, 0, 0);
                new AlertDialog.Builder(getContext())
                        .setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DrawText drawText = new DrawText();
                                drawText.mString = editText.getText().toString();
                                // Empty input adds nothing and leaves the mode as it was.
                                // Otherwise the text painter gets size 20, the character count and
                                // twice the EditText's measured height, and the board switches to
                                // select mode so the new text can be placed.
                                if (!drawText.mString.equals("")) {
                                    drawText.textSize = 20;
                                    drawText.textLength = editText.getText().length();
                                    drawText.height = editText.getHeight() * 2;
                                    mSlateView.addSelectablePainter(new TextPainter(drawText), false);
                                    mOnSelectClick.onClick(null);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * The pen, light pen and finger handlers all use SpeedStrokePainter. They differ only in the
     * transparency passed to SlateView (0, 80 and 40) and in which icon is highlighted.
     */
    private View.OnClickListener mOnPenClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.setStepMode(SpeedStrokePainter.class);
            mSlateView.setTransparent(0);
            updatePaintButton(mPenBtn);
        }
    };

    private View.OnClickListener mOnLightPenClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.setStepMode(SpeedStrokePainter.class);
            mSlateView.setTransparent(80);
            updatePaintButton(mLightPenBtn);
        }
    };

    private View.OnClickListener mOnFingerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.setStepMode(SpeedStrokePainter.class);
            mSlateView.setTransparent(40);
            updatePaintButton(mFingerBtn);
        }
    };

    /**
     * The eraser has its own painter. Its width comes from the same setStrokeWidth call that pen
     * sizes use, so the two share one width setting.
     */
    private View.OnClickListener mOnEraseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.setStepMode(EraseStrokePainter.class);
            updatePaintButton(mEraseBtn);
        }
    };

    /**
     * Reapplies the last chosen shape. When that shape is text (code 7), each tap opens the text
     * dialog again.
     */
    private View.OnClickListener mOnShapeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateShapeMode();
            updatePaintButton(mShapeBtn);
        }
    };

    private View.OnClickListener mOnPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPic();
        }
    };
    /**
     * A new dialog is inflated on each tap. Its rows are found in the dialog's own root because
     * they are not part of this layout. All three rows share mOnDealPageClick, which branches on
     * the view id.
     */
    private View.OnClickListener mOnDealPageCount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout dialogRootView = (LinearLayout) View.inflate(getContext(), R.layout.whiteboard_page_deal, null);
            mDealPageCountDialog = new Dialog(getContext());
            mDealPageCountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mDealPageCountDialog.setContentView(dialogRootView);
            mDealPageCountDialog.show();

            //对话框中的控件需从其根视图中查找
            mLayoutNewPage = (LinearLayout) dialogRootView.findViewById(R.id.new_page);
            mLayoutDeleteCurrentPage = (LinearLayout) dialogRootView.findViewById(R.id.delete_currentPage);
            mLayoutDeleteAllPage = (LinearLayout) dialogRootView.findViewById(R.id.delete_all);

            mLayoutNewPage.setOnClickListener(mOnDealPageClick);
            mLayoutDeleteCurrentPage.setOnClickListener(mOnDealPageClick);
            mLayoutDeleteAllPage.setOnClickListener(mOnDealPageClick);
        }
    };
    /**
     * Does nothing at all when there is no paged helper, even the dialog stays open. Adding a page
     * runs on a worker thread, and the row stays disabled until the posted update re-enables it.
     * The two delete options ask for confirmation first.
     */
    private View.OnClickListener mOnDealPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPagedHelper != null) {
                if (v.getId() == R.id.new_page) {
                    mDealPageCountDialog.dismiss();
                    mLayoutNewPage.setEnabled(false);
                    LoadingDisplayHelper.singleton.show(getContext());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mPagedHelper.addPageAfterCurrent();
                            LoadingDisplayHelper.singleton.hide();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    updatePageInfo();
                                    mLayoutNewPage.setEnabled(true);
                                }
                            });
                        }
                    }).start();
                } else if (v.getId() == R.id.delete_currentPage) {
                    mDealPageCountDialog.dismiss();
                    new AlertDialog.Builder(getContext())
                            .setTitle("确定删除当前页？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteCurrentPage();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else if (v.getId() == R.id.delete_all) {
                    mDealPageCountDialog.dismiss();
                    new AlertDialog.Builder(getContext())
                            .setTitle("确定全部删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteAllPage();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        }
    };
    /**
     * Pages are numbered from 1. Previous works only above page 1 and next only below the total,
     * so at 1/3 previous does nothing and next shows page 2. The button stays disabled until the
     * posted update re-enables it, which blocks repeat taps during the load.
     */
    private View.OnClickListener mOnPrePageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPagedHelper != null && mPagedHelper.getCurrent() > 1) {
                mBtnPrePage.setEnabled(false);
                LoadingDisplayHelper.singleton.show(getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mPagedHelper.showPage(mPagedHelper.getCurrent() - 1);
                        LoadingDisplayHelper.singleton.hide();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                updatePageInfo();
                                mBtnPrePage.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        }
    };
    private View.OnClickListener mOnNextPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPagedHelper != null && mPagedHelper.getCurrent() < mPagedHelper.getTotal()) {
                mBtnNextPage.setEnabled(false);
                LoadingDisplayHelper.singleton.show(getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mPagedHelper.showPage(mPagedHelper.getCurrent() + 1);
                        LoadingDisplayHelper.singleton.hide();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                updatePageInfo();
                                mBtnNextPage.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        }
    };

    /**
     * The image helper is created once, on first use, and needs an Activity context. A single
     * picture is added with a refresh, then the board switches to select mode. Multiple pictures
     * go to mMultiResult, which is null in student mode.
     */
    public void showPic() {
        if (mImageInputHelper == null) {
            mImageInputHelper = new ImageInputHelper((Activity) getContext());
        }
        mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
            @Override
            public void onResult(String path) {
                showPicture(path);
                mOnSelectClick.onClick(null);
            }
        }, mMultiResult);
    }

    public void setLoadPicturesResult(ImageInputHelper.OnMultiResultListener result) {
        mMultiResult = result;
    }

    /**
     * Adds the picture as a selectable painter and passes true as the second argument.
     * addPictureNoFresh differs only in passing false, and the teacher-mode loader calls that form
     * from its worker thread.
     */
    public void showPicture(String path) {
        mSlateView.addSelectablePainter(new PicturePainter(path), true);
    }

    public void addPictureNoFresh(String path) {
        mSlateView.addSelectablePainter(new PicturePainter(path), false);
    }

    /**
     * Calls the helper on the caller's thread, so a slow load can run off the UI thread. Only the
     * label refresh is posted to the view.
     */
    public void showPage(int index) {
        if (mPagedHelper != null) {
            mPagedHelper.showPage(index);
            post(new Runnable() {
                @Override
                public void run() {
                    updatePageInfo();
                }
            });
        }
    }

    /**
     * 切换白板各页
     *
     * @param currentPage 当前页码
     * @param destPage    目标页码
     * @param refresh     是否刷新
     */
    void switchPage(int currentPage, int destPage, boolean refresh) {
        // A page number of 0 or less means there is no page. A current page of 0 or less is not
        // saved, and a destination of 0 or less resets the slate instead of loading. The page
        // number as a string is the storage key, so switchPage(2, 3, true) saves under "2" and
        // loads "3".
        if (currentPage > 0) {
            SlateLocalizeHelper.saveSlate(mSlateView, String.valueOf(currentPage));
        }
        if (destPage > 0) {
            SlateLocalizeHelper.loadSlate(mSlateView, String.valueOf(destPage));
        } else {
            mSlateView.reset();
        }
        // After a refresh the tool returns to the pen. The handler is run through runOnUiThread
        // because this can be called from a worker, and only when the context is an Activity.
        // postInvalidate may be called from any thread.
        if (refresh) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOnPenClick.onClick(null);
                    }
                });
            }
            mSlateView.postInvalidate();
        }
    }

    public void setBackground(Bitmap bitmap) {
        mSlateView.setBackground(bitmap);
    }

    /**
     * Adds the picture with true as the second argument and then returns to pen mode, unlike
     * showPic, which ends in select mode.
     */
    public void addSelectablePainter(PicturePainter painter) {
        mSlateView.addSelectablePainter(painter, true);
        mOnPenClick.onClick(null);
    }

    /**
     * 获取照片，并显示
     */
    public void takePictureNoCancellation() {
        // Shares the lazily created image helper with showPic. Each picture it returns goes
        // through addSelectablePainter, so the board ends in pen mode.
        if (mImageInputHelper == null) {
            mImageInputHelper = new ImageInputHelper((Activity) getContext());
        }
        mImageInputHelper.showNoCancellation(new ImageInputHelper.OnResultListener() {
            @Override
            public void onResult(String path) {
                addSelectablePainter(new PicturePainter(path));
            }
        });
    }

    /**
     * Both lifecycle hooks are empty, so pausing and resuming keep the slate and page state
     * untouched.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Every result reaches the image helper first, whatever its code, and then the switch handles
     * the three picker codes. In the tool result each extra is applied only when present, with -1
     * as the missing default, so a picker may return any subset of color, size and background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImageInputHelper != null) {
            mImageInputHelper.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_TOOL_CONFIG:
                if (resultCode == Activity.RESULT_OK) {
                    int color = data.getIntExtra("color", -1);
                    if (color != -1) {
                        mSlateView.setColor(color);
                    }
                    int size = data.getIntExtra("size", -1);
                    if (size != -1) {
                        mSlateView.setStrokeWidth(size);
                    }
                    int background = data.getIntExtra("background", -1);
                    if (background != -1) {
                        mSlateView.setBackground(background);
                    }
                }
                break;
            case REQUEST_ERASER_CONFIG:
                if (resultCode == Activity.RESULT_OK) {
                    int eraserSize = data.getIntExtra("eraserSize", -1);
                    if (eraserSize != -1) {
                        mSlateView.setStrokeWidth(eraserSize);
                    }
                }
                break;
            // A missing "shape" extra stores -1. updateShapeMode then changes no mode, and
            // updatePaintButton shows the rectangle icon highlighted.
            case REQUEST_SHAPE_CONFIG:
                if (resultCode == Activity.RESULT_OK) {
                    mShapeType = data.getIntExtra("shape", -1);
                    updateShapeMode();
                    updatePaintButton(mShapeBtn);
                }
                break;
        }
    }

    /**
     * 删除当前页
     */
    private void deleteCurrentPage() {
        // The page is removed on a worker thread, and the posted task refreshes the label and
        // re-enables the row after it finishes.
        if (mPagedHelper != null) {
            mLayoutDeleteCurrentPage.setEnabled(false);
            LoadingDisplayHelper.singleton.show(getContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mPagedHelper.deleteCurrentPage();
                    LoadingDisplayHelper.singleton.hide();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updatePageInfo();
                            mLayoutDeleteCurrentPage.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 全部删除
     */
    private void deleteAllPage() {
        // Clears every page through the helper on a worker thread, in the same pattern as
        // deleteCurrentPage.
        if (mPagedHelper != null) {
            mLayoutDeleteAllPage.setEnabled(false);
            LoadingDisplayHelper.singleton.show(getContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mPagedHelper.clear();
                    LoadingDisplayHelper.singleton.hide();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updatePageInfo();
                            mLayoutDeleteAllPage.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 重置白板
     */
    public void reset() {
        // Unlike deleteAllPage, this clears on the calling thread and updates the label at once.
        // Because it writes to a TextView, it has to be called on the UI thread.
        if (mPagedHelper != null) {
            mPagedHelper.clear();
            updatePageInfo();
        }
    }

    /**
     * Only the first call creates the helper. Later calls, such as a repeated init callback, keep
     * the existing pages.
     */
    public void initPagedHelper() {
        if (mPagedHelper == null) {
            mPagedHelper = new PagedWhiteboardHelper(this);
        }
    }

    /**
     * The current page must be saved, under its page number as key, before SlateView.onDestroy
     * runs, because after that the slate content is not read again here.
     */
    @Override
    public void onDestroy() {
        //先保存当前页到文件
        if (mPagedHelper != null) {
            SlateLocalizeHelper.saveSlate(mSlateView, String.valueOf(mPagedHelper.getCurrent()));
        }
        mSlateView.onDestroy();
    }

    /**
     * With a null listener or a null or empty path, nothing is saved and no callback fires.
     * Otherwise the boolean from SlateView.saveToFile picks onSuccess or onFailed.
     */
    @Override
    public void saveImageToFile(String filePath, SaveImageResultListener listener) {
        if (listener != null && filePath != null && !filePath.isEmpty()) {
            if (mSlateView.saveToFile(filePath)) {
                listener.onSuccess();
            } else {
                listener.onFailed("SlateView抓图失败");
            }
        }
    }
}
