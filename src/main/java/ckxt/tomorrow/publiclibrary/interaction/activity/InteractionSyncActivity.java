/*
 * Runs one synchronized-explanation session on a shared drawing view, opened with an
 * ActionControlMsg passed in the launching intent under "msg". onCreate inflates the views, works
 * out the user's roles from the message and the stored account, binds the teacher-side or
 * student-side interaction service, listens for control broadcasts and sets the hint text. Once
 * the service is bound, the background image is loaded and the view starts sending or receiving
 * actions, depending on whether this user is the message's controller. The initiating user can
 * upload a snapshot of the view as the activity result or close the session for everyone.
 * onDestroy stops the same action direction and unbinds.
 */
package ckxt.tomorrow.publiclibrary.interaction.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DataSharedPreferencesPublicUtil;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.InsertCourseOperLog;
import ckxt.tomorrow.publiclibrary.common.LoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.common.LoadingJumpHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.common.VibratorUtil;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionClientService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionEraserActivity;
import ckxt.tomorrow.whiteboard.ToolActivity.InteractionToolActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * ========================================
 * </p>同步讲解
 * </p>受到同步讲解命令时调用
 * ========================================
 */
public class InteractionSyncActivity extends Activity {

	/**
	 * Set by the bind callback and null until it arrives; onDestroy checks it before stopping the
	 * broadcast.
	 */
	private InteractionService mInteractionService;
	private ServiceConnection mServiceConnection;
	/**
	 * The message from the launching intent; its IP, port, background URL, area size and colour
	 * drive the whole session.
	 */
	private ActionControlMsg mActionControlMsg;
	private AccountEntity mAccount;
	private Context mContext;

	/**
	 * Intent action sent both when the initiator leaves and when a close command arrives.
	 */
	private final String BROADCAST_ACTION_CLOSE = "关闭";
	private TextView mHintText;
	private SyncActionView mSyncActionView;
	private ImageView mAssign;
	private ImageView mDraw;
	private ImageView mErase;
	private ImageView mClear;
	private ImageView mExit;
	private ImageView mRefresh;

	private String mName;
	private String mId;

	/**
	 * True when this account sent the command; it gets the assign and exit buttons and keeps its
	 * current pen colour.
	 */
	private boolean mIsLeaveController;
	/**
	 * True when this account is the named controller; it gets the drawing tools and sends actions
	 * instead of receiving them.
	 */
	private boolean mIsSender;
	/**
	 * Cleared by startAction; checked both after the first image load and in refreshImage.
	 */
	private boolean mSyncNotStarted = true; 

    /**
     * Created only when the message carries a background URL, so refreshImage does nothing while
     * it is null.
     */
    private ImageAsyncHelper imageAsyncHelper; //图片异步加载辅助器
    /**
     * Result of the last snapshot: set true once the drawing cache is read, false if that throws
     * or writing the file fails; assign uploads only when it is true.
     */
    private boolean mIsSave = false;
    private String mSync = "";
	/**
	 * Pen colours as decimal strings of their ARGB ints, so they can be compared with the string
	 * in msg.mActionColor and parsed back with Integer.parseInt.
	 */
	private ArrayList<String> mColorList = new ArrayList<String>();
	/**控制显示loading时间的handler*/
	Handler mSyncActionViewHandler = new Handler();

	/**控制loading显示时长的Runnable*/
	Runnable mSyncActionViewRunnable = new Runnable() {
		@Override
		public void run() {
			// Hides the loading indicator that initVariables shows for students; posted 500 ms
			// after the background is set.
			LoadingJumpHelper.instance.hide();
			mSyncActionViewHandler.removeCallbacks(mSyncActionViewRunnable);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters: initViews runs first because initVariables sets
		// the pen colour on the view, setViewsVisibility needs the role flags from initVariables,
		// and setTipText needs mName.
		super.onCreate(savedInstanceState);
		mContext = this;
		initViews();
		Intent intent = this.getIntent();

		ActionControlMsg msg = intent.getParcelableExtra("msg");

		initVariables(msg);
		setViewsVisibility();
		bindService();
		registerReceiver();
		setTipText();
	}

	private void initVariables(ActionControlMsg msg) {
		mActionControlMsg = msg;
		mAccount = DataDictionary.singleton.getAccount();
		// Only students get the loading indicator; it is hidden by mSyncActionViewRunnable or when
		// the background fails to load.
		if(mAccount.usertype==AccountEntity.UserType.Student){
			if (LoadingJumpHelper.instance.isShow() == false){   //调出loading，未完成操作前禁止再次操作
				LoadingJumpHelper.instance.show(this);
			}
		}
		mName = mActionControlMsg.mName;
		mId = mActionControlMsg.mControllerId;
		// Roles are compared by user id: the sender id marks who issued the command, the
		// controller id marks who draws. One account can hold both roles, one or neither.
		mIsLeaveController = mAccount.userid.equals(mActionControlMsg.mSenderId);
		mIsSender = mAccount.userid.equals(mActionControlMsg.mControllerId);

		// Only users who did not send the command get a random pen colour. The colour in
		// msg.mActionColor is removed so the new pen differs from it. For example, if yellow
		// matches, three colours remain and the index falls in 0..2.
		if(!mIsLeaveController) {
			mColorList.clear();
			mColorList.add(String.valueOf(Color.GRAY));
			mColorList.add(String.valueOf(Color.YELLOW));
			mColorList.add(String.valueOf(Color.GREEN));
			mColorList.add(String.valueOf(Color.BLUE));
			if(msg.mActionColor != null) {
				// The four colours are distinct, so at most one entry is removed; with no match or
				// a null colour all four stay and the index is picked from 0..3.
				for (int i = 0; i < mColorList.size(); i++) {
					if (mColorList.get(i).equals(msg.mActionColor)) {
						mColorList.remove(i);
					}
				}
			}
			// Math.random returns a value in [0,1), so the cast gives an index from 0 to size
			// minus 1.
			int random = (int) (Math.random() * mColorList.size());
			mSyncActionView.setPenColor(Integer.parseInt(mColorList.get(random)));
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_interaction_sync);
		mHintText = (TextView) findViewById(R.id.text_hint);
		mSyncActionView = (SyncActionView)findViewById(R.id.syncActionView);
		mAssign = (ImageView)findViewById(R.id.img_assign_students);
		mAssign.setOnClickListener(onAssignClick);
		mExit = (ImageView)findViewById(R.id.img_exit);
        mExit.setOnClickListener(onExitClick);
		mRefresh = (ImageView)findViewById(R.id.img_refresh);
		mRefresh.setOnClickListener(onRefreshClick);
		mDraw = (ImageView)findViewById(R.id.img_draw);
		mDraw.setImageResource(R.mipmap.whiteboard_btn_pen_s);
		mErase = (ImageView)findViewById(R.id.img_erase);
		mClear = (ImageView)findViewById(R.id.img_clear);

		mDraw.setOnClickListener(onDrawClick);
		mDraw.setOnLongClickListener(onDrawLongClick);
		mErase.setOnClickListener(onEraseClick);
		mErase.setOnLongClickListener(onEraseLongClick);
		mClear.setOnClickListener(onClearClick);
	}
	
	/** 根据角色的不同，设置View的可见性*/
	private void setViewsVisibility() {
		// The initiator gets assign and exit; everyone else gets refresh. The drawing tools are
		// decided separately and shown only to the controller.
		if (mIsLeaveController) {
			mAssign.setVisibility(View.VISIBLE);
			mExit.setVisibility(View.VISIBLE);
		} else {
			mRefresh.setVisibility(View.VISIBLE);
		}
		if(mIsSender) {
			mDraw.setVisibility(View.VISIBLE);
		    mErase.setVisibility(View.VISIBLE);
	        mClear.setVisibility(View.VISIBLE);
	    }
	}
	
	private void bindService() {
		// Teachers bind InteractionServerService and students InteractionClientService;
		// onBackPressed tests these concrete types to tell the roles apart.
		mServiceConnection = InteractionService.bindService(this, mAccount.usertype == AccountEntity.UserType.Teacher 
				? InteractionServerService.class : InteractionClientService.class, new InteractionService.OnBindResultListener() {
			
			@Override
			public void onResult(InteractionService service) {
				mInteractionService = service;
				if(mInteractionService != null){
					// Starts the service's broadcast on the address and port taken from the
					// message.
					mInteractionService.startBroadcast(mActionControlMsg.mIP, mActionControlMsg.mPort);
				}
				
				// With no background URL, no image is loaded, startAction is not reached from here
				// and imageAsyncHelper stays null.
				if (mActionControlMsg.mBackground != null && !mActionControlMsg.mBackground.isEmpty()) {

                    imageAsyncHelper = new ImageAsyncHelper(InteractionSyncActivity.this);
                    imageAsyncHelper.getBitmap(mActionControlMsg.mBackground, new ImageAsyncHelper.OnResultListener() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            if (bitmap == null) {
                                // On a failed load the sync is not started; since the helper now
                                // exists, the refresh button can retry the load.
                                ToastMsg.show("打开图片失败");
                                try {
                                    LoadingJumpHelper.instance.hide();
                                }catch (Exception e)
                                {
                                    // Logs instead of propagating if hiding the loading indicator
                                    // throws.
                                    Log.e("JumpSynchronization","is not open");
                                }
                            } else {
                                // Passes the message's area width and height together with the
                                // loaded bitmap to the view before any actions start.
                                mSyncActionView.setArea(mActionControlMsg.mAreaWidth, mActionControlMsg.mAreaHeight, bitmap);
                                mSyncActionViewHandler.postDelayed(mSyncActionViewRunnable, 500);
                                // mSyncNotStarted starts true and startAction sets it false. The sync
                                // therefore starts at most once per load, and refreshImage stops
                                // working after the first successful start.
                                if(mSyncNotStarted) {
                                    startAction();
                                }
                            }
                        }
                    });
                }
				// Starts in pen mode, matching the selected pen icon set in initViews.
				mSyncActionView.setState(true);
			}
		});
	}
	
	//start the Sync Action
	private void startAction() {
		// Each side starts one direction of actions; onDestroy stops the matching one using the
		// same flag.
		if (mIsSender) {
			mSyncActionView.startSendAction(mInteractionService);
			mSyncNotStarted = false;
		} else {
			mSyncActionView.startReceiveAction(mInteractionService);
			mSyncNotStarted = false;
		}
	}
	
	private void registerReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(InteractionService.BROADCAST_ACTION_CONTROL);
		// Active from onCreate until onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Method:      setTipText
	 * Description: 近3秒主动提示接收方接受讲评
	 */
    private void setTipText() {  	
    	// Worked example: the name "教师" gives the label "同步讲解" and the name becomes "老师"; any
    	// other non-empty name X becomes "X同学" with the label "试题讲评". With a null or empty name
    	// the hint keeps its layout text and the default label.
    	String teach = "试题讲评";

    	if (mName != null && !mName.equals("")) 
    	{		
    			if(mName.equals("教师"))	teach = "同步讲解";
    			else    teach = "试题讲评";
     			    
    		mName = ((mName.equals("教师")) ? "老师" : mName);
    	    mName = (mName.equals("老师")) ? mName : (mName + "同学");
    		mHintText.setText(mName);
    	}
     	
    	// Moves the hint 150 pixels up over two seconds and keeps it there afterwards; only
    	// students who are not the controller run it, three seconds after setTipText.
    	final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -150);
		animation.setDuration(2000);
		animation.setFillAfter(true);

		if(mAccount.usertype == AccountEntity.UserType.Teacher){
			// The controller's hint replaces the name text, while everyone else appends the label
			// to the name set above.
			if(mIsSender) {
				mHintText.setText("请您进行" + teach);
				mHintText.setTextColor(getResources().getColor(R.color.text_red));
			} else {
				mHintText.append("正在进行" + teach);
				mHintText.setTextColor(getResources().getColor(R.color.text_green));
			}
		}

		if(mAccount.usertype == AccountEntity.UserType.Student){
			if(mIsSender) {
				mHintText.setText("老师邀请你进行" + teach);
				mHintText.setTextColor(getResources().getColor(R.color.text_red));
				// Vibrates for 500 ms when a student is the invited controller.
				VibratorUtil.Vibrate(this, 500);
			} else {
				mHintText.append("正在进行" + teach);
				mHintText.setTextColor(getResources().getColor(R.color.text_green));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mHintText.startAnimation(animation);
					}
				}, 3000);
			}
		}
   }
	
	private void assignStudents() {
		Intent intent = new Intent(this, InteractionSyncDialog.class);
		intent.putExtra("id", mId);
		intent.putExtra("name", mName);
		// Tells the dialog whether this user is also the controller.
		intent.putExtra("sync", mAccount.userid.equals(mId));
		startActivityForResult(intent, REQUEST_MEMBER_CONFIG);
	}
	
	private void refreshImage() {
		// Runs only before the sync has started and only when a background URL created the helper;
		// a null bitmap is ignored without a message, so the user can tap again.
		if(mSyncNotStarted && imageAsyncHelper != null){   //控制学生连续点击刷新按钮
			imageAsyncHelper.getBitmap(mActionControlMsg.mBackground, new ImageAsyncHelper.OnResultListener() {
				@Override
				public void onResult(Bitmap bitmap) {
					if(bitmap != null) {
						mSyncActionView.setArea(mActionControlMsg.mAreaWidth, mActionControlMsg.mAreaHeight, bitmap);
						if(mSyncNotStarted) {
							startAction();   //刷新后执行动作同步
						}
					}
				}
			});
		}
	}

    /**
     * Method:      finishDialog
     * Description: 老师确认是否退出教学
     */
    private void finishDialog() {
        AlertDialog.Builder delDialog = new AlertDialog.Builder(this);
        delDialog.setMessage("确认退出同步讲解吗？");

        delDialog.setTitle("温馨提示");

        delDialog.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The operation log is written only when the stored sync flag is "1";
                        // afterwards the flag is reset to "0" and the stored comment cleared, so
                        // the next session starts empty.
                        if (DataSharedPreferencesPublicUtil.getSync(mContext).equals("1")) {
                            String type = getResources().getString(R.string.opertype_tbjj);
                            String remake = DataSharedPreferencesPublicUtil.getHdComment(mContext);
                            String operLogNumb = InsertCourseOperLog.singleton.getOperLogNumb(mContext);
                            // Example: a stored comment of seven or more characters is logged as
                            // the fixed combined label; a shorter one is logged as stored.
                            if (remake.length() > 6) {
                                remake = "教师讲解、学生讲解";
                                InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext,type,remake, operLogNumb,3);

                            } else {
                                InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, type, remake,operLogNumb, 3);

                            }
                            DataSharedPreferencesPublicUtil.saveSync(mContext, "0");
                            DataSharedPreferencesPublicUtil.savaHDComment(mContext, "");
                        }
                        // Goes through onBackPressed, so for the initiator the close message and
                        // broadcast are sent before the activity finishes.
                        onBackPressed();    //点击退出按钮执行返回
                    }
                }
        );

        delDialog.setNegativeButton("取消",null);

        delDialog.create().show();
    }
	
	/**
	 * 处理画笔、橡皮擦设置及分配学生对话框的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_TOOL_CONFIG:
			if (resultCode == RESULT_OK) {
				// -1 marks an extra that the tool screen did not return, leaving the current pen
				// colour or width unchanged.
				int color = data.getIntExtra("color", -1);
				if(color != -1) {
					mSyncActionView.setPenColor(color);
				}
				
				int size = data.getIntExtra("size", -1);
				if(size != -1) {
					mSyncActionView.setPenWidth(size);
				}
			}
			break;
		case REQUEST_ERASER_CONFIG:
			if (resultCode == RESULT_OK) {
				int eraserSize = data.getIntExtra("eraserSize", -1);
				if (eraserSize != -1) {
					mSyncActionView.setEraseWidth(eraserSize);
				}
			}
			break;
		case REQUEST_MEMBER_CONFIG:
			// The assign dialog's result carries the chosen id, name and comment that assign
			// reads.
			if (resultCode == RESULT_OK && data != null) { //各个屏幕打开分配列表
				assign(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 将同步讲解的view以图片的形式上传到服务器，并返回新的图片路径给调用此Activity的Fragment*/
	private void assign(final Intent data) {
		// Disabled so a second tap cannot start another upload; it is enabled again only when the
		// upload fails.
		mAssign.setEnabled(false);
		
		// The file name is the current time in milliseconds plus ".png", for example 1000 gives
		// "1000.png" under the application image path.
		String filePath = CKApplication.ImagePath;
		filePath += new Date().getTime() + ".png";
        // convertViewToBitmap sets mIsSave to true and saveBitmapFile can set it back to false, so
        // the check below reflects both steps.
        saveBitmapFile(convertViewToBitmap(mSyncActionView), filePath);    /*保存图片*/
        if(mIsSave){   /*mIsSave为ture说明图片已有缓存，可以独写*/
			LoadingDisplayHelper.singleton.mIsShow = false;
            BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(this) {
                @Override
                protected void onSuccess(WebInterfaceResult result) {
					final int actionColor = mSyncActionView.getActionColor();
					FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);

					String id = data.getExtras().getString("id");
					String name = data.getExtras().getString("name");
					String comment = data.getExtras().getString("comment");
					String storedComment = DataSharedPreferencesPublicUtil.getHdComment(mContext);

					// The chosen comment is appended to the stored one unless they are equal, for
					// example stored "A" and new "B" give "AB"; finishDialog later logs this
					// accumulated text.
					if (!storedComment.equals(comment)) {
						storedComment = storedComment + comment;


						DataSharedPreferencesPublicUtil.savaHDComment(mContext, storedComment);
					}
					// The caller receives the target id and name, the uploaded image URL, the
					// current action colour as a decimal string and the comment.
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("path", fileUrlEntity.url);
					intent.putExtra("actionColor", String.valueOf(actionColor));
					intent.putExtra("comment", comment);

					setResult(RESULT_OK, intent);

					// Both calls run on the UI thread; finish also ends the activity in case
					// onBackPressed leaves it open, as it does for a user who is not the
					// initiator.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onBackPressed();   //返回
							finish();        //结束
						}
					});
				}

				@Override
				protected void onFailure(int code, String errInfo) {
					ToastMsg.show("图片上传失败，请重试");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAssign.setEnabled(true);
						}
					});
				}
			});
		}else{
        	ToastMsg.show("图片保存失败，请重试");
		}
    }

	/** 将View转换为Bitmap */
	private Bitmap convertViewToBitmap(SyncActionView view) {
		Bitmap bitmap = null;
		try {
			// The view's drawing cache serves as the snapshot; any exception while building or
			// reading it marks the save as failed.
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
			mIsSave = true;
		}catch (Exception e){
			mIsSave = false;
		}
        return bitmap;
    }
	
	public void saveBitmapFile(Bitmap bitmap, String path) {
	    File file = new File(path);  
	    // The stream is closed whether or not writing succeeds; an IOException marks the save as
	    // failed so assign does not upload.
	    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
	        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);//将图片压缩到流中  
	        bos.flush();//输出  
	    } catch (IOException e) {  
	        mIsSave = false;
	        e.printStackTrace();  
	    }  
	}
	
	/**
	 * ==========================================
	 * </p>教师Activity
	 * </p>退出时发送退出广播
	 * </p>学生Activity
	 * </p>未在互动时直接退出
	 * ==========================================
	 */
	@Override
	public void onBackPressed() {
		// A user who is not the initiator can leave only while the client service reports no
		// interaction in progress; otherwise the back press does nothing.
		if (!mIsLeaveController) {
			if (mInteractionService instanceof InteractionClientService && !((InteractionClientService) mInteractionService).isInteracting()) {
				finish();
			}
		} else {
			if (mInteractionService instanceof InteractionServerService) {
				// State 0 is the close command; the receiver below finishes on the same state.
				ActionControlMsg msg = new ActionControlMsg("全体人员");
				msg.mState = 0;
				mInteractionService.sendPackage(msg, null);
				
				Intent intent = new Intent();
                intent.setAction(BROADCAST_ACTION_CLOSE);
                sendBroadcast(intent); 
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Teardown follows setup: the receiver, the action direction chosen by mIsSender, the
		// broadcast, the binding and then the view itself.
		unregisterReceiver(mReceiver);
		if(mIsSender) {
			mSyncActionView.stopSendAction();
		}else {
			mSyncActionView.stopReceiveAction();
		}
		// stopBroadcast runs only after a successful bind delivered a service.
		if (mInteractionService != null) {
			mInteractionService.stopBroadcast();
		}
		if(mServiceConnection != null) {
			unbindService(mServiceConnection);
		}
		mSyncActionView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so key presses are not passed to the
		// default Activity handling.
		return false;
	}
	
	/** 画笔工具Activity回调返回值 */
	private static final int REQUEST_TOOL_CONFIG = 0x103;
	
	/** 橡皮擦工具Activity回调返回值 */
	private static final int REQUEST_ERASER_CONFIG = 0x105;

	/** 点击“分配学生”按钮启动DialogActivity回调返回值 */
	private static final int REQUEST_MEMBER_CONFIG = 0x107;
	
	View.OnClickListener onDrawClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches to pen mode and swaps the icons to show which tool is selected.
			mSyncActionView.setState(true);
			mDraw.setImageResource(R.mipmap.whiteboard_btn_pen_s);
			mErase.setImageResource(R.mipmap.whiteboard_btn_erase);
		}
	};
	
	/**供教师给自己及他人画笔的属性。通过其它View长按画笔，都会进入此方法*/
	View.OnLongClickListener onDrawLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			mSyncActionView.setState(true);
			Intent intent = new Intent(getBaseContext(), InteractionToolActivity.class);
			intent.putExtra("type", "pen");
			intent.putExtra("color", mSyncActionView.getPenColor());
			intent.putExtra("width", mSyncActionView.getPenWidth());
			startActivityForResult(intent, REQUEST_TOOL_CONFIG);
			// Returning false leaves the long press unconsumed, so the click handler may also run;
			// it sets the same pen mode.
			return false;
		}
	};
	
	View.OnClickListener onEraseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mSyncActionView.setState(false);
			mDraw.setImageResource(R.mipmap.whiteboard_btn_pen);
			mErase.setImageResource(R.mipmap.whiteboard_btn_erase_s);
		}
	};
	
	/** 长按橡皮擦图标进入启动橡皮擦界面改变橡皮擦大小 */
	View.OnLongClickListener onEraseLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			mSyncActionView.setState(false);
			Intent intent = new Intent(getBaseContext(), InteractionEraserActivity.class);
			intent.putExtra("type", "eraser");
			intent.putExtra("eraserSize", mSyncActionView.getEraseWidth());
			startActivityForResult(intent, REQUEST_ERASER_CONFIG);
			// As with the pen, the long press is not consumed and the click handler sets the same
			// eraser mode.
			return false;
		}
	};
	
	/** 点击“清屏”按钮清屏(各个屏幕都可以清屏)*/
	View.OnClickListener onClearClick = new View.OnClickListener() {   
		@Override
		public void onClick(View v) {
			mSyncActionView.clear();
		}
	};
	
	/**
	 * ==========================================
	 * </p>点击“分配学生”按钮启动DialogActivity
	 * ==========================================
	 */
	View.OnClickListener onAssignClick = new View.OnClickListener() {       
		@Override
		public void onClick(View v) {
			assignStudents();
		}
	};
	
	View.OnClickListener onExitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishDialog();
		}
	};
	
	/** 点击“刷新”按钮刷新黑板图片并执行动作同步 */
	View.OnClickListener onRefreshClick = new View.OnClickListener() {     
		@Override
		public void onClick(View v) {
			refreshImage();
		}
	};
	
	/** 映屏接收广播对象，用于接收服务发出的广播，并执行广播对应的操作 @see {@link #BROADCAST_ACTION_CLOSE} */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A control message with state 0 closes this screen and is passed on as the close
			// broadcast.
			if (intent.getAction().equals(InteractionService.BROADCAST_ACTION_CONTROL)) {
				ActionControlMsg msg = intent.getParcelableExtra("msg");
				if (msg.mState == 0) {
					Intent intentClose = new Intent();
                    intentClose.setAction(BROADCAST_ACTION_CLOSE);
                    sendBroadcast(intentClose);
					InteractionSyncActivity.this.finish();
				}
			}
		}
	};
}
