/*
 * Runs a teacher whiteboard session that steps through a list of topics, each an image to draw on
 * plus a hint text, and can pass drawing control to a chosen member over the local network.
 * onCreate binds the interaction server service, whose callback starts a multicast broadcast and
 * loads the current topic image into the SyncActionView; receive reads the topic list and starting
 * index from the launching intent. Moving between topics first snapshots and uploads the current
 * drawing, then replaces that topic's image entry with the uploaded URL. Assigning a member runs
 * openSync, then an upload, then startSyncDraw, then InteractionSyncActivity, whose result
 * re-enters startSyncDraw through setComment after a one-second delay.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.LoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.common.LoadingJumpHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionClientService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionSourceLayout;
import ckxt.tomorrow.publiclibrary.interaction.activity.InteractionSyncActivity;
import ckxt.tomorrow.publiclibrary.interaction.activity.SyncActionView;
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

public class InteractionMultiTopicExplanationActivity extends Activity {

	/**
	 * The three request codes share bit 8 and differ in bits 0 to 2: member config is
	 * 256+4+2+1=263, tool 256+2+1=259 and eraser 256+4+1=261, so they stay distinct from each
	 * other and from the literal 2 used for InteractionSyncActivity.
	 */
	private final static int REQUEST_MEMBER_CONFIG=1<<8 | 1<<2 | 1<<1 | 1<<0;
	private final static int REQUEST_TOOL_CONFIG=1<<8 | 1<<1 | 1<<0;
	private final static int REQUEST_ERASER_CONFIG=1<<8 | 1<<2 | 1<<0;
	/**
	 * Screen size in pixels, read once in initVariables and used as the drawing area whenever a
	 * topic image is loaded into the SyncActionView.
	 */
	private int mAreaWidth;
	private int mAreaHeight;
	/**
	 * Set to true in initVariables; onBackPressed checks it to decide whether to notify all
	 * members before leaving.
	 */
	private boolean mIsLeaveController;
	private AccountEntity mAccount;
	private ServiceConnection mServiceConnection;
	
	private InteractionService mInteractionService;
	private InteractionServerService mInteractionServer;
	
	/**
	 * Multicast address from getBroadcastAddress, null when Wi-Fi is off, and passed to
	 * startBroadcast as it is.
	 */
	private String mIP;
	private String mId;
	private String mName;
	
	private InteractionSourceLayout mSourceLayout;
	private SyncActionView mSyncActionView;
	//----------------------------------
	private ImageAsyncHelper imageAsyncHelper;
	/**
	 * Flat list of topic pairs: each even index holds a background image location and the
	 * following odd index holds its hint text. openSyncsave overwrites even entries with uploaded
	 * snapshot URLs.
	 */
	private ArrayList<String> mContrastList = new ArrayList<String>();
	//----------------------------------
	private TextView mHintText;//文字提示
	private TextView mDisplay;//显示题号
	private TextView mFront;
	private TextView mNext;
	private String mBackground;
	/**
	 * Gate checked by refreshImage before it reloads the background.
	 */
	private boolean mIsShow = true;
	/**
	 * Result flag of the last snapshot: convertViewToBitmap sets it, saveBitmapFile clears it on a
	 * write or close failure, so callers must read it only after both have run.
	 */
	private boolean mIsSave = false;
	//-----------------------------------
	private ImageView mAssign;
	private ImageView mExit;
	//-----------------------------------
	private ImageView mRefresh;
	//-----------------------------------
	private ImageView mDraw;
	private ImageView mErase;
	private ImageView mClear;
	/**
	 * Index of the current topic's image entry in mContrastList; it moves in steps of two, so it
	 * stays on image entries as long as the starting value from the intent is even.
	 */
	int mFocus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before setViewsVisibility, setTipText and receive, which all use the
		// views it looks up.
		initVariables();
		initViews();
		setViewsVisibility();
		bindService();
		setTipText();
		//----------------------------------------------
		receive();
		//----------------------------------------------
	}
	
	//------------------------------------------
	private void receive(){
		// Expects the extras "list" (the topic pairs) and "sum" (the starting image index as a
		// decimal string); a missing or non-numeric sum throws at Integer.valueOf.
		mContrastList = (ArrayList<String>) getIntent().getSerializableExtra("list");
		String sum = getIntent().getStringExtra("sum");
		mFocus = Integer.valueOf(sum);
		mBackground = mContrastList.get(mFocus).toString();
		mHintText.setText(mContrastList.get(mFocus+1).toString());
		// Shows pair number over pair count: mFocus 0 with six entries gives (0+2)/2=1 and 6/2=3,
		// so "1/3"; mFocus 4 gives "3/3".
		mDisplay.setText((mFocus+2)/2+"/"+mContrastList.size()/2);
	}
	//------------------------------------------
	private void initVariables(){
		mAccount = DataDictionary.singleton.getAccount();
		mName = "老师";
		mId = mAccount.userid;
		
		mIsLeaveController = true;
		
		WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
		mAreaWidth=display.getWidth();//获取当前屏幕的宽度
		mAreaHeight=display.getHeight();//获取当前屏幕的高度
		mIP=getBroadcastAddress();
	}

	/**
	 * Returns null when Wi-Fi is disabled, and that null is then used as the broadcast and message
	 * IP.
	 */
	private String getBroadcastAddress(){
		String ip = null;
		WifiManager wifi;
		wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE);
		if(wifi.isWifiEnabled()){
			WifiInfo wifiinfo= wifi.getConnectionInfo();
			int ipAddress = wifiinfo.getIpAddress();
			ip = "224." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff);
		}
		return ip;
	}

	private void initViews(){
		setContentView(R.layout.activity_interaction_multi_topic_explanation);
		
		mSyncActionView=(SyncActionView)findViewById(R.id.syncActionView);
		//---------------------------------------------------------------
		mHintText = (TextView)findViewById(R.id.text_hint);
		mDisplay = (TextView)findViewById(R.id.sum_display);
		mFront = (TextView)findViewById(R.id.front);
		mNext = (TextView)findViewById(R.id.next);
		mFront.setOnClickListener(onFrontClick);
		mNext.setOnClickListener(onNextClick);
		//---------------------------------------------------------------
		mAssign = (ImageView)findViewById(R.id.img_assign_students);
		mAssign.setOnClickListener(onAssignClick);
		mExit = (ImageView)findViewById(R.id.img_exit);
		mExit.setOnClickListener(onExitClick);
		//---------------------------------------------------------------
		mRefresh = (ImageView)findViewById(R.id.img_refresh);
		mRefresh.setOnClickListener(onRefreshClick);
		//---------------------------------------------------------------
		mDraw = (ImageView)findViewById(R.id.img_draw);
		// Pen is the starting tool, matching setState(true) applied once the service binds.
		mDraw.setImageResource(R.mipmap.whiteboard_btn_pen_s);
		mErase = (ImageView)findViewById(R.id.img_erase);
		mClear = (ImageView)findViewById(R.id.img_clear);
		mDraw.setOnClickListener(onDrawClick);
		mDraw.setOnLongClickListener(onDrawLongClick);
		mErase.setOnClickListener(onEraseClick);
		mErase.setOnLongClickListener(onEraseLongClick);
		mClear.setOnClickListener(onClearClick);
		//---------------------------------------------------------------
		
	}
	//---------------------------------------------------------------
	View.OnClickListener onRefreshClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			refreshImage();
		}
	};
	View.OnClickListener onAssignClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Opens the member picker; its result (id, name, actionColor) is handled under
			// REQUEST_MEMBER_CONFIG in onActivityResult.
			Intent intent = new Intent(InteractionMultiTopicExplanationActivity.this, InteractionSyncTeacherDialog.class);
			intent.putExtra("activityid", 0);
			startActivityForResult(intent, REQUEST_MEMBER_CONFIG);
		}
	};
	
	//---------------------------------------------------------------
	View.OnClickListener onExitClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finishDialog();
		}
	};
	
	View.OnClickListener onFrontClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// (mFocus+2)/2 is the 1-based pair number, so on the first pair (mFocus 0) there is no
			// previous topic and the click does nothing.
			if((mFocus+2)/2 == 1){
				
			}else{
				// The drawing is saved against the old mFocus before it changes; the upload
				// finishes later and replaces that image entry, so coming back to this topic loads
				// the annotated snapshot.
				openSyncsave(mFocus);
				mBackground = mContrastList.get(mFocus-2).toString();
				mHintText.setText(mContrastList.get(mFocus-1).toString());
				// Going back from mFocus 4 shows 4/2=2, the number of the pair being opened.
				mDisplay.setText(mFocus/2+"/"+mContrastList.size()/2);
				mFocus = mFocus-2;
				refreshImage();
			}
			
		}
	};
	View.OnClickListener onNextClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Stops on the last pair: with six entries and mFocus 4, (4+2)/2 equals 6/2.
			if((mFocus+2)/2 == mContrastList.size()/2){
				
			}else{
				openSyncsave(mFocus);
				mBackground = mContrastList.get(mFocus+2).toString();
				mHintText.setText(mContrastList.get(mFocus+3).toString());
				// From mFocus 0 this shows (0+4)/2=2, the number of the pair being opened.
				mDisplay.setText((mFocus+4)/2+"/"+mContrastList.size()/2);
				mFocus = mFocus+2;
				refreshImage();
			}
			
		}
	};
	private void setViewsVisibility(){
		mAssign.setVisibility(View.VISIBLE);
		mExit.setVisibility(View.VISIBLE);
		mDraw.setVisibility(View.VISIBLE);
		mErase.setVisibility(View.VISIBLE);
		mClear.setVisibility(View.VISIBLE);
	}
	
	private void bindService(){
		// mInteractionServer, which startSyncDraw and setComment use, is set only inside this bind
		// callback.
		mServiceConnection=InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
			@Override
			public void onResult(InteractionService service) {
				mInteractionService=service;
				mInteractionServer=(InteractionServerService) service;
				if (mInteractionService != null) {
					// Port 18000 is the same port startSyncDraw puts in every sync message.
					mInteractionService.startBroadcast(mIP, 18000);
				}
				// A missing background skips the image load but still puts the view in pen mode
				// below.
				if (mBackground!=null && !mBackground.isEmpty()) {
					// imageAsyncHelper is created here, or earlier by refreshImage, and then reused.
					imageAsyncHelper = new ImageAsyncHelper(InteractionMultiTopicExplanationActivity.this);
					imageAsyncHelper.getBitmap(mBackground, new ImageAsyncHelper.OnResultListener() {
						@Override
						public void onResult(Bitmap bitmap) {
							if(bitmap == null){
								ToastMsg.show("打开图片失败");
							}else{
								// The drawing area is the full screen size, not the bitmap's own
								// size.
								mSyncActionView.setArea(mAreaWidth,mAreaHeight, bitmap);
							}
						}
					});
				}
				mSyncActionView.setState(true);
			}
		});
	}
	//*************************************************************************************
	/**
	 * 加载提示文字
	 */
	private void setTipText(){
		// The hint is colored once here; receive and the page handlers only change its text.
		mHintText.setTextColor(getResources().getColor(R.color.text_green));
	}
	//*************************************************************************************
	/**
	 * 保存本地
	 */
	private void openSyncsave(final int id){
		// Timestamped names keep each snapshot as a separate file under the application image
		// folder.
		String filePath = CKApplication.ImagePath + new Date().getTime() + ".png";
		Bitmap back= convertViewToBitmap(mSyncActionView);
		// mIsSave must be checked after this call, since saveBitmapFile can clear it after
		// convertViewToBitmap has set it.
		saveBitmapFile(back, filePath);
		if (!mIsSave) {
			ToastMsg.show("笔迹保留失败");
			return;
		}
		BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(InteractionMultiTopicExplanationActivity.this) {
			@Override
			protected void onSuccess(WebInterfaceResult result) {
				LoadingDisplayHelper.singleton.hide();
				// Stored in the shared fileUrlEntity field, which the upload callback in openSync
				// also writes.
				fileUrlEntity = result.ResultObject(FileUrlEntity.class);
				// Remove then add at id replaces the entry in place, keeping the image and hint
				// pairing; the index captured at call time is used even if mFocus has moved on
				// since.
				mContrastList.remove(id);
				mContrastList.add(id, fileUrlEntity.url);
			}
			@Override
			protected void onFailure(int code, String errInfo) {
				ToastMsg.show("笔迹保留失败，原因：" + errInfo);
			}
		});
	}

	private Bitmap convertViewToBitmap(SyncActionView view){
		Bitmap back = null;
		try{
			// The view's background bitmap is what gets written to disk and uploaded as the
			// snapshot.
			back = view.getBackgroundBitmap();
		}catch (Exception e) {
			mIsSave=false;
		}
		mIsSave=true;
		return back;
	}
	
	public void saveBitmapFile(Bitmap bitmap,String filePath){
		File file = new File(filePath);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// For PNG, Bitmap.compress ignores the quality value 50, so the file is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
			bos.flush();
		} catch (IOException e){
			mIsSave=false;
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					// A close failure also clears mIsSave, so callers that check the flag skip the
					// upload.
					mIsSave=false;
					e.printStackTrace();
				}
			}
		}
	}
	//*************************************************************************************
	/**
	 * 全体同步
	 */
	private void startSyncDraw(final String path,final String userid,final String name,final String actionColor){
		
		StringBuilder ContrastEvaluationRecords = new StringBuilder();
		// Appends one character per sync start to a shared record string: 0 when control goes to
		// the teacher's own account, 1 otherwise; a stored "01" becomes "010" when the teacher
		// takes control.
		ContrastEvaluationRecords.append(DataDictionary.singleton.getPictureContrastEvaluationRecords());
		AccountEntity accountEntity = DataDictionary.singleton.getAccount();
		if (accountEntity.userid.equals(userid)) {
			ContrastEvaluationRecords.append("0");
		} else {
			ContrastEvaluationRecords.append("1");
		}
		DataDictionary.singleton.setPictureContrastEvaluationRecords(ContrastEvaluationRecords.toString());
		
		try {
			ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(InteractionMultiTopicExplanationActivity.this);
			imageAsyncHelper.getBitmap(path, new ImageAsyncHelper.OnResultListener() {
				@Override
				public void onResult(Bitmap bitmap) {
					if(bitmap == null){
						Log.e("startSyncDraw","Bitmap == null");
						ToastMsg.show("请重新选择");
						LoadingJumpHelper.instance.hide();
					}else {
						// Addressed to all members; state 1 opens the shared drawing on this
						// image, and the area sent is the bitmap's own size.
						final ActionControlMsg msg = new ActionControlMsg("全体人员");
						try {
							msg.mState = 1;
							msg.mBackground = path;
							msg.mAreaWidth = bitmap.getWidth();
							msg.mAreaHeight = bitmap.getHeight();
						} catch (NullPointerException e) {
							ToastMsg.show("请重新选择");
							LoadingJumpHelper.instance.hide();
						}
						msg.mControllerId = userid;
						// The IP is computed again rather than read from mIP, which gives the same
						// value while Wi-Fi stays on.
						msg.mIP = getBroadcastAddress();
						msg.mName = name;
						msg.mPort = 18000;
						msg.mActionColor= actionColor;
						mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener() {
							@Override
							public void onSuccess() {
								Intent intent = new Intent(getBaseContext(), InteractionSyncActivity.class);
								intent.putExtra("msg", msg);
								// Request code 2 brings the sync screen's result back to
								// onActivityResult, which can start another round through
								// setComment.
								startActivityForResult(intent, 2);
							}
							@Override
							public void onFailed(String errorInfo) {
								ToastMsg.show(errorInfo);
								LoadingJumpHelper.instance.hide();
							}
						});
					}
				}
			});
		} catch (NullPointerException e) {
			ToastMsg.show("请重新选择");
			LoadingJumpHelper.instance.hide();
		}
	}

	
	/**
	 * 刷新
	 */
	private void refreshImage(){
		if(mIsShow){
			// The helper is created lazily and kept for later refreshes.
			if(imageAsyncHelper == null){
				imageAsyncHelper = new ImageAsyncHelper(InteractionMultiTopicExplanationActivity.this);
			}
			imageAsyncHelper.getBitmap(mBackground, new ImageAsyncHelper.OnResultListener() {
				@Override
				public void onResult(Bitmap bitmap) {
					if(bitmap == null){
						ToastMsg.show("打开图片失败");
					}else{
						mSyncActionView.setArea(mAreaWidth,mAreaHeight, bitmap);
					}
				}
			});
		}
	}
	
	//*************************************************************************************
	/**
	 * 关闭
	 */
	private void finishDialog(){
		// Routes the exit button through onBackPressed, so leaving by this button also sends the
		// stop message.
		onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 2:{
			if (data!=null) {
				// The loading overlay appears at once; setComment runs one second later on the
				// main thread with the values the sync screen returned.
				toJumpSynchronizationActivity();
				final String id = data.getExtras().getString("id");
				final String name = data.getExtras().getString("name");
				final String path = data.getExtras().getString("path");
				final String actionColor = data.getExtras().getString("actionColor");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						setComment(path,id,name,actionColor);//点评
					}
				}, 1000);
			}
			break;
		}
		case REQUEST_TOOL_CONFIG:{
			// A value of -1 in the extras means that setting was left unchanged.
			if(resultCode==RESULT_OK){
				int color=data.getIntExtra("color", -1);
				if(color!=-1){
					mSyncActionView.setPenColor(color);
				}
				int penwidth=data.getIntExtra("size", -1);
				if(penwidth!=-1){
					mSyncActionView.setPenWidth(penwidth);
				}
			}
			break;
		}

		case REQUEST_ERASER_CONFIG:{
			if(resultCode==RESULT_OK){
				int eraserwidth=data.getIntExtra("eraserSize", -1);
				if(eraserwidth!=-1){
					mSyncActionView.setEraseWidth(eraserwidth);
				}
			}
			break;
		}
		case REQUEST_MEMBER_CONFIG:
		// Only a confirmed pick with data starts syncing; after one second openSync snapshots,
		// uploads and hands control to the chosen member.
		if(resultCode==RESULT_OK&&data!=null){
			final String id = data.getExtras().getString("id");
			final String name = data.getExtras().getString("name");
			final String actionColor = data.getExtras().getString("actionColor");
			LoadingDisplayHelper.singleton.show(this);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					openSync(id,name,actionColor);
				}
			}, 1000);
		}
		break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void openSync(final String userid,final String name,final String actionColor){
		// Shows the jump overlay; the failure paths below and in startSyncDraw hide it again.
		toJumpSynchronizationActivity();
		String filePath = CKApplication.ImagePath + new Date().getTime() + ".png";
		Bitmap back= convertViewToBitmap(mSyncActionView);
		saveBitmapFile(back, filePath);
		if (mIsSave) {
			LoadingDisplayHelper.singleton.mIsShow=false;
			BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(InteractionMultiTopicExplanationActivity.this) {
				@Override
				protected void onSuccess(WebInterfaceResult result) {
					LoadingDisplayHelper.singleton.hide();
					fileUrlEntity = result.ResultObject(FileUrlEntity.class);
					// The uploaded URL, not the local path, is what startSyncDraw loads and sends
					// to members.
					startSyncDraw(fileUrlEntity.url,userid,name,actionColor);
				}
				@Override
				protected void onFailure(int code, String errInfo) {
					ToastMsg.show("图片上传失败，原因：" + errInfo);
					LoadingJumpHelper.instance.hide();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 同步出错时重新启用指派按钮
							mAssign.setEnabled(true);
						}
					});
				}
			});
		}else{
			ToastMsg.show("图片保存失败 ");
			LoadingJumpHelper.instance.hide();
		}
	}
	private void toJumpSynchronizationActivity(){
		LoadingJumpHelper.instance.show(this);
	}
	/**
	 * Holds the latest upload result, written by the upload callbacks in both openSyncsave and
	 * openSync.
	 */
	private FileUrlEntity fileUrlEntity = null;
	private void setComment(final String path,final String userid,final String name,final String actionColor){
		AccountEntity accountEntity = DataDictionary.singleton.getAccount();
		String myId=accountEntity.userid;
		// The teacher's own id skips the member check; any other id must belong to a member whose
		// socket is still set, otherwise the overlay is hidden and no sync starts.
		if(!userid.equals(myId)){
			InteractionMember mSelectedMember=mInteractionServer.findMemberById(userid);
			if(mSelectedMember.mSocket!=null){
				startSyncDraw(path,userid,name,actionColor);
			}else{
				ToastMsg.show(mSelectedMember.mName+ "已经离开互动");
				LoadingJumpHelper.instance.hide();
			}
		}else{
			startSyncDraw(path,userid,name,actionColor);
		}
	}
	//*************************************************************************************
	@Override
	public void onBackPressed() {
		if(!mIsLeaveController){
			if(mInteractionService instanceof InteractionClientService && !((InteractionClientService)mInteractionService).isInteracting()){
				finish();
			}
		}else{
			// As server, sends state 0 to all members before leaving, the counterpart of the state
			// 1 message from startSyncDraw; the null listener means the send result is ignored.
			if(mInteractionService instanceof InteractionServerService){
				ActionControlMsg msg = new ActionControlMsg("全体人员");
				msg.mState = 0;
				mInteractionService.sendPackage(msg, null);
			}
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		// Broadcast stop and unbind run only if binding completed, since mInteractionService is
		// set in the bind callback.
		if(mInteractionService!=null){
			mInteractionService.stopBroadcast();
			if(mServiceConnection!=null){
				unbindService(mServiceConnection);
			}
		}
		mSyncActionView.onDestroy();
		super.onDestroy();
	}
	
	//*************************************************************************************
	
	View.OnClickListener onDrawClick=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// State true is pen mode and false is eraser mode; the icons swap to mark the selected
			// tool.
			mSyncActionView.setState(true);
			mDraw.setImageResource(R.mipmap.whiteboard_btn_pen_s);
			mErase.setImageResource(R.mipmap.whiteboard_btn_erase);
		}
	};
	
	View.OnLongClickListener onDrawLongClick=new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View view) {
			mSyncActionView.setState(true);
			Intent intent = new Intent(getBaseContext(), InteractionToolActivity.class);
			intent.putExtra("type", "pen");
			// The current color and width go to the tool screen, whose result returns under
			// REQUEST_TOOL_CONFIG.
			intent.putExtra("color",mSyncActionView.getPenColor());
			intent.putExtra("width",mSyncActionView.getPenWidth());
			startActivityForResult(intent, REQUEST_TOOL_CONFIG);
			// Returning false leaves the long press unconsumed, so the view also delivers a click
			// on release and onDrawClick updates the icons.
			return false;
		}
	};
	
	View.OnClickListener onEraseClick=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			mSyncActionView.setState(false);
			mDraw.setImageResource(R.mipmap.whiteboard_btn_pen);
			mErase.setImageResource(R.mipmap.whiteboard_btn_erase_s);
		}
	};
	
	View.OnLongClickListener onEraseLongClick=new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View view) {
			mSyncActionView.setState(false);
			Intent intent = new Intent(getBaseContext(), InteractionEraserActivity.class);
			intent.putExtra("type", "eraser");
			intent.putExtra("eraserSize", mSyncActionView.getEraseWidth());
			// Same false return as the pen long press, so onEraseClick also runs on release; the
			// size comes back under REQUEST_ERASER_CONFIG.
			startActivityForResult(intent, REQUEST_ERASER_CONFIG);
			return false;
		}
	};
	
	View.OnClickListener onClearClick=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Clears strokes on the local view only; no message is sent from this handler.
			mSyncActionView.clear();
		}
	};
	
}
