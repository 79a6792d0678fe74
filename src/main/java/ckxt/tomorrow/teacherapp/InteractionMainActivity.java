/*
 * Runs the teacher's main classroom screen: a swappable content view (whiteboard by default, or a
 * web or slide page), a slide-out annotation board, and buttons that drive a session through a
 * bound InteractionServerService. Most send actions share one chain: snapshot the content view to
 * a PNG, upload it, send a message carrying the returned URL to all members, then open a
 * statistics screen on success. Starting a session runs through onActivityResult, onServerStart
 * and the web start call, and a course record file lets a later start resume or close an earlier
 * course. While a session runs, a runnable re-posted every 30 seconds can end it.
 */
package ckxt.tomorrow.teacherapp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ClearCacheHelper;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DataSharedPreferencesPublicUtil;
import ckxt.tomorrow.publiclibrary.common.DateUtil;
import ckxt.tomorrow.publiclibrary.common.FileDownloadHelper;
import ckxt.tomorrow.publiclibrary.common.FileUtil;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.InsertCourseOperLog;
import ckxt.tomorrow.publiclibrary.common.LoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.common.LoadingJumpHelper;
import ckxt.tomorrow.publiclibrary.common.LogUtil;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.common.PublicUtils;
import ckxt.tomorrow.publiclibrary.common.hdtm.HDTeacherAccountManager;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.entity.TeacherControllerEntity;
import ckxt.tomorrow.publiclibrary.entity.VersionEntity;
import ckxt.tomorrow.publiclibrary.entity.VersionEntity.VersionType;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionSourceLayout;
import ckxt.tomorrow.publiclibrary.interaction.activity.InteractionSyncActivity;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.ActionControlMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg.QuestionType;
import ckxt.tomorrow.publiclibrary.webInterface.AccountInterface;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.TeacherInteractInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.publiclibrary.whiteboard.Whiteboard;
import ckxt.tomorrow.teacherapp.common.FloatViewHelper;
import ckxt.tomorrow.teacherapp.common.MultiDirectionSlidingDrawer;
import ckxt.tomorrow.teacherapp.common.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import ckxt.tomorrow.teacherapp.common.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import ckxt.tomorrow.teacherapp.common.MultiDirectionSlidingDrawer.OnDrawerScrollListener;
import ckxt.tomorrow.teacherapp.common.ShowHtmlView;
import ckxt.tomorrow.teacherapp.common.ShowPptView;
import ckxt.tomorrow.teacherapp.common.TipPlateView;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class InteractionMainActivity extends InteractionActivityBase
{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Each code
	 * must differ from the others, because the switch there picks its branch by code alone.
	 */
	private static final int RESULT_WELCOME = 257;
	private static final int RESULT_START_INTERACTION = 258;
	private static final int RESULT_MENU_INPUT = 259;
	private static final int RESULT_SYNC_CONFIG = 260;
	private static final int REQUEST_MEMBER_CONFIG = 261;
	private static final int RESULT_MORE_QUESTIONS = 262;
	/**
	 * Request code for the settings dialog. Its result shares the trailing "type" handling in
	 * onActivityResult with RESULT_MENU_INPUT.
	 */
	private static final int SET_DIALOG_CODE = 0;

	private Context mContext;
	/**
	 * Set asynchronously once the service binding reports back, so it stays null for a short time
	 * after onCreate. Click handlers test it for null before use, but the receiver, lockScreen and
	 * onKeyDown dereference it directly.
	 */
	private InteractionServerService mInteractionServer;

	private Button mOpenBtn;
	private Button mCloseBtn;
	private Button mGroupBtn;
	private ImageButton mQrCodeBtn;
	private ImageButton mMenuBtn;
	private Button mBtnLockScreen;
	private Button mBtnPushScreen;
	private Button mBtnActionSync;
	private Button mBtnPushQuestion;

	private InteractionSourceLayout mSourceLayout;
	private ServiceConnection mServiceConnection;

	MultiDirectionSlidingDrawer mSlidingDrawer;
	private LinearLayout mSlidingDrawerLayout;
	private LinearLayout mLockLayout;
	/**
	 * Last lock state that members confirmed. lockScreen sets it only in its success callback, and
	 * the statistics screens receive it as the "locking" extra.
	 */
	private boolean mLocking;
	/**
	 * One-shot flag for the annotation board's pre-draw listener, so the drawing area is sized
	 * from the first measured size and not on every frame.
	 */
	private boolean mShow=true;

	//批注功能
	private TipPlateView mView;
	private Button mTipPlateViewDraw;
	private Button mTipPlateViewErase;
	private FileUrlEntity fileUrlEntity =null;
	
	private PowerManager powerManager =null;
	private WakeLock wakeLock =null;
	/**
	 * Marks the next pushScreen as triggered by the AUTO_PUSH_SCREEN broadcast. A successful send
	 * then skips the operation log and clears the flag, so manual pushes are still logged.
	 */
	private boolean mIsAutoPush = false;
	/**
	 * Guards the single automatic retry in pushScreen when upload fails with code 0. It is set
	 * before the retry and cleared on the next outcome, so a second code-0 failure stops the
	 * chain.
	 */
	private boolean mAgainPush = false;
	/**
	 * Counts attempts at the web start call when the server answers without a controller entity.
	 * startInteractionUtil raises it and resets it to 1 once it succeeds or gives up.
	 */
	private int mSumChonglian = 1;
	/**
	 * Registered in onCreate and unregistered in onDestroy. It reacts to five actions: login
	 * elsewhere, member online changes, browse-mode toggles, automatic screen pushes and device
	 * shutdown.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(CKApplication.BROADCAST_LOGIN))
			{
				String id = intent.getStringExtra("userid");
				AccountEntity account = DataDictionary.singleton.getAccount();
				// Only a login broadcast for the same user id ends this screen.
				// FLAG_ACTIVITY_CLEAR_TASK is set without FLAG_ACTIVITY_NEW_TASK, and the login
				// screen opens after finish() has been requested.
				if (account.userid.equals(id))
				{
					ToastMsg.show("当前用户在其他设备上登录");
					finish();
					Intent i = new Intent(getBaseContext(), LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
			}
			else if (intent.getAction().equals(InteractionService.BROADCAST_ONLINE_MEMBER))
			{
				// findMemberById's result is discarded. The online total then decides whether a
				// slide view shows its push control: any count above 0 shows it, 0 hides it.
				String memberid = intent.getStringExtra("memberId");
				mInteractionServer.findMemberById(memberid);
				int total = mInteractionServer.getOnlineMemberTotal();

				if (mSourceLayout instanceof ShowPptView)
				{
					if (total > 0)
					{
						((ShowPptView) mSourceLayout).isShowPush(true);
					}
					else
					{
						((ShowPptView) mSourceLayout).isShowPush(false);
					}
				}
			}
			else if (intent.getAction().equals(CKApplication.BROWSE_MODE))
			{
				// A missing "Visible" extra counts as true, so both menus are shown unless the
				// sender asks to hide them.
				boolean visible = intent.getBooleanExtra("Visible", true);
				findViewById(R.id.main_top_menu).setVisibility(visible ? View.VISIBLE : View.GONE);
				findViewById(R.id.main_right_menu).setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			else if(intent.getAction().equals(CKApplication.AUTO_PUSH_SCREEN))
			{
				// Sets mIsAutoPush before calling pushScreen, so the success path of this push
				// skips the operation log.
				LoadingDisplayHelper.singleton.mIsShow = false;
				mIsAutoPush = true;
				pushScreen();
				closeBtnPushQuestion();
			}
			else if(intent.getAction().equals(Intent.ACTION_SHUTDOWN))
			{
				// Ends a running session before power-off, using the same server-adjusted end time
				// as the close button. The watchdog is removed, so it cannot fire during shutdown.
				if (mInteractionServer.isInteracting())
				{
					LogUtil.d("---111","关机关闭互动!!!");
					// timedifference is the stored offset added to local GMT+8 time to get server
					// time. Long.parseLong throws if it is not a number.
					long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
					long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8");
					String endTime = DateUtil.millisecond2HMS(localTimeFinish + timeDifference);
					threadStopInteraction(endTime);
					mHandler.removeCallbacks(mRunnable);
				}
			}
		}
	};

	/**
	 * Empty listener, so tapping the group button does nothing; the button only shows the group
	 * name set in onActivityResult.
	 */
	private View.OnClickListener mOnGroupClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
		}

	};

	/**
	 * Clearing the board also switches back to draw mode, so the user can draw again at once.
	 */
	private View.OnClickListener mClearOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
				mView.clear();
				setState(true);
		}
	};
	private View.OnClickListener mDrawOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setState(true);
		}
	};
	private View.OnClickListener mEraseOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setState(false);
		}
	};
	private View.OnClickListener mSaveOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The name comes from the current time to the second, e.g. 20240101093005.png under
			// TopPlateImgPath. Two saves in the same second produce the same path.
			SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
			String filePath = CKApplication.TopPlateImgPath + date.format(new Date().getTime())+".png";
			if (mView.saveToFile(filePath))
			{
				ToastMsg.show("保存图片成功,保存地址"+filePath);
			}
			else
			{
				ToastMsg.show("保存图片失败");
			}
		}
	};
	/**
	 * Opens member management only during a session, passing the current groupId and the group
	 * button's text as the group name. It logs the operation with code 3.
	 */
	private View.OnClickListener mOnMemberClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			closeBtnPushQuestion();
			if (mInteractionServer != null && mInteractionServer.isInteracting())
			{
				Intent intent = new Intent(getBaseContext(), InteractionMemberActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupName", mGroupBtn.getText().toString());
				startActivity(intent);
				// 操作日志上传入库
				String remake = "";
				String	type = getResources().getString(R.string.opertype_rygl);
				InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, type, remake, InsertCourseOperLog.singleton.getOperLogNumb(mContext),3);
			}
			else
			{
				ToastMsg.show("未加入互动");
			}
		}
	};
	/**
	 * Sync needs both a running session and a content view to snapshot. The chosen member comes
	 * back through REQUEST_MEMBER_CONFIG, which then calls openSync.
	 */
	private View.OnClickListener mOnActionSyncClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			closeBtnPushQuestion();
			if (mInteractionServer != null && mInteractionServer.isInteracting())
			{
				if (mSourceLayout == null)
				{
					ToastMsg.show("没有可以发送的图片来源");
				}
				else
				{
					Intent intent = new Intent(mContext, InteractionSyncTeacherDialog.class);
					intent.putExtra("activityid",0);
					startActivityForResult(intent, REQUEST_MEMBER_CONFIG);
				}
			}
			else
			{
				ToastMsg.show("未加入互动");
			}
		}
	};

	/**
	 * The chosen content comes back as RESULT_MENU_INPUT with a "url" and "type". The same result
	 * can also carry the settings-style "type" int handled at the end of onActivityResult.
	 */
	private View.OnClickListener mOnInputClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getBaseContext(), InteractionInputDialogActivity.class);
			startActivityForResult(intent, RESULT_MENU_INPUT);
		}
	};

	/**
	 * The result comes back under SET_DIALOG_CODE (0). Only the trailing "type" switch in
	 * onActivityResult handles it.
	 */
	private View.OnClickListener mOnSetClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent();
			intent.setClass(mContext, InteractionMainSettingDialogActivity.class);
			startActivityForResult(intent, SET_DIALOG_CODE);
		}
	};

	/**
	 * Swaps the menu button for the expanded menu. mOnMenuCloseClick reverses this and also hides
	 * the question panel.
	 */
	private View.OnClickListener mOnMenuClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			view.setVisibility(View.GONE);
			findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener mOnMenuCloseClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			closeBtnPushQuestion();
			mMenuBtn.setVisibility(View.VISIBLE);
			View menuView = findViewById(R.id.layout_menu);
			menuView.setVisibility(View.GONE);
			View pushView = findViewById(R.id.layout_PushQuestion);
			pushView.setVisibility(View.GONE);
		}
	};

	/**
	 * The question buttons clear the push button's selected state, then call sendQuestion, which
	 * hides the question panel itself.
	 */
	private View.OnClickListener mOnCaptureClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			mBtnPushQuestion.setSelected(false);
			sendQuestion(QuestionType.capture);
		}
	};
	private View.OnClickListener mOnShortAnswerClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			mBtnPushQuestion.setSelected(false);
			sendQuestion(QuestionType.shortAns);
		}
	};

	private View.OnClickListener mOnMultiChoiceClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			mBtnPushQuestion.setSelected(false);
			sendQuestion(QuestionType.multiChoice);
		}
	};

	private View.OnClickListener mOnMoreQuestionsPushClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			mBtnPushQuestion.setSelected(false);
			sendMoreQuestions();
		}
	};
	private View.OnClickListener mOnChoiceClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			mBtnPushQuestion.setSelected(false);
			sendQuestion(QuestionType.choice);
		}
	};

	/**
	 * Toggles the question-type panel and mirrors its visibility in the button's selected state,
	 * so the button stays highlighted only while the panel is open.
	 */
	private View.OnClickListener mOnPushQuestionClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			View pushView = findViewById(R.id.layout_PushQuestion);
			pushView.setVisibility(pushView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			view.setSelected(pushView.getVisibility() == View.VISIBLE);
		}
	};
	
	/**
	 * Updates the lock button's label from mLocking. lockScreen's success callback posts here
	 * instead of touching the view directly; the handler is bound to the looper of the thread that
	 * built the activity.
	 */
	private Handler mLockScreenHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mBtnLockScreen.setText(mLocking ? "全体解锁" : "全体锁屏");
		}
	};
	private View.OnClickListener mOnPushScreenClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			// isFastDoubleClick filters rapid repeat taps, so one tap starts only one snapshot and
			// upload chain.
			if (!PublicUtils.isFastDoubleClick())
			{
				pushScreen();
				closeBtnPushQuestion();
			}
		}
	};

	/**
	 * Flips the lock state for all members. The label changes only after lockScreen's send
	 * succeeds, so a failed send leaves both mLocking and the label as they were.
	 */
	private View.OnClickListener mOnLockScreenClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			closeBtnPushQuestion();
			if (mInteractionServer != null && mInteractionServer.isInteracting())
			{
					lockScreen(!mLocking, true);
			}
			else
			{
				ToastMsg.show("未加入互动");
			}
		}
	};

	private View.OnClickListener mOnOpenClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// lacksExternalRW returns true after asking for storage permission, so the first tap
			// without permission only shows the request and the user must tap again.
			if(!lacksExternalRW(InteractionMainActivity.this))
			{
				closeBtnPushQuestion();
				Intent intent = new Intent(getBaseContext(), InteractionStartActivity.class);
				startActivityForResult(intent, RESULT_START_INTERACTION);
			}
		}
	};

	/**
	 * The close-panel call runs right after show(), before the user answers the dialog. Only the
	 * positive button ends the session and stops the watchdog.
	 */
	private View.OnClickListener mOnCloseClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			new AlertDialog.Builder(InteractionMainActivity.this).setTitle("温馨提示：").setMessage("确定关闭互动？").setIcon(android.R.drawable.ic_dialog_info).
					setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
							long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8");
							String endTime = DateUtil.millisecond2HMS(localTimeFinish + timeDifference);
							threadStopInteraction(endTime);
							mHandler.removeCallbacks(mRunnable);
						}
					}).setNegativeButton("取消", null).show();
			closeBtnPushQuestion();
		}
	};

	/**
	 * Disables the button only while startActivity is queued and re-enables it in the same call,
	 * passing the first IPv4 address from getIPAddress as "wifiAddress".
	 */
	private View.OnClickListener mOnQrCodeClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			mQrCodeBtn.setEnabled(false);
			Intent intent = new Intent(InteractionMainActivity.this, ShowQRCodeActivity.class);
			intent.putExtra("wifiAddress", getIPAddress());
			startActivity(intent);
			mQrCodeBtn.setEnabled(true);
			closeBtnPushQuestion();
		}
	};
	
	/**
	 * Holds the pending watchdog post. The runnable replaces it with a new Handler on each tick,
	 * so later removeCallbacks calls target the handler that holds the current post.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Consecutive-failure counters for the watchdog: app not in front, network check failed,
	 * screen off. Each resets to 0 on a good check. When any one reaches 60, the session ends.
	 */
	private int mTimeStop = 0;
	private int mWifiTimeStop = 0;
	private int mSleepStop = 0;
	/**
	 * Watchdog tick, first posted by onServerStart. Each run checks the front task, starts an
	 * async version request as a network probe, and swaps the wake lock to match screen state.
	 * Then it either saves the current time and re-posts itself after 30 seconds, or ends the
	 * session. Example: 60 ticks × 30 s = 30 minutes of continuous trouble, the same span the end
	 * time is moved back by.
	 */
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 检测互动界面是否在前台
			String packageName = "";
			// The front check is a substring match of the package name in the top component
			// string; getTopActivity returns null when there is no task list.
			String topActivityName = getTopActivity(InteractionMainActivity.this);
			packageName = "ckxt.tomorrow.com.teacherapp";
			if (topActivityName.indexOf(packageName) != -1)
			{
				mTimeStop = 0;
				LogUtil.d("---111","互动在桌面!!!");
			}
			else
			{
				mTimeStop++;
				LogUtil.d("---111","互动不在桌面第" + mTimeStop + "次!!!");
			}

			LoadingDisplayHelper.singleton.mIsShow = false;

			// 判断wifi是否正常
			BaseInfoInterface.getLatestVersion(VersionType.Teacher.toString(), new WebInterfaceGetResult(mContext)
			{
				@Override
				protected void onSuccess(WebInterfaceResult result)
				{

					mWifiTimeStop = 0;
					LogUtil.d("---111", "wifi正常");


				}

				@Override
				protected void onFailure(int code, String errInfo)
				{
					mWifiTimeStop++;
					LogUtil.d("---111", "wifi休眠第" + mWifiTimeStop + "次");
				}
			});

            // Releases the previous lock before taking a new one, so at most one lock from this
            // runnable is held. A partial lock is taken while the screen is off and a full lock
            // while it is on.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (!isScreenOn(mContext)) {
                mSleepStop++;
                wakeLock=powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
                wakeLock.acquire();
                LogUtil.d("---111", "休眠第" + mSleepStop + "次");

            } else {
                mSleepStop = 0;
                wakeLock = powerManager
                        .newWakeLock(
                                PowerManager.FULL_WAKE_LOCK, "My Lock");
                wakeLock.acquire();
                LogUtil.d("---111", "未休眠");
            }


			// All three counters must stay below 60 to keep going. The saved time goes into the
			// time file that onServerStart later reads to judge whether an unfinished course is
			// recent enough to resume.
			if (mTimeStop < 60 && mWifiTimeStop < 60 && mSleepStop < 60)
			{
				// 把时间保存到文件里
				long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
				long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8");
				String timer = DateUtil.millisecond2HMS(localTimeFinish + timeDifference);
				LogUtil.d("---111","计时:" + timer);
				FileUtil.saveTimeFile(timer);

				LogUtil.d("---111","执行程序!!!");
				mHandler = new Handler();
				mHandler.postDelayed(mRunnable, 30 * 1000);
			}
			else
			{
				LogUtil.d("---111","关闭互动!!!");
				// 关闭互动，结束时间回退30分钟
				long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
				long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8");
				// The end time is moved back by 1000 × 30 × 60 = 1,800,000 ms, the 30 minutes of
				// failed checks. For example, a server time of 10:45:00 is reported as 10:15:00.
				String endTime = DateUtil.millisecond2HMS(localTimeFinish + timeDifference - (1000 * 30 * 60));
				threadStopInteraction(endTime);
				mTimeStop = 0;
				mWifiTimeStop = 0;
				mSleepStop = 0;
				mHandler.removeCallbacks(mRunnable);
			}
		}
	};
	
	/**
	 * Order matters: setContentView triggers onContentChanged, which finds the drawer that
	 * initView reads. The service binding finishes later, so handlers that need the server must
	 * cope with it being null at first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_main);

		mContext = this;// 获取当前环境
		
		// The connection is kept so onDestroy can unbind it. The listener casts to
		// InteractionServerService because that class was passed to bindService.
		mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener()
		{
			@Override
			public void onResult(InteractionService service)
			{
				mInteractionServer = (InteractionServerService) service;
			}
		});

		initView();
		showSourceLayout(Whiteboard.class);

		// The welcome screen's result arrives as RESULT_WELCOME. RESULT_OK there opens the
		// start-session screen directly.
		Intent intent = new Intent(getBaseContext(), InteractionWelcomeActivity.class);
		startActivityForResult(intent, RESULT_WELCOME);
		
		FloatViewHelper.singleton.bindActivity(InteractionMainActivity.this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(CKApplication.BROADCAST_LOGIN);
		filter.addAction(InteractionService.BROADCAST_ONLINE_MEMBER);
		filter.addAction(CKApplication.BROWSE_MODE);
		filter.addAction(CKApplication.AUTO_PUSH_SCREEN);
		filter.addAction(Intent.ACTION_SHUTDOWN);//关机广播
		registerReceiver(mReceiver, filter);

		// If reading the account throws, the stored credentials from HDTeacherAccountManager are
		// used to log in again, with no result listener.
		try {
			AccountEntity user = DataDictionary.singleton.getAccount();
			if (user.sessionid == null && user.sessionid.length() == 0) {
				Log.e("AccountEntity","系统崩溃");
			}
		} catch (Exception e1) {
			AccountEntity user = HDTeacherAccountManager.singleton.getAccount();
			AccountInterface.login(user.username, user.password, null);
		}

		// A full wake lock is held from creation. onPause releases it, onResume takes it again,
		// and the watchdog may swap it for a different lock.
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();

		jumpToNewVersionActivity();
	}


	/*判断是否是直接进入新版功能界面*/
	boolean jumpToNewVersionActivity() {
		// Reads the flag with a default of true, so a missing key counts as a first visit and
		// triggers the version lookup.
		SharedPreferences preference = getSharedPreferences("ckxt_teacher_app_data", MODE_PRIVATE);
		boolean isFrist = preference.getBoolean("isFirstInTipNewVersion", true);
		if (isFrist) {
			getVersion();
			return true;
		}
		return false;
	}

	/*获取最新版本信息*/
	void getVersion() {
		// The prompt screen opens only when the version entry has a non-empty info text. A failed
		// lookup shows the error as a toast.
		BaseInfoInterface.getLatestVersion(VersionType.Teacher.toString(), new WebInterfaceGetResult(this) {
			@Override
			protected void onSuccess(WebInterfaceResult result) {
				VersionEntity version = result.ResultObject(VersionEntity.class);
				String title = version.name;
				String info = version.info;
				if (info.length() != 0) {
					Intent intent = new Intent(InteractionMainActivity.this, NewVersionFunctionPromptsActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("info", info);
					startActivity(intent);
				}
			}

			@Override
			protected void onFailure(int code, String errInfo) {
				ToastMsg.show("错误信息：" + errInfo);
			}
		});
	}

	/**
	 * Replaces the current content view. The old view is removed and given onDestroy before the
	 * new one is built through its single-Context constructor. Passing null just clears it. If the
	 * container is missing, nothing changes.
	 */
	private void showSourceLayout(Class<?extends InteractionSourceLayout> cls)
	{
		ViewGroup container = (ViewGroup)findViewById(R.id.sourceParent);
		if(container != null)
		{
			if(mSourceLayout != null)
			{
				container.removeView(mSourceLayout);
				mSourceLayout.onDestroy();
				mSourceLayout = null;
			}
			if(cls != null)
			{
				try
				{
					// Reflection requires every content class used here to have a public
					// constructor taking only a Context. If it does not, the catch leaves
					// mSourceLayout null and shows a toast.
					Constructor<?extends InteractionSourceLayout> constructor = cls.getConstructor(Context.class);
					mSourceLayout = constructor.newInstance(this);
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.CENTER;
					// Index 0 puts the content view first in the container, so later children such
					// as the menus and drawer draw above it.
					container.addView(mSourceLayout, 0, lp);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ToastMsg.show("显示源布局失败");
					mSourceLayout = null;
					return;
				}
				
				// A whiteboard is switched to teacher mode before it is used.
				if(mSourceLayout instanceof Whiteboard)
				{
					((Whiteboard)mSourceLayout).setTeacherMode();
				}
			}
		}
	}
	
	/**
	 * Looks up the buttons and attaches the listeners declared above. It also takes the annotation
	 * board from the drawer, which onContentChanged must already have found, and starts in draw
	 * mode with the draw button selected.
	 */
	private void initView()
	{
		mOpenBtn = (Button) findViewById(R.id.btnOpen);
		mCloseBtn = (Button) findViewById(R.id.btnClose);
		//群组
		mGroupBtn = (Button) findViewById(R.id.btnGroup);
		mQrCodeBtn = (ImageButton) findViewById(R.id.btnQrCode);
		mMenuBtn = (ImageButton) findViewById(R.id.btnMenu);
		ImageButton mMenuCloseBtn = (ImageButton) findViewById(R.id.btnMenuClose);
		mBtnLockScreen = (Button) findViewById(R.id.btnLockScreen);
		Button mSetBtn = (Button) findViewById(R.id.btnSetting);
		mBtnPushScreen = (Button) findViewById(R.id.btnPushScreen);
		mBtnPushQuestion = (Button) findViewById(R.id.btnPushQuestion);
		Button mBtnMember = (Button) findViewById(R.id.btnMember);
		mBtnActionSync = (Button) findViewById(R.id.btnActionSync);
		Button mBtnInput = (Button) findViewById(R.id.btnInput);

		mOpenBtn.setOnClickListener(mOnOpenClick);
		mCloseBtn.setOnClickListener(mOnCloseClick);
		mQrCodeBtn.setOnClickListener(mOnQrCodeClick);
		mMenuBtn.setOnClickListener(mOnMenuClick);
		mSetBtn.setOnClickListener(mOnSetClick);
		mMenuCloseBtn.setOnClickListener(mOnMenuCloseClick);
		mBtnLockScreen.setOnClickListener(mOnLockScreenClick);
		mBtnPushScreen.setOnClickListener(mOnPushScreenClick);
		mBtnActionSync.setOnClickListener(mOnActionSyncClick);
		//群组
		mGroupBtn.setOnClickListener(mOnGroupClick);
		mBtnPushQuestion.setOnClickListener(mOnPushQuestionClick);
		findViewById(R.id.btnChoice).setOnClickListener(mOnChoiceClick);
		findViewById(R.id.btnMultiChoice).setOnClickListener(mOnMultiChoiceClick);
		findViewById(R.id.btnShortAnswer).setOnClickListener(mOnShortAnswerClick);
		findViewById(R.id.btnCapture).setOnClickListener(mOnCaptureClick);
		findViewById(R.id.btnMoreQuestionsPush).setOnClickListener(mOnMoreQuestionsPushClick);
		mBtnMember.setOnClickListener(mOnMemberClick);
		mBtnInput.setOnClickListener(mOnInputClick);

		mView = (TipPlateView) mSlidingDrawer.getContent();
		
    	// Measured sizes are only known once layout has run, so the board's area is set in the
    	// first pre-draw pass. Returning true lets every frame draw.
    	ViewTreeObserver vto = mView.getViewTreeObserver();
    	vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				int height = mView.getMeasuredHeight();
				int width = mView.getMeasuredWidth();
				if (mShow)
				{
					mView.setArea(width, height);
					mShow = false;
				}
				return true;
			}
		});

        mTipPlateViewDraw = (Button) findViewById(R.id.button_p);
        mTipPlateViewDraw.setSelected(true);
		mTipPlateViewDraw.setOnClickListener(mDrawOnClickListener);
		mTipPlateViewErase = (Button) findViewById(R.id.button_e);
		mTipPlateViewErase.setOnClickListener(mEraseOnClickListener);
		Button mTipPlateViewSave = (Button) findViewById(R.id.button_s);
		mTipPlateViewSave.setOnClickListener(mSaveOnClickListener);
		Button mTipPlateViewClear = (Button) findViewById(R.id.button_c);
		mTipPlateViewClear.setOnClickListener(mClearOnClickListener);
	}

	/**
	 * Content views get pause and resume calls from here. onPause releases the wake lock without
	 * checking whether it is held.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if(mSourceLayout != null)
		{
			mSourceLayout.onPause();
		}
		wakeLock.release();
	}
	
	/**
	 * Takes the wake lock again only if it is not already held, so a resume while the watchdog
	 * holds a lock does not acquire it twice.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(mSourceLayout != null)
		{
			mSourceLayout.onResume();
		}
		if (!wakeLock.isHeld())
		{
			wakeLock.acquire();
		}
	}

	/**
	 * Teardown runs in reverse of setup: receiver, float view and watchdog first, then the wake
	 * lock and content view. A running session is ended before the service is unbound, because
	 * ending needs the service.
	 */
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mReceiver);
		FloatViewHelper.singleton.unbindActivity();
		mHandler.removeCallbacks(mRunnable);
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
		if(mSourceLayout != null)
		{
			mSourceLayout.onDestroy();
		}
		if(mInteractionServer != null && mInteractionServer.isInteracting())
		{
			mInteractionServer.endInteraction();
		}
		if(mServiceConnection != null)
		{
			unbindService(mServiceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Returns the whiteboard only while it is the current content view; during a web or slide view
	 * this gives null.
	 */
	public Whiteboard getWhiteboard()
	{
		return (mSourceLayout instanceof Whiteboard) ? (Whiteboard)mSourceLayout : null;
	}
	
	/**
	 * Public variant for a file that already exists. Unlike the private overload, it skips the
	 * snapshot step and uploads filePath directly, and choice and multiple-choice lead to the same
	 * statistics screen.
	 */
	public void sendQuestion(final QuestionType type, final String filePath)
	{
		findViewById(R.id.layout_PushQuestion).setVisibility(View.GONE);
		LoadingDisplayHelper.singleton.show(mContext);
		if (mInteractionServer != null && mInteractionServer.isInteracting())
		{
			if (mSourceLayout == null)
			{
				ToastMsg.show("没有可以发送的图片来源");
				LoadingDisplayHelper.singleton.hide();
			}
			else
			{
				// The message starts with the local path. The upload callback replaces mDescribe
				// with the server URL before sending, so members receive the URL.
				final QuestionMsg msg = new QuestionMsg("全体人员", type, filePath, 0);
				final InteractionService.OnResultListener listener = new InteractionService.OnResultListener()
				{
				@Override
				public void onSuccess()
				{
					if (type == QuestionType.choice || type == QuestionType.multiChoice)
					{
						Intent intent = new Intent(getBaseContext(), InteractionStatisticsChoiceActivity.class);
						intent.putExtra("questionId", msg.mId);
						startActivity(intent);
					}
					if (type == QuestionType.shortAns)
					{
						DataDictionary.singleton.setJumpActivity("0");
						Intent intent = new Intent(getBaseContext(), InteractionStatisticsSubjectiveTopicActivity.class);
						intent.putExtra("questionId", msg.mId);
						startActivity(intent);
					}
					if (type == QuestionType.capture)
					{
						DataDictionary.singleton.setJumpActivity("3");
						Intent intent = new Intent(getBaseContext(), InteractionStatisticsTakingPicturesActivity.class);
						intent.putExtra("questionId", msg.mId);
						startActivity(intent);
					}
					LoadingDisplayHelper.singleton.hide();
				}

				@Override
				public void onFailed(String error)
				{
					LoadingDisplayHelper.singleton.hide();
					ToastMsg.show("消息发送失败, 原因:" + error);
				}

			};
				// The web callback gets the anonymous OnResultListener as its context argument
				// through this.
				BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(this)
				{

					@Override
					protected void onSuccess(WebInterfaceResult result)
					{
						FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
						msg.mDescribe = fileUrlEntity.url;
						mInteractionServer.sendPackage(msg, listener);
					}

					@Override
					protected void onFailure(int code, String errInfo)
					{
						ToastMsg.show("图片上传失败，原因：" + errInfo);
					}

				});

			}
		}
		else
		{
			ToastMsg.show("未加入互动");
			LoadingDisplayHelper.singleton.hide();
		}
	}
	/**
	 * Keeps the two tool buttons exclusive: the active tool is selected and disabled, the other is
	 * enabled. Example: setState(false) selects the eraser, disables it, and re-enables the pen
	 * button.
	 */
	private void setState(boolean draw)
	{
		mTipPlateViewDraw.setSelected(draw);
		mTipPlateViewDraw.setEnabled(!draw);
		mTipPlateViewErase.setSelected(!draw);
		mTipPlateViewErase.setEnabled(draw);
		mView.setState(draw);
	}

	/**
	 * Called by setContentView, so the drawer and its layouts are found before initView runs. The
	 * lock overlay's null click listener still makes it clickable, so taps on it are consumed.
	 */
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		mLockLayout = (LinearLayout) findViewById(R.id.lock_layout);
		mLockLayout.setOnClickListener(null);
		mSlidingDrawerLayout = (LinearLayout) findViewById(R.id.layout_btn);
		mSlidingDrawerLayout.setVisibility(View.INVISIBLE);
		// Drawer callbacks keep the tool bar and lock overlay in step with the drawer. Opening
		// shows both, logs the operation and resets to draw mode. Scrolling hides the tool bar.
		// Closing hides both.
		mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		mSlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				mSlidingDrawerLayout.setVisibility(View.VISIBLE);
				mLockLayout.setVisibility(View.VISIBLE);
				// 操作日志上传入库
				String remake = "";
				String	type = getResources().getString(R.string.opertype_bzb);
				InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, type, remake, InsertCourseOperLog.singleton.getOperLogNumb(mContext),3);
				setState(true);
			}

		});

		mSlidingDrawer.setOnDrawerScrollListener(new OnDrawerScrollListener()
		{
			@Override
			public void onScrollStarted()
			{
				mSlidingDrawerLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScrollEnded()
			{
				// The tool bar comes back only when the drawer ends fully open and still, both
				// after a scroll ends and after a touch ends.
				if(mSlidingDrawer.isOpened() && !mSlidingDrawer.isMoving())
				{
					mSlidingDrawerLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mSlidingDrawer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					if(mSlidingDrawer.isOpened() && !mSlidingDrawer.isMoving())
					{
						mSlidingDrawerLayout.setVisibility(View.VISIBLE);
					}
				}
				// Returning false leaves the touch to the drawer's own handling; this listener
				// only watches for the end of a gesture.
				return false;
			}
		});

		mSlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				mSlidingDrawerLayout.setVisibility(View.INVISIBLE);
				mLockLayout.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Shared by most buttons so the question panel and its button never stay open after another
	 * action.
	 */
	private void closeBtnPushQuestion()
	{
		View pushView = findViewById(R.id.layout_PushQuestion);
		pushView.setVisibility(View.GONE);
		mBtnPushQuestion.setSelected(false);
	}
	
	private String getBroadcastAddress()
	{
		String broadcastAddress = null;

		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		if(wifiManager.isWifiEnabled())
		{
			//获取wifi信息
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			int ip = wifiinfo.getIpAddress();
			//通过位运算和拼装获取int掩码转换成ip xxx.xxx.xxx.xxx
			broadcastAddress = "224." + ((ip >> 8 ) & 0xFF) + "." + ((ip >> 16 ) & 0xFF) + "." + ((ip >> 24 ) & 0xFF);
		}
		return broadcastAddress;
		
	}
	
	private String getWiFiAddress()
	{
		String wiFiAddress = null;
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		if(wifiManager.isWifiEnabled())
		{
			//获取wifi信息
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			int ip = wifiinfo.getIpAddress();
			//通过位运算和拼装获取int掩码转换成ip xxx.xxx.xxx.xxx
			wiFiAddress = (ip & 0xFF) + "." + ((ip >> 8 ) & 0xFF) + "." + ((ip >> 16 ) & 0xFF) + "." + ((ip >> 24 ) & 0xFF);
		}
		return wiFiAddress;
	}
	
	/**
	 * Returns the first IPv4 address found on any interface that is not loopback or point-to-point
	 * and whose name lacks "p2p", in enumeration order. The result is null when none match or the
	 * lookup fails. It feeds the QR code screen and the start-session call.
	 */
	private String getIPAddress()
	{
		try
		{
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{
				NetworkInterface intf = en.nextElement();
				if (!intf.isLoopback() && !intf.isPointToPoint() && !intf.getName().contains("p2p"))
				{
					Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
					while (enumIpAddr.hasMoreElements())
					{
						InetAddress inetAddress = enumIpAddr.nextElement();

						// The host address string is tested as IPv4, so IPv6 addresses on the same
						// interface are skipped.
						if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
						{
							return inetAddress.getHostAddress();
						}
					}
				}

			}
		}
		catch (SocketException ex)
		{
			Log.e("WifiPreference IpAddr", ex.toString());
		}
		return null;
	}
	/**
	 * Starts a sync with one member: snapshot the content view, upload it, then hand the URL to
	 * startSyncDraw. Each failure hides the loading view and re-enables the sync button through
	 * onSyncFailure.
	 */
	private void openSync(final String userid, final String name, final String actionColor)
	{
		// The file name is the current epoch milliseconds, e.g. 1700000000000.png under ImagePath,
		// so snapshots only collide within the same millisecond.
		final String filePath = CKApplication.ImagePath + new Date().getTime() + ".png";
		mSourceLayout.saveImageToFile(filePath, new InteractionSourceLayout.SaveImageResultListener()
		{
			@Override
			public void onSuccess()
			{
				BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(InteractionMainActivity.this)
				{
					@Override
					protected void onSuccess(WebInterfaceResult result)
					{
						LoadingDisplayHelper.singleton.hide();
						fileUrlEntity = result.ResultObject(FileUrlEntity.class);
						startSyncDraw(fileUrlEntity.url, userid, name, actionColor);
					}

					@Override
					protected void onFailure(int code, String errInfo)
					{
						LoadingDisplayHelper.singleton.hide();
						onSyncFailure();
						ToastMsg.show("图片上传失败，原因：" + errInfo);
					}
				});
			}

			@Override
			public void onFailed(String info)
			{
				LoadingDisplayHelper.singleton.hide();
				onSyncFailure();
			}
		});
	}

	/**
	 * Re-enables the sync button on the UI thread, since callers can be on callback threads.
	 * startSyncDraw also calls it after a successful send.
	 */
	private void onSyncFailure()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBtnActionSync.setEnabled(true);
			}
		});
	}

	/**
	 * Snapshot-based question sender used by the question buttons. Save the content view, upload
	 * the file, put the URL into the message, send it to all members, then open the statistics
	 * screen for the type. The "locking" extra carries the current lock state, and "radio" is "1"
	 * for single choice and "2" for multiple choice.
	 */
	private void sendQuestion(final QuestionType type)
	{
		LoadingDisplayHelper.singleton.show(mContext);
		findViewById(R.id.layout_PushQuestion).setVisibility(View.GONE);
		if(mInteractionServer != null && mInteractionServer.isInteracting())
		{
			if(mSourceLayout == null)
			{
				ToastMsg.show("没有可以发送的图片来源");
				LoadingDisplayHelper.singleton.hide();
			}
			else
			{
				final String filePath = CKApplication.ImagePath + new Date().getTime() + ".png";
				// The message id, mId, is passed to the statistics screen as "questionId", so that
				// screen follows the question that was just sent.
				final QuestionMsg msg = new QuestionMsg("全体人员", type, filePath, 0);
				final InteractionService.OnResultListener listener = new InteractionService.OnResultListener()
				{
					@Override
					public void onSuccess()
					{
						if(type == QuestionType.choice)
						{
							Intent intent = new Intent(getBaseContext(), InteractionStatisticsChoiceActivity.class);
							intent.putExtra("questionId", msg.mId);
							intent.putExtra("locking", mLocking);
							intent.putExtra("radio", "1");
							startActivity(intent);
						}
						if(type == QuestionType.multiChoice)
						{
							Intent intent = new Intent(getBaseContext(), InteractionStatisticsChoiceActivity.class);
							intent.putExtra("questionId", msg.mId);
							intent.putExtra("locking", mLocking);
							intent.putExtra("radio", "2");
							startActivity(intent);
						}
						if(type == QuestionType.shortAns)
						{
							DataDictionary.singleton.setJumpActivity("0");
							Intent intent = new Intent(getBaseContext(), InteractionStatisticsSubjectiveTopicActivity.class);
							intent.putExtra("questionId", msg.mId);
							intent.putExtra("locking", mLocking);
							startActivity(intent);
						}
						if(type == QuestionType.capture)
						{
							DataDictionary.singleton.setJumpActivity("3");
							Intent intent = new Intent(getBaseContext(), InteractionStatisticsTakingPicturesActivity.class);
							intent.putExtra("questionId", msg.mId);
							intent.putExtra("locking", mLocking);
							startActivity(intent);
						}
						LoadingDisplayHelper.singleton.hide();
					}

					@Override
					public void onFailed(String error)
					{
						LoadingDisplayHelper.singleton.hide();
						ToastMsg.show("试题发送失败, 原因:" + error);
					}
				};
				// Each failure path (save, upload, send) hides the loading view; only a successful
				// send moves on to a statistics screen.
				mSourceLayout.saveImageToFile(filePath, new InteractionSourceLayout.SaveImageResultListener()
				{
					@Override
					public void onSuccess()
					{
						BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(InteractionMainActivity.this)
						{
							@Override
							protected void onSuccess(WebInterfaceResult result)
							{
								FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
								msg.mDescribe = fileUrlEntity.url;
								mInteractionServer.sendPackage(msg, listener);
							}

							@Override
							protected void onFailure(int code, String errInfo)
							{
								LoadingDisplayHelper.singleton.hide();
								ToastMsg.show("图片上传失败，原因：" + errInfo);
							}
						});
					}

					@Override
					public void onFailed(String info)
					{
						LoadingDisplayHelper.singleton.hide();
					}
				});
			}
		}
		else
		{
			ToastMsg.show("未加入互动");
			LoadingDisplayHelper.singleton.hide();
		}
	}

	/**
	 * Like the snapshot question sender, but after upload it opens
	 * InteractionMoreQuestionsPushActivity with both the URL and local path. The message is built
	 * and sent only once that screen returns RESULT_MORE_QUESTIONS.
	 */
	private void sendMoreQuestions()
	{
		LoadingDisplayHelper.singleton.show(mContext);
		findViewById(R.id.layout_PushQuestion).setVisibility(View.GONE);
		if(mInteractionServer != null && mInteractionServer.isInteracting())
		{
			if(mSourceLayout == null)
			{
				ToastMsg.show("没有可以发送的图片来源");
				LoadingDisplayHelper.singleton.hide();
			}
			else
			{	LoadingDisplayHelper.singleton.show(mContext);
				final String filePath = CKApplication.ImagePath + new Date().getTime() + ".png";
				mSourceLayout.saveImageToFile(filePath, new InteractionSourceLayout.SaveImageResultListener()
				{
					@Override
					public void onSuccess()
					{
						BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(InteractionMainActivity.this)
						{
							@Override
							protected void onSuccess(WebInterfaceResult result)
							{
								FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
								// The loading view is not hidden on this path, so it stays up
								// while the options screen is open.
								Intent intent = new Intent();
								intent.setClass(mContext, InteractionMoreQuestionsPushActivity.class);
								intent.putExtra("urlFilePath", fileUrlEntity.url);
								intent.putExtra("filePath", filePath);
								startActivityForResult(intent, RESULT_MORE_QUESTIONS);
							}

							@Override
							protected void onFailure(int code, String errInfo)
							{
								LoadingDisplayHelper.singleton.hide();
								ToastMsg.show("图片上传失败，原因：" + errInfo);
							}
						});
					}

					@Override
					public void onFailed(String info)
					{
						LoadingDisplayHelper.singleton.hide();
					}
				});
			}
		}
		else
		{
			ToastMsg.show("未加入互动");
			LoadingDisplayHelper.singleton.hide();
		}
	}

	/**
	 * Sends the lock or unlock message to all members. mLocking changes only on success. The label
	 * is updated through mLockScreenHandler, and the toast appears only when showToast is true;
	 * session start passes false.
	 */
	private void lockScreen(final boolean lock, final boolean showToast)
	{
		mInteractionServer.sendPackage(new LockScreenMsg("全体人员", lock), new InteractionService.OnResultListener()
		{
			@Override
			public void onSuccess()
			{
				mLocking = lock;
				Message lockScreenMessage = Message.obtain(mLockScreenHandler);
				lockScreenMessage.arg1 = 1;
				mLockScreenHandler.sendMessage(lockScreenMessage);

				if(showToast)
				{
					ToastMsg.show(mLocking ? "发送锁屏完成" : "发送解锁完成");
				}
			}

			@Override
			public void onFailed(String error)
			{
				ToastMsg.show("消息发送失败, 原因:" + error);
			}
		});
	}
	
	/**
	 * Pushes the current content view to every member as a picture. Disabling the push button
	 * blocks overlapping pushes until one outcome re-enables it. If the upload fails with code 0
	 * the whole chain is retried once, driven by mAgainPush; other codes show the error.
	 */
	public void pushScreen()
	{
		if(mInteractionServer != null && mInteractionServer.isInteracting())
		{
			if(mSourceLayout == null)
			{
				ToastMsg.show("没有可以发送的图片来源");
			}
			else
			{
				LoadingDisplayHelper.singleton.show(mContext);
				// Each path that ends the chain turns the button back on: save failure, upload
				// failure, send success and send failure.
				mBtnPushScreen.setEnabled(false);
				final String filePath = CKApplication.ImagePath + new Date().getTime() + ".png";
				mSourceLayout.saveImageToFile(filePath, new InteractionSourceLayout.SaveImageResultListener()
				{
					@Override
					public void onSuccess()
					{
						if(FileDownloadHelper.fileIsExists(filePath)) {
							Log.d("fileIsExists", "文件存在，文件路径：" + filePath);
						} else {
							Log.d("fileIsExists", "文件不存在，文件路径：" + filePath);
						}
						LoadingDisplayHelper.singleton.mIsShow = false;
						BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(InteractionMainActivity.this)
						{
							@Override
							protected void onSuccess(WebInterfaceResult result)
							{
								LoadingDisplayHelper.singleton.hide();
								mAgainPush = false;
								FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
								mInteractionServer.sendPackage(new PictureMsg("全体人员", fileUrlEntity.url), new InteractionService.OnResultListener()
								{
									@Override
									public void onSuccess()
									{
										if(!mIsAutoPush) {
											// 操作日志上传入库
											String	type = getResources().getString(R.string.opertype_zjtp);
											String remake = "";
											InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, type, remake, InsertCourseOperLog.singleton.getOperLogNumb(mContext),3);
										}else{
											mIsAutoPush = false;
										}

										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												mBtnPushScreen.setEnabled(true);
												mBtnLockScreen.setText(mLocking ? "全体解锁" : "全体锁屏");
											}
										});
									}

									@Override
									public void onFailed(String error)
									{
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												mBtnPushScreen.setEnabled(true);
											}
										});
										ToastMsg.show("消息发送失败, 原因:" + error);
									}
								});
							}

							@Override
							protected void onFailure(int code, String errInfo)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										LoadingDisplayHelper.singleton.hide();
										mBtnPushScreen.setEnabled(true);
									}
								});
								// Trace: first code-0 failure sets mAgainPush to true and calls
								// pushScreen again; if that retry also fails with code 0, the flag
								// is cleared and no further retry runs; a successful upload clears
								// it as well.
								if(code==0){
									if(!mAgainPush) {
										mAgainPush = true;
										pushScreen();
									}else{
										mAgainPush = false;
									}

								}else {
									ToastMsg.show("图片上传失败，原因：" + errInfo);
								}
							}
						});
					}

					@Override
					public void onFailed(String info)
					{
						LoadingDisplayHelper.singleton.hide();
						mBtnPushScreen.setEnabled(true);
					}
				});
			}
		}
		else
		{
			ToastMsg.show("未加入互动");
		}
	}

	// 停止互动并通知服务器
	private void threadStopInteraction(final String endTime)
	{
		// Ends the session only if one is running. It stops the local server, resets the top
		// buttons, and appends "&course&" plus endTime to the course record, making the fifth
		// field. Then it reports the end to the server. On success the stored course id becomes
		// "0", the number becomes "1", and both record files are deleted. On failure the record
		// keeps its end time, so the next start can close that course.
		if(mInteractionServer.isInteracting())
		{
			LoadingDisplayHelper.singleton.show(mContext);
			mInteractionServer.endInteraction();
			mOpenBtn.setVisibility(View.VISIBLE);
			mCloseBtn.setVisibility(View.GONE);
			mGroupBtn.setVisibility(View.GONE);
			mQrCodeBtn.setVisibility(View.GONE);

			// If the record file held "id&course&start&course&group&course&user", the appended end
			// time makes five fields; onServerStart treats five fields as a closed course that
			// only needs reporting.
			String str = FileUtil.ReadTxtFile(CKApplication.HdktFilePath);
			FileUtil.saveFile(str + "&course&" + endTime);
			
			// 关闭互动获取通知
			TeacherInteractInterface.endInteraction(DataSharedPreferencesPublicUtil.getHdcourseid(mContext), endTime, new WebInterfaceGetResult(this)
			{
				@Override
				protected void onSuccess(WebInterfaceResult result)
				{
					LoadingDisplayHelper.singleton.hide();
					DataSharedPreferencesPublicUtil.saveHdcourseid(mContext, "0");
					DataSharedPreferencesPublicUtil.saveNumb(mContext, "1");

					FileUtil.deleteFile(ckxt.tomorrow.publiclibrary.common.CKApplication.HdktFilePath);
					FileUtil.deleteFile(ckxt.tomorrow.publiclibrary.common.CKApplication.HdktTimeFilePath);
				}

				@Override
				protected void onFailure(int code, String errInfo)
				{
					LoadingDisplayHelper.singleton.hide();
					ToastMsg.show("互动关闭通知服务器失败");
				}
			});
		}
	}

	/**
	 * Starts the local server for the group, then decides from the course record whether to start
	 * a new course, resume the last one, or first close it on the server. Success then posts the
	 * watchdog with no delay. Each branch that closes an old course removes the watchdog again,
	 * and stopInteractionUtil's success starts a fresh course.
	 */
	public void onServerStart(final String groupId)
	{
		if (mInteractionServer== null)
		{
			ToastMsg.show("互动服务未连接");
		}
		else
		{
			LoadingDisplayHelper.singleton.show(mContext);
			mInteractionServer.startInteraction(groupId, new InteractionService.OnResultListener()
			{
				@Override
				public void onSuccess()
				{
					// An empty record means no unfinished course, so a new one is started with
					// course id "0".
					String str = FileUtil.ReadTxtFile(CKApplication.HdktFilePath).replaceAll("\n", "");
					LogUtil.d("hdcourseDetails", "=" + str);
					if (str == null || str.length() == 0)
					{
						startInteractionUtil(groupId, "0");
					}
					else
					{
						// Record fields are: 0 course id, 1 start time in server-time
						// milliseconds, 2 group id, 3 user id, and 4 end time once
						// threadStopInteraction has run. Example:
						// "88&course&1700000000000&course&g1&course&u1" has four fields, so it
						// counts as unfinished.
						String[] hdcourseDetails = str.split("&course&");
						// Any count other than five counts as unfinished. A five-field record is
						// closed on the server using its own recorded end time, field 4.
						if (hdcourseDetails.length != 5)
						{
							// The time file holds the last watchdog time, blank right after a
							// start. When blank, the age is measured from the start time in the
							// record; otherwise from that saved time.
							String time = FileUtil.ReadTxtFile(CKApplication.HdktTimeFilePath).replaceAll("\n", "");
							if (time.length() == 0)
							{
								// A course is resumed only for the same group and user within 30
								// minutes (1,800,000 ms). Resuming reuses the stored course id and
								// restores the session buttons and member lock without a new web
								// start call.
								if (hdcourseDetails[2].equals(groupId) && hdcourseDetails[3].equals(DataDictionary.singleton.getAccount().userid))
								{
									// 结束时间-开始时间是否小于30分钟
									long timeDifferenceStart = Long.parseLong(hdcourseDetails[1]);

									long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
									long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8") + timeDifference;

									if (localTimeFinish - timeDifferenceStart < (1000 * 30 * 60))
									{
										DataSharedPreferencesPublicUtil.saveHdcourseid(mContext, hdcourseDetails[0]);
										LoadingDisplayHelper.singleton.hide();
										mOpenBtn.setVisibility(View.GONE);
										mCloseBtn.setVisibility(View.VISIBLE);
										mGroupBtn.setVisibility(View.VISIBLE);
										mQrCodeBtn.setVisibility(View.VISIBLE);
										lockScreen(true, false);
									}
									else
									{
										// 未关闭上次互动服务器
										stopInteractionUtil(hdcourseDetails[0], null);
										mHandler.removeCallbacks(mRunnable);
									}
								}
								else
								{
									// 未关闭上次互动服务器
									stopInteractionUtil(hdcourseDetails[0], null);
									mHandler.removeCallbacks(mRunnable);
								}
							}
							else
							{
								if (hdcourseDetails[2].equals(groupId) && hdcourseDetails[3].equals(DataDictionary.singleton.getAccount().userid))
								{
									long timeStart = 0;
									try
									{
										// The saved time is parsed as "yyyy-MM-dd HH:mm:ss". If
										// parsing fails, timeStart stays 0, the age exceeds 30
										// minutes, and the old course is closed using that time
										// text.
										timeStart = DateUtil.stringToLong(time, "yyyy-MM-dd HH:mm:ss");
									}
									catch (ParseException e)
									{
										e.printStackTrace();
									}
									long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
									long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8") + timeDifference;

									if (localTimeFinish - timeStart < (1000 * 30 * 60))
									{
										DataSharedPreferencesPublicUtil.saveHdcourseid(mContext, hdcourseDetails[0]);
										LoadingDisplayHelper.singleton.hide();
										mOpenBtn.setVisibility(View.GONE);
										mCloseBtn.setVisibility(View.VISIBLE);
										mGroupBtn.setVisibility(View.VISIBLE);
										mQrCodeBtn.setVisibility(View.VISIBLE);
										lockScreen(true, false);
									}
									else
									{
										// 未关闭上次互动服务器  关闭服务器
										stopInteractionUtil(hdcourseDetails[0], time);
										mHandler.removeCallbacks(mRunnable);
									}
								}
								else
								{
									// 未关闭上次互动服务器  关闭服务器
									stopInteractionUtil(hdcourseDetails[0], time);
									mHandler.removeCallbacks(mRunnable);
								}
							}
						}
						else
						{
							// 未关闭上次互动服务器 关闭服务器
							stopInteractionUtil(hdcourseDetails[0], hdcourseDetails[4]);
							mHandler.removeCallbacks(mRunnable);
						}
					}

					// 循环
					mHandler.postDelayed(mRunnable, 0 * 1000);
				}

				@Override
				public void onFailed(String error)
				{
					LoadingDisplayHelper.singleton.hide();
				}
			});
		}
	}
	
	/**
	 * Returns the top component of the front task as a string, e.g.
	 * "ComponentInfo{pkg/pkg.Activity}". The watchdog searches it for its package name.
	 */
	String getTopActivity(Activity context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		// getRunningTasks(1) asks for only the front task; index 0 is read without checking
		// whether the list is empty.
		List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null)
		{
			return (runningTaskInfos.get(0).topActivity).toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * 屏幕状态(是否亮屏)
	 * @param c
	 * @return　true 屏幕亮　　false 屏幕灭
	 */
	public static final boolean isScreenOn(Context c) {
		// Reports whether the screen is on; the watchdog uses it to pick a partial or full wake
		// lock and to count screen-off ticks.
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn(); // 如果为true，则表示屏幕正亮，否则为false，则表示屏幕锁定
		return isScreenOn;
	}

	/**
	 * Closes an earlier course on the server. endTimeBefore is used when given; otherwise the
	 * current server-adjusted time is sent. On success the stored id and record files are cleared
	 * and a new course starts for the field groupId, so a failed close leaves the session without
	 * a server course.
	 */
	private void stopInteractionUtil(final String hdcourseid, String endTimeBefore)
	{
		long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
		long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8");
		String endTime = DateUtil.millisecond2HMS(localTimeFinish + timeDifference);
		if (endTimeBefore != null)
		{
			endTime = endTimeBefore;
		}

		TeacherInteractInterface.endInteraction(hdcourseid, endTime, new WebInterfaceGetResult(mContext)
		{
			@Override
			protected void onSuccess(WebInterfaceResult result)
			{
				Log.d("endInteraction", "end interaction success");
				DataSharedPreferencesPublicUtil.saveHdcourseid(mContext, "0");
				DataSharedPreferencesPublicUtil.saveNumb(mContext, "1");
				FileUtil.deleteFile(CKApplication.HdktFilePath);
				FileUtil.deleteFile(CKApplication.HdktTimeFilePath);
				startInteractionUtil(groupId, "0");
			}

			@Override
			protected void onFailure(int code, String errInfo)
			{
				Log.d("endInteraction", "end interaction failure");
			}
		});
	}

	// 开启互动
	private void startInteractionUtil(final String groupId, final String courseid)
	{
		// Registers a new course with the server, passing this device's IPv4 address. The session
		// buttons appear and members are locked as soon as the call returns, whether or not it
		// carried a controller entity.
		TeacherInteractInterface.startInteraction(groupId, getIPAddress(), courseid, new WebInterfaceGetResult(this)
		{
			@Override
			protected void onSuccess(WebInterfaceResult result)
			{
				TeacherControllerEntity controller = result.ResultObject(TeacherControllerEntity.class);
				LoadingDisplayHelper.singleton.hide();

				mOpenBtn.setVisibility(View.GONE);
				mCloseBtn.setVisibility(View.VISIBLE);
				mGroupBtn.setVisibility(View.VISIBLE);
				mQrCodeBtn.setVisibility(View.VISIBLE);
				lockScreen(true, false);
				// With a controller, the new course id is stored and a four-field record
				// "id&course&startMillis&course&group&course&user" is written. Example: id 88
				// gives "88&course&1700000000000&course&g1&course&u1".
				if(controller != null)
				{
					mSumChonglian = 1;
					DataSharedPreferencesPublicUtil.saveHdcourseid(mContext, controller.hdcourseid);
					long timeDifference = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
					long localTimeFinish = DateUtil.getLocalTimeMillis("GMT+8");

					String hdcourseDetailsBefore = String.valueOf(localTimeFinish + timeDifference);
					String userid = DataDictionary.singleton.getAccount().userid;
					String hdcourseDetails = controller.hdcourseid + "&course&" + hdcourseDetailsBefore + "&course&" + groupId + "&course&" + userid;
					FileUtil.saveFile(hdcourseDetails);
					// Blanking the time file makes the next onServerStart measure the course's age
					// from the record's start time until the watchdog saves a newer time.
					FileUtil.saveTimeFile("");
				}
				else
				{
					// Retry trace when the controller is null: count 1 calls againStart and
					// becomes 2; count 2 calls it again and becomes 3; at 3 the count resets to 1
					// and no further call is made. That gives at most three start calls per chain.
					if (mSumChonglian < 3)
					{
						againStart();
						mSumChonglian = mSumChonglian + 1;
					}
					else
					{
						mSumChonglian = 1;
					}
				}
			}

			@Override
			protected void onFailure(int code, String errInfo)
			{
				LoadingDisplayHelper.singleton.hide();
				ToastMsg.show("互动通知失败，原因：" + errInfo);
				// If the server cannot be told about the start, the local session is ended too, so
				// no local session runs without a course.
				mInteractionServer.endInteraction();
			}
		});
	}
	private void againStart()
	{
		if (mSumChonglian < 3)
		{
			startInteractionUtil(groupId, "0");
		}
	}

	/**
	 * Group chosen in the start screen. It is kept in a field because stopInteractionUtil and
	 * againStart start the next course with it after their async callbacks.
	 */
	String groupId;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the current content view first, so a whiteboard or web view can
		// handle its own requests, whatever the code.
		if(mSourceLayout != null)
		{
			mSourceLayout.onActivityResult(requestCode, resultCode, data);
		}
		
		switch(requestCode)
		{
			case RESULT_WELCOME:
			{
				// RESULT_OK from the welcome screen goes straight to the start-session flow, with
				// the same permission check as the open button.
				if(resultCode == RESULT_OK)
				{
					mOnOpenClick.onClick(null);
				}
				if(mSourceLayout instanceof Whiteboard)
				{
					((Whiteboard)mSourceLayout).showPage(1);
				}
				break;
			}
			case RESULT_START_INTERACTION:
				if(resultCode == RESULT_OK)
				{
					// groupId must be stored before onServerStart, because the async
					// close-and-restart path reads the field.
					Bundle b = data.getExtras();
					groupId = b.getString("groupId");
					String groupName = b.getString("groupName");
					onServerStart(groupId);
					mGroupBtn.setText(groupName);
				}
				break;
			case RESULT_MENU_INPUT:
				if(resultCode == Activity.RESULT_OK)
				{
					Bundle bundle = data.getExtras();
					String url = bundle.getString("url");
					String type = bundle.getString("type");
					// "动态PPT" selects the slide view; any other type, including a missing one,
					// opens the web view. Closing either view rebuilds the whiteboard and shows
					// page 1 after its first layout, and the listener then removes itself so it
					// runs once.
					if(type != null && type.equals("动态PPT"))
					{
						showSourceLayout(ShowPptView.class);
						if(mSourceLayout instanceof ShowPptView)
						{
							((ShowPptView)mSourceLayout).loadUrl(url);
							((ShowPptView)mSourceLayout).setOnCloseListener(new ShowPptView.CloseListener()
							{
								@Override
								public void onClose()
								{
									showSourceLayout(Whiteboard.class);
									if(mSourceLayout instanceof Whiteboard)
									{
										mSourceLayout.addOnLayoutChangeListener(new OnLayoutChangeListener()
										{
											@Override
											public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
											{
												((Whiteboard)mSourceLayout).showPage(1);
												mSourceLayout.removeOnLayoutChangeListener(this);
											}
										});
									}
								}
							});
							// Sets the slide view's push control from the current online count,
							// the same rule the member broadcast uses: above 0 shows it.
							int total = mInteractionServer.getOnlineMemberTotal();
							if (mSourceLayout instanceof ShowPptView)
							{
								if (total > 0)
								{
									((ShowPptView) mSourceLayout).isShowPush(true);
								}
								else
								{
									((ShowPptView) mSourceLayout).isShowPush(false);
								}
							}
						}
					}
					else
					{
						showSourceLayout(ShowHtmlView.class);

						if(mSourceLayout instanceof ShowHtmlView)
						{
							((ShowHtmlView)mSourceLayout).loadUrl(url);
							((ShowHtmlView)mSourceLayout).setOnCloseListener(new ShowHtmlView.CloseListener()
							{
								@Override
								public void onClose()
								{
									showSourceLayout(Whiteboard.class);
									if(mSourceLayout instanceof Whiteboard)
									{
										mSourceLayout.addOnLayoutChangeListener(new OnLayoutChangeListener()
										{
											@Override
											public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
											{
												((Whiteboard)mSourceLayout).showPage(1);
												mSourceLayout.removeOnLayoutChangeListener(this);
											}
										});
									}
								}
							});
						}
					}
				}
				break;
			case RESULT_SYNC_CONFIG:
				if(resultCode == Activity.RESULT_OK && data != null)
				{
					// A finished sync screen restarts the sync with the same member and image
					// after a one-second delay, which calls startSyncDraw again and opens a new
					// sync screen.
					LoadingJumpHelper.instance.show(this);
					final String id = data.getExtras().getString("id");
					final String name = data.getExtras().getString("name");
					final String path = data.getExtras().getString("path");
					final String actionColor = data.getExtras().getString("actionColor");
					//延时1秒
					new Handler().postDelayed(new Runnable(){
						public void run() {
							startSyncDraw(path, id, name, actionColor);
						}
					}, 1000);
				}
				break;
			case REQUEST_MEMBER_CONFIG:
				if(resultCode == Activity.RESULT_OK && data != null)
				{
					final String id = data.getExtras().getString("id");
					final String name = data.getExtras().getString("name");
					final String actionColor = data.getExtras().getString("actionColor");
					final String comment = data.getExtras().getString("comment");
					// When the member's comment differs from the stored one, it is appended to the
					// stored text, not put in its place.
					String mComment = DataSharedPreferencesPublicUtil.getHdComment(mContext);
					if (!mComment.equals(comment))
					{
						mComment = mComment + comment;
						DataSharedPreferencesPublicUtil.savaHDComment(mContext, mComment);
					}
					// After a one-second delay, openSync snapshots and uploads the content view
					// for the chosen member.
					LoadingDisplayHelper.singleton.show(mContext);
					//延时1秒
					new Handler().postDelayed(new Runnable(){
						public void run() {
							openSync(id, name, actionColor);
						}
					}, 1000);

				}
				break;
			case RESULT_MORE_QUESTIONS:
				if(resultCode == Activity.RESULT_OK && data != null)
				{
					final int mode = data.getExtras().getInt("mModeResult");
					final int questionType = data.getExtras().getInt("mQuestionType");
					final int size = data.getExtras().getInt("mSizeResult");
					final int time = data.getExtras().getInt("mTimeResult");
					String filePath = data.getExtras().getString("mFilePath");
					String urlFilePath = data.getExtras().getString("mUrlFilePath");

					// Fields are joined with "&HDKT&". Example: path /p.png, mode 1, type 2, size
					// 4, time 60 and URL u give "/p.png&HDKT&1&HDKT&2&HDKT&4&HDKT&60&HDKT&u".
					String dataSet = filePath + "&HDKT&" + mode+"&HDKT&" + questionType+"&HDKT&" + size+"&HDKT&" + time+"&HDKT&" + urlFilePath;

					// All three messages are built, but the switch below sends only one. Types 0
					// to 2 send the multi-question message with the full field string, types 3 and
					// 4 send a short-answer message with the URL, and type 5 sends a capture
					// message with the URL.
					final QuestionMsg msg012 = new QuestionMsg("全体人员", QuestionType.moreQuestion, filePath, 0);
					final QuestionMsg msg34 = new QuestionMsg("全体人员", QuestionType.shortAns, filePath, 0);
					final QuestionMsg msg5 = new QuestionMsg("全体人员", QuestionType.capture, filePath, 0);
					final InteractionService.OnResultListener listener = new InteractionService.OnResultListener()
					{
						@Override
						public void onSuccess()
						{
							// The success screen matches the sent message. Types 3 and 4 set jump
							// marker "1" or "2", and type 5 sets "4". Any other type opens
							// nothing, and the default branch of the send switch sends nothing.
							switch(questionType) {
								case 0:
								case 1:
								case 2:
									Intent intent = new Intent(getBaseContext(), InteractionStatisticsChoiceMoreQuestionsActivity.class);
									intent.putExtra("questionId", msg012.mId);
									intent.putExtra("questionMode", mode);
									intent.putExtra("questionSize", size);
									intent.putExtra("questionTime", time);
									intent.putExtra("questionType", questionType);
									intent.putExtra("locking", mLocking);
									startActivity(intent);
									break;
								case 3:
								case 4:
									if(questionType == 3) {
										DataDictionary.singleton.setJumpActivity("1");
									} else {
										DataDictionary.singleton.setJumpActivity("2");
									}
									Intent intent34 = new Intent(getBaseContext(), InteractionStatisticsSubjectiveTopicActivity.class);
									intent34.putExtra("questionId", msg34.mId);
									intent34.putExtra("questionMode", mode);
									intent34.putExtra("questionTime", time);
									intent34.putExtra("locking", mLocking);
									startActivity(intent34);
									break;
								case 5:
									DataDictionary.singleton.setJumpActivity("4");
									Intent intent5 = new Intent(getBaseContext(), InteractionStatisticsTakingPicturesActivity.class);
									intent5.putExtra("questionId", msg5.mId);
									intent5.putExtra("questionMode", mode);
									intent5.putExtra("questionTime", time);
									intent5.putExtra("locking", mLocking);
									startActivity(intent5);
									break;
								default:
									break;
							}

							LoadingDisplayHelper.singleton.hide();
						}

						@Override
						public void onFailed(String error)
						{
							LoadingDisplayHelper.singleton.hide();
							ToastMsg.show("消息发送失败, 原因:" + error);
						}

					};
					switch(questionType)
					{
						case 0:
						case 1:
						case 2:
							msg012.mDescribe = dataSet;
							mInteractionServer.sendPackage(msg012, listener);
							break;
						case 3:
						case 4:
							msg34.mDescribe = urlFilePath;
							mInteractionServer.sendPackage(msg34, listener);
							break;
						case 5:
							msg5.mDescribe = urlFilePath;
							mInteractionServer.sendPackage(msg5, listener);
							break;
						default:
							break;
					}
				}
				break;
		}
		
		// 设置对话框与输入菜单返回后按返回的操作类型处理
		if((requestCode == SET_DIALOG_CODE || requestCode == RESULT_MENU_INPUT) && resultCode == RESULT_OK)
		{
			// A null result data counts as type 0, which clears the cache and resets the
			// whiteboard; a missing "type" extra reads as 2 and does nothing. Type 1 opens the
			// password dialog, and type 3 opens the login screen and finishes this one.
			switch(data == null ? 0 : data.getIntExtra("type", 2))
			{
			case 0:
				ClearCacheHelper.clearCache(mContext);
				if(mSourceLayout instanceof Whiteboard)
				{
					((Whiteboard)mSourceLayout).reset();
				}
				break;
			case 1:
			{
				Intent intent = new Intent();
				intent.setClass(mContext, InteractionMainChangePasswordDialogActivity.class);
				startActivity(intent);
				break;
			}
			case 3:
			{
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the image at path to learn its size. A null bitmap stops with a toast. Otherwise an
	 * action-control message is filled and sent to all members, and on success the sync screen
	 * opens for RESULT_SYNC_CONFIG with the message attached.
	 */
	private void startSyncDraw(final String path, final String id, final String name, final String actionColor)
	{
		ImageAsyncHelper helper = new ImageAsyncHelper(this);
		helper.getBitmap(path, new ImageAsyncHelper.OnResultListener()
		{
			@Override
			public void onResult(Bitmap bitmap)
			{
				if(bitmap == null)
				{
					ToastMsg.show("图片不存在，请稍后重试");
				}
				else
				{
					// mState is set to 1 and the drawing area is the image size in pixels. The
					// member and their colour are those chosen in the member dialog.
					final ActionControlMsg msg = new ActionControlMsg("全体人员");
					msg.mState = 1;
					msg.mBackground = path;
					msg.mAreaWidth = bitmap.getWidth();
					msg.mAreaHeight = bitmap.getHeight();
					msg.mControllerId = id;
					// The address comes from getBroadcastAddress and is null when Wi-Fi is off.
					msg.mIP = getBroadcastAddress();
					msg.mName = name;
					msg.mPort = 18000;
					msg.mActionColor = actionColor;
					mInteractionServer.sendPackage(msg, new InteractionService.OnResultListener()
					{
						@Override
						public void onSuccess()
						{
							Intent intent = new Intent(mContext, InteractionSyncActivity.class);
							intent.putExtra("msg", msg);
							intent.putExtra("activityid","0");
							// Marks sync as open in shared preferences before the sync screen
							// starts.
							DataSharedPreferencesPublicUtil.saveSync(mContext,"1");
							startActivityForResult(intent, RESULT_SYNC_CONFIG);
							// onSyncFailure only re-enables the sync button, so it also runs after
							// a successful send.
							onSyncFailure();
						}

						@Override
						public void onFailed(String error)
						{
							ToastMsg.show(error);
							onSyncFailure();
						}
					});
				}
			}
		});
	}

	/** 返回键：未开启互动时弹出退出确认，否则提示不可退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// mInteractionServer is read without a null check, so a back press before the service
		// binds reaches a null reference.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!mInteractionServer.isInteracting())
			{
				finishDialog();
			}
			else
			{
				ToastMsg.show("互动开启状态不可退出");
			}
		}
		// Always returns false and never calls super, so every key press, back included, is
		// reported as not handled.
		return false;
	}

	// 结束当前activity
	private void finishDialog()
	{
		// Only the positive button finishes the activity; cancelling leaves the screen as it was.
		new AlertDialog.Builder(this).setMessage("确认退出应用吗？").setTitle("温馨提示").setPositiveButton("确认",
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Android6获取存储读写权限
	 */
	public static boolean lacksExternalRW(Activity activity) {

		// Runtime permission checks exist only from API 23 (M). Older versions return false at
		// once. When write access is missing, read and write are both requested with request code
		// 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1);//自定义的code
			return true;
		}

		return false;
	}
}
