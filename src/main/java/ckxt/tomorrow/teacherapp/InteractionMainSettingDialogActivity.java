/*
 * Settings dialog for the teacher interaction screen. It shows the app version and the storage
 * used under CKApplication.StoragePath, and offers three actions: clear cache, change password and
 * log out. Each choice goes back to the starting activity as a RESULT_OK whose "type" extra is 0
 * for a confirmed cache clear, 1 for change password and 3 after logout. InteractionServerService
 * is bound in onCreate so that logout can check whether an interaction is running, and it is
 * unbound in onDestroy.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ClearCacheHelper;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DataSharedPreferencesPublicUtil;
import ckxt.tomorrow.publiclibrary.common.DateUtil;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.common.hdtm.HDTeacherAccountManager;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.webInterface.TeacherInteractInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.common.DataSharedPreferencesUtil;

public class InteractionMainSettingDialogActivity extends Activity implements View.OnClickListener {
	private TextView mClearCache;
	private TextView mMemorySize;
	/**
	 * Set only by the bind callback, so it stays null until the service has connected.
	 */
	private InteractionServerService mInteractionServer;
	private ServiceConnection mServiceConnection;
	private RelativeLayout mClearCacheLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interaction_main_set_dialog);
		initView();
		// Runs after initView because it writes to the views that initView looks up.
		getMemorySize();
		//bind service
		mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
			@Override
			public void onResult(InteractionService service) {
				mInteractionServer = (InteractionServerService)service;
			}			
		});
		
		getVersionName();
	}
	
    private void getVersionName() {
		// Stays empty if the package lookup fails, so the label then shows only its prefix.
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		TextView versionNameTv = (TextView) findViewById(R.id.version_name_tv);
		versionNameTv.setText("版本：" + version);
	}

	private void getMemorySize(){
    	String memorysize = ClearCacheHelper.getAutoFileOrFilesSize(CKApplication.StoragePath);
    	// When the size string is exactly ".00MB", the size text is hidden and the clear-cache row
    	// is disabled and greyed out.
    	if(memorysize.equals(".00MB")){
    		mMemorySize.setVisibility(View.GONE);
    		mClearCacheLinearLayout.setEnabled(false);
    		mClearCacheLinearLayout.setBackgroundResource(R.drawable.interaction_set_button_item_bg_s);
    		mClearCache.setTextColor(0xffaaaaaa);
    	}
    	// Adds a leading zero when the number has none, e.g. ".52MB" becomes "0.52MB".
    	if(memorysize.substring(0, 1).equals(".")){
    		memorysize = "0"+memorysize;
    	}
    	mMemorySize.setText("共" + memorysize);
    }
	
	private void initView() {
		mClearCacheLinearLayout = (RelativeLayout) findViewById(R.id.clearcache_linearlayout);
		mClearCacheLinearLayout.setOnClickListener(this);
		LinearLayout mChangePasswordLinearLayout = (LinearLayout) findViewById(R.id.changepassword_linearlayout);		
		mChangePasswordLinearLayout.setOnClickListener(this);
		LinearLayout mCancellationLinearLayout = (LinearLayout) findViewById(R.id.cancellation_linearlayout);
		mCancellationLinearLayout.setOnClickListener(this);
		mMemorySize = (TextView) findViewById(R.id.memorysize_tv);
		mClearCache = (TextView) findViewById(R.id.clearcache_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearcache_linearlayout :
			showEmptyCacheDialog();
			break;
		case R.id.changepassword_linearlayout :
			// sendIntent already sets the result and finishes; the caller acts on type 1.
			sendIntent(1);
			finish();
			break;
		case R.id.cancellation_linearlayout :
			cancellationDialog();
			break;
		}
	}
	
	private void showEmptyCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("该功能将清除本应用所有保存数据，包含当前主页面显示的图片，请谨慎选择。");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming only reports type 0 back to the caller; this dialog deletes
						// nothing itself.
						sendIntent(0);
					}
				});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnDismissListener(null);
	}

	/**
	 * Packs the chosen action into the "type" extra, returns it with RESULT_OK and closes the
	 * dialog.
	 */
	private void sendIntent(int type){
		Intent mIntent = new Intent();
		mIntent.putExtra("type", type);
		setResult(Activity.RESULT_OK,mIntent);
		finish();
	}
	
	private void cancellationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确认注销账户吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout is refused while an interaction is in progress, and the user is
						// asked to leave it first.
						if(mInteractionServer.isInteracting()){
							ToastMsg.show("请先退出互动");
						}else{
							//结束互动
							long mActlTime = Long.parseLong(DataDictionary.singleton.getAccount().timedifference);
							long mSysTime = DateUtil.getLocalTimeMillis("GMT+8") ;
							String actlTime = DateUtil.millisecond2HMS(mSysTime + mActlTime);
							TeacherInteractInterface.endInteraction(DataSharedPreferencesUtil.getHdcourseid(InteractionMainSettingDialogActivity.this),actlTime,new WebInterfaceGetResult(InteractionMainSettingDialogActivity.this){
								
								@Override
								protected void onSuccess(WebInterfaceResult result) {
									Log.d("endInteraction", "end interaction success");
									// On success the stored course id is reset to "0" and the
									// "Numb" value to "1".
									DataSharedPreferencesPublicUtil.saveHdcourseid(InteractionMainSettingDialogActivity.this,"0");
									DataSharedPreferencesPublicUtil.saveNumb(InteractionMainSettingDialogActivity.this,"1");									
								}
								
								@Override
								protected void onFailure(int code, String errInfo) {
									Log.d("endInteraction", "end interaction failure");									
								}
							});
							// These steps run right after the request is issued, not from its
							// callbacks, so the local account is cleared whether or not the server
							// call succeeds.
							HDTeacherAccountManager.singleton.cancelAccount();
							DataSharedPreferencesUtil.saveLoginIdData(InteractionMainSettingDialogActivity.this, null);
							DataDictionary.singleton.setAccount(null);
							HDTeacherAccountManager.singleton.setAccount(null);
							sendIntent(3);
							finish();
						}
					}
				});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnDismissListener(null);
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when bindService returned a connection.
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
		}
		super.onDestroy();
	}
}
