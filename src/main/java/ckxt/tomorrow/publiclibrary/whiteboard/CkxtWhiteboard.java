/*
 * Hosts a SlateView drawing surface inside a toolbar layout and turns each toolbar button into a
 * drawing mode, an edit action or a paging action. Tool, shape and eraser settings open as
 * separate activities through the host Activity's startActivityForResult. Their results only take
 * effect when the host forwards them to onActivityResult. Paging goes through a
 * CkxtPagedWhiteboardHelper, which is created only after setTeacherMode has registered an init
 * listener and the SlateView has fired it. Page work runs on worker threads behind a loading
 * indicator, and the page label is updated through posted runnables on the view's thread.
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
import ckxt.tomorrow.whiteboard.SlateLocalizeCkxtHelper;
import ckxt.tomorrow.whiteboard.SlateView;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionEraserActivity;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionShapeActivity;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionToolActivity;

import java.util.List;

/**
 * Several handlers cast getContext() to Activity, so this layout must be inflated with an Activity
 * context. It overrides the InteractionSourceLayout callbacks for activity results, lifecycle and
 * image saving.
 */
public class CkxtWhiteboard extends InteractionSourceLayout {
    /**
     * These request codes tell onActivityResult which settings screen has returned. Every result
     * is also passed to the image helper first, before the switch on these codes runs.
     */
    private static final int REQUEST_TOOL_CONFIG = 0xF03;       //画笔配置界面
    private static final int REQUEST_SHAPE_CONFIG = 0xF04;      //形状配置界面
    private static final int REQUEST_ERASER_CONFIG = 0xF05;     //橡皮配置界面

    /**
     * Each constructor ends in initView, so all child views and listeners exist as soon as
     * construction returns.
     */
    public CkxtWhiteboard(Context context) {
        super(context);
        initView();
    }

    public CkxtWhiteboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CkxtWhiteboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The single drawing surface that every tool, edit and page action works on; switchPage saves
     * its content per page and reloads it.
     */
    private SlateView mSlateView;
    private ImageButton mClose;         //退出
    private ImageButton mPenBtn;        //钢笔
    private ImageButton mLightPenBtn;   //荧光笔
    private ImageButton mFingerBtn;     //手指（半透明）
    private ImageButton mEraseBtn;      //橡皮
    private ImageButton mShapeBtn;      //形状
    private ImageButton mBtnDealPageCount;        //增减页面
    private ImageButton mBtnPrePage;    //上一页
    private ImageButton mBtnNextPage;   //下一页
    private ImageButton mSelectBtn;     //点选
    private TextView mTvPageNum;        //当前页数
    private LinearLayout mLayoutNewPage;         //新增页
    private LinearLayout mLayoutDeleteCurrentPage;       //删除页
    private LinearLayout mLayoutDeleteAllPage;   //删除所有页规格
    private ImageInputHelper mImageInputHelper;
    /**
     * A new dialog is created on each click of the page-count button, and each of its three
     * options dismisses it before acting.
     */
    private Dialog mDealPageCountDialog;

    private ImageButton bottomOpenLayoutImgBtn;     //打开菜单
    private ImageButton bottomCloseLayoutImgBtn;    //关闭菜单

    /**
     * Shows the paging controls and swaps the open button for the close button, so exactly one of
     * the two toggle buttons is visible at a time.
     */
    private View.OnClickListener mOnOpenLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bottomCloseLayoutImgBtn.setVisibility(VISIBLE);
            mBtnDealPageCount.setVisibility(VISIBLE);
            mBtnPrePage.setVisibility(VISIBLE);
            mBtnNextPage.setVisibility(VISIBLE);
            mTvPageNum.setVisibility(VISIBLE);
            bottomOpenLayoutImgBtn.setVisibility(GONE);
        }
    };

    /**
     * Reverses the open handler: hides the paging controls and the close button and shows the open
     * button again.
     */
    private View.OnClickListener mOnCloseLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bottomCloseLayoutImgBtn.setVisibility(GONE);
            mBtnDealPageCount.setVisibility(GONE);
            mBtnPrePage.setVisibility(GONE);
            mBtnNextPage.setVisibility(GONE);
            mTvPageNum.setVisibility(GONE);
            bottomOpenLayoutImgBtn.setVisibility(VISIBLE);
        }
    };


    /**
     * Assigned only by the SlateView's config-changed listener in initView. The pen and eraser
     * long-press handlers read its colour and width, so they depend on that listener having fired
     * first.
     */
    private PaintConfig mPaintConfig;   //画笔配置
    /**
     * The values 1 to 7 select the painter in updateShapeMode and the icon in updatePaintButton.
     * The default 7 means a plain tap on the shape button opens the text dialog. A result with no
     * "shape" extra stores -1, which matches no case, so the mode stays unchanged and the button
     * shows the rectangle icons.
     */
    private int mShapeType = 7;         //形状类型，rect，circle，triangle，line, arrow, pentagon, text
    /**
     * Passes the current shape type so the settings screen can start from it; the chosen type
     * returns under REQUEST_SHAPE_CONFIG.
     */
    private View.OnLongClickListener mOnShapeLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Activity activity = (Activity)getContext();
            Intent intent = new Intent(activity, InteractionShapeActivity.class);
            intent.putExtra("type", "shape");
            intent.putExtra("shape", mShapeType);
            activity.startActivityForResult(intent, REQUEST_SHAPE_CONFIG);
            return true;
        }
    };
    private View.OnLongClickListener mOnLightPenLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tool is selected before its settings open, so the colour and width returned
            // under REQUEST_TOOL_CONFIG apply to that tool.
            mOnLightPenClick.onClick(v);
            showPenToolsSelect();   //弹出画笔设置
            return true;
        }
    };
    /**
     * Selects the pen first so that the colour and width returned under REQUEST_TOOL_CONFIG apply
     * to the pen.
     */
    private View.OnLongClickListener mOnPenLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnPenClick.onClick(v);
            showPenToolsSelect();   //弹出画笔设置
            return true;
        }
    };
    View.OnLongClickListener mOnEraserLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The eraser is selected first, so the width returned under REQUEST_ERASER_CONFIG
            // becomes the eraser stroke width.
            mOnEraseClick.onClick(v);
            Activity activity = (Activity)getContext();
            Intent intent = new Intent(activity, InteractionEraserActivity.class);
            intent.putExtra("type", "eraser");
            // The current paint width is sent as the starting eraser size for the settings screen.
            intent.putExtra("eraserSize", mPaintConfig.getWidth());
            activity.startActivityForResult(intent, REQUEST_ERASER_CONFIG);
            return true;
        }
    };

    //清屏
    private View.OnClickListener mOnClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing happens only from the positive button. The negative button's empty handler
            // just lets the dialog close.
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getContext());
            dialog.setTitle("提示");
            dialog.setMessage("确认要清除吗");
            dialog.setCancelable(true);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    mSlateView.clear();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                }
            });
            dialog.show();
        }
    };

    //撤销上一步
    private View.OnClickListener mOnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Invalidating after the undo step makes the surface redraw right away without the
            // removed step.
            mSlateView.stepBack();
            mSlateView.invalidate();
        }
    };

    //重做
    private View.OnClickListener mOnFrontClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Same as undo, but moves forward one step before redrawing.
            mSlateView.stepNext();
            mSlateView.invalidate();
        }
    };
    //选择模式
    private View.OnClickListener mOnSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches the surface to selecting existing items and highlights only the select
            // button.
            mSlateView.setSelectMode();
            updatePaintButton(mSelectBtn);
        }
    };
    //钢笔
    private View.OnClickListener mOnPenClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The pen, highlighter and finger tools all use SpeedStrokePainter and differ only in
            // the setTransparent value: 0 here, 80 for the highlighter, 40 for the finger tool.
            mSlateView.setStepMode(SpeedStrokePainter.class);
            mSlateView.setTransparent(0);
            updatePaintButton(mPenBtn);
        }
    };
    //荧光笔
    private View.OnClickListener mOnLightPenClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.setStepMode(SpeedStrokePainter.class);
            mSlateView.setTransparent(80);
            updatePaintButton(mLightPenBtn);
        }
    };
    //半透明笔
    private View.OnClickListener mOnFingerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSlateView.setStepMode(SpeedStrokePainter.class);
            mSlateView.setTransparent(40);
            updatePaintButton(mFingerBtn);
        }
    };
    //橡皮
    private View.OnClickListener mOnEraseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // No setTransparent call is made here; the eraser changes only the step mode.
            mSlateView.setStepMode(EraseStrokePainter.class);
            updatePaintButton(mEraseBtn);
        }
    };
    //创建形状
    private View.OnClickListener mOnShapeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Uses the stored mShapeType, so for type 7 this opens the text dialog instead of
            // switching the drawing mode.
            updateShapeMode();
            updatePaintButton(mShapeBtn);
        }
    };
    //退出白板
    private View.OnClickListener mOnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closing the whiteboard finishes the whole hosting Activity.
            Activity activity = (Activity)getContext();
            activity.finish();
        }
    };
    //插入图片
    private View.OnClickListener mOnPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPic();
        }
    };
    //增减页面
    private View.OnClickListener mOnDealPageCount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The option layouts are looked up after the dialog is shown. This replaces the layout
            // fields with the views of the newest dialog, so later enable and disable calls act on
            // that dialog's views.
            LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.whiteboard_page_deal, null);
            mDealPageCountDialog = new Dialog(getContext());
            mDealPageCountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDealPageCountDialog.setContentView(layout);
            mDealPageCountDialog.show();
            mLayoutNewPage = (LinearLayout) layout.findViewById(R.id.new_page);
            mLayoutDeleteCurrentPage = (LinearLayout)layout.findViewById(R.id.delete_currentPage);
            mLayoutDeleteAllPage = (LinearLayout)layout.findViewById(R.id.delete_all);
            mLayoutNewPage.setOnClickListener(mOnDealPageClick);
            mLayoutDeleteCurrentPage.setOnClickListener(mOnDealPageClick);
            mLayoutDeleteAllPage.setOnClickListener(mOnDealPageClick);
        }
    };

    //新增页、删除当前页、删除所有页规格
    private View.OnClickListener mOnDealPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every option does nothing while mPagedHelper is null, which is the case until
            // teacher mode has initialised the pager. Adding a page runs on a worker thread, and
            // the label update and re-enable are posted back to this view's thread.
            if (mPagedHelper != null) {
                if (v.getId() == R.id.new_page) {       //新增页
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
                } else if (v.getId() == R.id.delete_currentPage) {      //删除当前页
                    mDealPageCountDialog.dismiss();
                    // Deletion waits for a second confirmation; cancelling does nothing.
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
                } else if (v.getId() == R.id.delete_all) {          //删除所有页规格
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
    private CkxtPagedWhiteboardHelper mPagedHelper;

    //上一页
    private View.OnClickListener mOnPrePageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Page numbers start at 1, so page 1 has no previous page. The button stays disabled
            // until the posted callback re-enables it, so repeated taps cannot start a second load
            // while one is running.
            if (mPagedHelper != null
                    && mPagedHelper.getCurrent() > 1) {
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
    //下一页
    private View.OnClickListener mOnNextPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPagedHelper != null
                    && mPagedHelper.getCurrent() < mPagedHelper.getTotal()) {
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
     * Builds the whole view tree in one pass: inflates the layout into this view, fetches every
     * control, wires the click and long-press handlers, applies student mode, and finally selects
     * the pen as the starting tool.
     */
    private void initView() {
        // 给自己设置布局
        LayoutInflater.from(getContext()).inflate(R.layout.ckxtwhiteboard, this, true);
        mSlateView = (SlateView)findViewById(R.id.slateView);
        // This listener is the only place mPaintConfig is assigned.
        mSlateView.setPaintConfigChangedListener(new SlateView.PaintConfigChangedListener() {
            @Override
            public void onChanged(PaintConfig paintConfig) {
                mPaintConfig = paintConfig;
            }
        });
        mClose = (ImageButton)findViewById(R.id.draft_close);
        ImageButton mClearBtn = (ImageButton)findViewById(R.id.draft_delete);   // 1
        ImageButton mBackBtn = (ImageButton)findViewById(R.id.btnUndo);         // 2
        ImageButton mFrontBtn = (ImageButton)findViewById(R.id.btnRedo);        // 3
        mSelectBtn = (ImageButton)findViewById(R.id.btnSelect);                 // 4
        mPenBtn = (ImageButton)findViewById(R.id.draft_pen);                    // 5
        mLightPenBtn = (ImageButton)findViewById(R.id.btnLightPen);             // 6
        mFingerBtn = (ImageButton)findViewById(R.id.btnFinger);                 // 7
        mEraseBtn = (ImageButton)findViewById(R.id.draft_eraser);               // 8
        mShapeBtn = (ImageButton)findViewById(R.id.btnShape);                   // 9
        ImageButton mPictureBtn = (ImageButton)findViewById(R.id.btnPicture);   // 10
        mBtnDealPageCount = (ImageButton)findViewById(R.id.draft_add);
        mBtnPrePage = (ImageButton)findViewById(R.id.draft_left);
        mBtnNextPage = (ImageButton)findViewById(R.id.draft_right);
        mTvPageNum = (TextView)findViewById(R.id.tvPage);
        bottomOpenLayoutImgBtn = (ImageButton) findViewById(R.id.btnBottomOpen);
        bottomCloseLayoutImgBtn = (ImageButton) findViewById(R.id.btnBottomClose);

        mClose.setOnClickListener(mOnCloseClick);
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
        // The finger tool follows the same pattern as the pen: select it first, then open the pen
        // settings so the returned values apply to it.
        mFingerBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnFingerClick.onClick(v);
                showPenToolsSelect();   //弹出画笔设置
                return true;
            }
        });
        mLightPenBtn.setLongClickable(true);
        mLightPenBtn.setOnLongClickListener(mOnLightPenLongClick);
        mShapeBtn.setLongClickable(true);
        mShapeBtn.setOnLongClickListener(mOnShapeLongClick);

        // 默认隐藏页面操作按钮
        setStudentMode();   // set to student first


        // The view argument is null because the pen handler never reads it.
        mOnPenClick.onClick(null);  //默认画笔
    }

    /**
     * Hides the page menu and removes the multi-picture result listener. It does not remove an
     * already created paged helper.
     */
    public void setStudentMode(){
        findViewById(R.id.whiteboard_page_menu).setVisibility(View.GONE);
        setLoadPicturesResult(null);
    }
    /**
     * Shows the page menu, makes a multi-picture selection create one new page per image, and
     * registers an init listener so that the paged helper is created once the SlateView reports it
     * is ready.
     */
    public void setTeacherMode(){
        findViewById(R.id.whiteboard_page_menu).setVisibility(View.VISIBLE);
        setLoadPicturesResult(new ImageInputHelper.OnMultiResultListener() {
            @Override
            public void onResult(final List<String> paths) {
                // An empty or null selection, or a missing pager, does nothing; otherwise all page
                // creation runs on a worker thread.
                if (paths != null && !paths.isEmpty() && mPagedHelper != null) {
                    LoadingDisplayHelper.singleton.show(getContext());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Pages are created in the order sortFilePath returns. Each image is
                            // placed on the page just added without refreshing the screen.
                            List<String> list = mPagedHelper.sortFilePath(paths);
                            for(int i=0;i<list.size();i++){
                                mPagedHelper.addPageAfterCurrent();
                                addPictureNoFresh(list.get(i));
                            }
                            // The arithmetic assumes each addPageAfterCurrent leaves the new page
                            // current. Starting on page 2 with three images, current ends at 5 and
                            // showPage(5 - 3 + 1) shows page 3, the first inserted page.
                            mPagedHelper.showPage(mPagedHelper.getCurrent() - list.size() + 1);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    updatePageInfo();
                                    // Here the loading indicator stays visible until the page
                                    // label has been updated on the view's thread.
                                    LoadingDisplayHelper.singleton.hide();
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        if(mSlateView != null){
            mSlateView.setInitListener(new SlateView.InitListener() {
                @Override
                public void onInit() {
                    initPagedHelper();
                }
            });
        }
    }

    /**
     * Formats the label as current over total. For example, page 3 of 5 shows "3/5".
     */
    private void updatePageInfo() {
        if (mPagedHelper != null) {
            mTvPageNum.setText(mPagedHelper.getCurrent() + "" + "/" + mPagedHelper.getTotal() + "");
        }
    }

    /**
     * Sends the current colour and width so the settings screen starts from them. onActivityResult
     * applies the returned colour, size and background.
     */
    private void showPenToolsSelect() {
        Activity activity = (Activity)getContext();
        Intent intent = new Intent(activity, InteractionToolActivity.class);
        intent.putExtra("type", "pen");
        intent.putExtra("color", mPaintConfig.getColor());
        intent.putExtra("width", mPaintConfig.getWidth());
        activity.startActivityForResult(intent, REQUEST_TOOL_CONFIG);
    }

    /**
     * Shows the selected icon on the button that was passed in and the normal icon on the select,
     * pen, highlighter, eraser and shape buttons that were not.
     */
    private void updatePaintButton(View button) {
        mSelectBtn.setImageResource(button == mSelectBtn ? R.mipmap.whiteboard_btn_select_s : R.mipmap.whiteboard_btn_select);
        mPenBtn.setImageResource(button == mPenBtn ? R.mipmap.whiteboard_btn_pen_s : R.mipmap.whiteboard_btn_pen);
        mLightPenBtn.setImageResource(button == mLightPenBtn ? R.mipmap.whiteboard_btn_lightpen_s : R.mipmap.whiteboard_btn_lightpen);
        mEraseBtn.setImageResource(button == mEraseBtn ? R.mipmap.whiteboard_btn_erase_s : R.mipmap.whiteboard_btn_erase);

        // The rectangle icons are the fallback for any shape type outside 1 to 7.
        int normal = R.mipmap.whiteboard_btn_rect;
        int selected = R.mipmap.whiteboard_btn_rect_s;
        switch (mShapeType) {
            case 1:     //矩形
                normal = R.mipmap.whiteboard_btn_rect; selected = R.mipmap.whiteboard_btn_rect_s;
                break;
            case 2:     //圆形
                normal = R.mipmap.whiteboard_btn_circle; selected = R.mipmap.whiteboard_btn_circle_s;
                break;
            case 3:     //三角形
                normal = R.mipmap.whiteboard_btn_triangle; selected = R.mipmap.whiteboard_btn_triangle_s;
                break;
            case 4:     //直线
                normal = R.mipmap.whiteboard_btn_line; selected = R.mipmap.whiteboard_btn_line_s;
                break;
            case 5:     //箭头
                normal = R.mipmap.whiteboard_btn_newarrow; selected = R.mipmap.whiteboard_btn_newarrow_s;
                break;
            case 6:     //五边形
                normal = R.mipmap.whiteboard_btn_pentagon; selected = R.mipmap.whiteboard_btn_pentagon_s;
                break;
            case 7:     //文本
                normal = R.mipmap.whiteboard_btn_text; selected = R.mipmap.whiteboard_btn_text_s;
                break;
        }
        mShapeBtn.setImageResource(button == mShapeBtn ? selected : normal);
    }

    //设置形状模型的画板,type:rect,circle,triangle,line,arrow,pentagon,text
    private void updateShapeMode() {
        // Types 1 to 6 set a shape painter as the step mode. Type 7 only opens a text dialog and
        // leaves the current mode as it is. Any other value changes nothing.
        switch (mShapeType){
            case 1:
                mSlateView.setStepMode(RectPainter.class);
                break;
            case 2:
                mSlateView.setStepMode(CirclePainter.class);
                break;
            case 3:
                mSlateView.setStepMode(TrianglePainter.class);
                break;
            case 4:
                mSlateView.setStepMode(LinePainter.class);
                break;
            case 5:
                mSlateView.setStepMode(ArrowPainter.class);
                break;
            case 6:
                mSlateView.setStepMode(PentagonPainter.class);
                break;
            case 7:
            {
                // 书写文本
                final EditText editText = new EditText(getContext());
                editText.setTextColor(Color.BLACK);
                editText.setTextSize(20);
                editText.setPadding(0,0,0,0);
                new AlertDialog.Builder(getContext())
                        .setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DrawText drawText = new DrawText();
                                drawText.mString = editText.getText().toString();
                                // Empty input adds nothing and leaves the current tool selected.
                                if(!drawText.mString.equals("")){
                                    drawText.textSize = 20;
                                    // textLength counts characters, so "abc" gives 3. The height
                                    // is twice the edit box's measured height at confirm time.
                                    drawText.textLength = editText.getText().length();
                                    drawText.height = editText.getHeight() * 2;
                                    mSlateView.addSelectablePainter(new TextPainter(drawText),false);
                                    // After the text painter is added, select mode is switched on.
                                    mOnSelectClick.onClick(null);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            }   // 7
        }
    }

    /**
     * The image helper is created on first use and then reused. A single picked image is added
     * with a refresh and select mode follows. A multi-image pick goes to mMultiResult, which is
     * null in student mode.
     */
    public void showPic() {
        if (mImageInputHelper == null) {
            mImageInputHelper = new ImageInputHelper((Activity)getContext());
        }
        mImageInputHelper.show(new ImageInputHelper.OnResultListener() {
            @Override
            public void onResult(String path) {
                showPicture(path);
                mOnSelectClick.onClick(null);
            }
        }, mMultiResult);
    }

    /**
     * Set by setStudentMode and setTeacherMode, and passed to the image helper on each showPic
     * call.
     */
    private ImageInputHelper.OnMultiResultListener mMultiResult = null;
    public void setLoadPicturesResult(ImageInputHelper.OnMultiResultListener result){mMultiResult=result;}

    /**
     * Adds the picture with refresh enabled, unlike addPictureNoFresh, which the teacher-mode page
     * builder uses on its worker thread.
     */
    public void showPicture(String path) {

        mSlateView.addSelectablePainter(new PicturePainter(path),true);
    }

    public void addPictureNoFresh(String path){
        mSlateView.addSelectablePainter(new PicturePainter(path),false);
    }

    /**
     * Saves the outgoing slate under its page number as the key, then loads the incoming one. For
     * example, moving from page 2 to page 3 saves "2" and loads "3". An index of 0 or less resets
     * the surface instead of loading. Pen selection goes through runOnUiThread and the redraw
     * through postInvalidate, so calls from worker threads still touch the UI correctly.
     */
    void switchPage(int preSlateIndex, int index,boolean refresh) {
        if (preSlateIndex > 0) SlateLocalizeCkxtHelper.saveSlate(mSlateView, String.valueOf(preSlateIndex));
        if (index > 0) {
            SlateLocalizeCkxtHelper.loadSlate(mSlateView, String.valueOf(index));
        }else{
            mSlateView.reset();
        }
        if(refresh){
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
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
     * The picture is added with a refresh, and the pen is then reselected as the active tool.
     */
    public void addSelectablePainter(PicturePainter painter) {
        mSlateView.addSelectablePainter(painter, true);
        mOnPenClick.onClick(null);
    }
    /**
     * Uses the helper's showNoCancellation variant, and each returned path goes through
     * addSelectablePainter, which also restores the pen.
     */
    public void takePictureNoCancellation() {
        if (mImageInputHelper == null) {
            mImageInputHelper = new ImageInputHelper((Activity)getContext());
        }
        mImageInputHelper.showNoCancellation(new ImageInputHelper.OnResultListener() {
            @Override
            public void onResult(String path) {
                addSelectablePainter(new PicturePainter(path));
            }
        });
    }

    /**
     * Every result goes to the image helper first, then the request code decides which setting to
     * apply. A missing extra reads as -1 and is skipped, so the screens can return only the values
     * that changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mImageInputHelper!=null){
            mImageInputHelper.onActivityResult(requestCode,resultCode,data);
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
            case REQUEST_SHAPE_CONFIG:
                if (resultCode == Activity.RESULT_OK) {
                    // Stores the returned type and reapplies it at once; a missing extra stores
                    // -1, which changes no mode.
                    mShapeType = data.getIntExtra("shape", -1);
                    updateShapeMode();
                    updatePaintButton(mShapeBtn);
                }
                break;
            case REQUEST_ERASER_CONFIG:
                if (resultCode == Activity.RESULT_OK) {
                    // The eraser size is applied through the shared stroke width rather than a
                    // separate eraser setting.
                    int eraserSize = data.getIntExtra("eraserSize", -1);
                    if (eraserSize != -1) {
                        mSlateView.setStrokeWidth(eraserSize);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Same worker-thread pattern as adding a page: disable the option, show the loading indicator,
     * delete, then update the label and re-enable on the view's thread.
     */
    private void deleteCurrentPage() {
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
     * Clears all pages through the helper on a worker thread, then posts the label update and
     * re-enable back.
     */
    private void deleteAllPage() {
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
     * Unlike deleteAllPage, this clears the pages on the calling thread and updates the label
     * immediately.
     */
    public void reset() {
        if (mPagedHelper != null) {
            mPagedHelper.clear();
            updatePageInfo();
        }
    }

    /**
     * Only the first call creates the helper and shows page 1; later calls do nothing.
     */
    public void initPagedHelper() {
        if (mPagedHelper == null) {
            mPagedHelper = new CkxtPagedWhiteboardHelper(this);
            showPage(1);
        }
    }

    /**
     * The page switch runs on the calling thread, which may be a worker; only the label update is
     * posted to the view's thread.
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
     * Saves the current page under its number before the surface is destroyed, so it can be loaded
     * again later. Without a pager, nothing is saved.
     */
    @Override
    public void onDestroy() {
        if (mPagedHelper != null) {
            SlateLocalizeCkxtHelper.saveSlate(mSlateView, String.valueOf(mPagedHelper.getCurrent()));
        }
        mSlateView.onDestroy();
    }

    @Override
    public void saveImageToFile(String filePath, SaveImageResultListener listener) {
        // A null listener or a null or empty path returns at once without any callback.
        if (listener == null || filePath == null || filePath.isEmpty()) {
            return;
        }
        if (mSlateView.saveToFile(filePath)) {
            listener.onSuccess();
        } else {
            listener.onFailed("SlateView抓图失败");
        }
    }
}
