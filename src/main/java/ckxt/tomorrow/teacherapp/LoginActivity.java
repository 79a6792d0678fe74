/*
 * Signs a teacher in and sends them on. onCreate wires the name, password and login button, and
 * fills the name field's drop-down from the saved pipe-separated login ids. loginClick checks both
 * fields, shows the loading state and calls AccountInterface.login. Its callbacks do not touch the
 * views directly; they post LOGIN, LOGIN_FAILED or NEED_COMPLETE_INFO to MyHandler. The handler
 * opens InteractionMainActivity or TeacherInfoCompleteActivity, or shows the error, and then
 * clears the loading state.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.LoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.webInterface.AccountInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.common.DataSharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class LoginActivity  extends Activity implements TextView.OnEditorActionListener {
	
	/**
	 * Message codes read by MyHandler.handleMessage; they only need to be distinct from each
	 * other.
	 */
	static final int LOGIN = 256;
	static final int LOGIN_FAILED = 257;
	static final int NEED_COMPLETE_INFO = 273;
	
	AutoCompleteTextView editName;
	EditText editPassword;
	Button btnLogin;

    ArrayList<String> mLoginIdList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
		getWindow().setBackgroundDrawable(null);

		editName = (AutoCompleteTextView)findViewById(R.id.edit_name);
		editPassword = (EditText)findViewById(R.id.edit_password);
		editPassword.setOnEditorActionListener(this);
		btnLogin = (Button)findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(onLoginClick);

        // String.split drops trailing empty pieces, so a saved "c|b|a|" becomes [c, b, a], newest
        // first.
        mLoginIdList = new ArrayList<String>(Arrays.asList(DataSharedPreferencesUtil.getLoginIdData(this).split("\\|")));
        if (mLoginIdList.size() > 1) {
            editName.setText(mLoginIdList.get(0));
            editName.setSelection(editName.getText().length());// 将光标移至字符串末尾
        }
        // The drop-down offers the same ids in the same newest-first order.
        ArrayAdapter<String> av = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                mLoginIdList.toArray(new String[0]));
        editName.setAdapter(av);
        getVersionName();
    }

	/**
	 * If the package lookup throws, the exception is only logged and the label shows the prefix
	 * with an empty version.
	 */
	private void getVersionName() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			Log.e("VersionInfo","Exception", e);
		}
		TextView versionNameTv = (TextView)findViewById(R.id.version_name_tv);
		versionNameTv.setText("教师端版本："+versionName);
	}

    private void saveCurrentLoginId() {
        // Only an id not yet in the list changes storage; a known id keeps its position and
        // nothing is rewritten.
        if (!mLoginIdList.contains(editName.getText().toString())) {// 当前登录id不存在列表中
            mLoginIdList.add(0, editName.getText().toString());
            // After inserting at the front, the list is cut back to 5 by dropping the last entry.
            if (mLoginIdList.size() > 5) mLoginIdList.remove(mLoginIdList.size() - 1);// 存储的登录id越来越多，只存储最后5个登录id
            String loginIds = "";
            // Ids are saved in list order, newest first, so [c, b, a] is saved as "c|b|a|".
            for (int i = 0; i < mLoginIdList.size(); i++) {
                loginIds = loginIds + mLoginIdList.get(i) + "|";
            }
            DataSharedPreferencesUtil.saveLoginIdData(this, loginIds);
        }
    }
	
    View.OnClickListener onLoginClick = new View.OnClickListener() {
		public void onClick(View v) {
			loginClick();
		}		
    };
	
	private void loginClick() {
		String name = editName.getText().toString();
	    String pw = editPassword.getText().toString();
	    // The account is checked first, so with both fields empty only the account prompt appears.
	    if(0 >= name.length())
	    {
	        ToastMsg.show("请输入登录账号（身份证号或手机号）");
	    }
	    else if(0 >= pw.length())
	    {
	    	ToastMsg.show("请输入登录密码");
	    }
	    else
	    {
	    	// Disables the inputs and button until a handler message clears the state, so a second
	    	// tap cannot start another request.
	    	setLoadingStatus(true);
	    	AccountInterface.login(name, pw, new WebInterfaceGetResult(LoginActivity.this) {
				
				@Override
				protected void onSuccess(WebInterfaceResult result) {
					AccountEntity entity = result.ResultObject(AccountEntity.class);
					Message msg;
					//只允许教师登录，其他用户登录的时候，已经提示，不能登录
					if (entity.usertype != AccountEntity.UserType.Teacher)
					{
						msg = new Message();
						msg.what = LOGIN_FAILED;
						msg.obj = "只有教师可以登录教师客户端";
						mHandler.sendMessage(msg);
					}
					else
					{
						// firstlogin arrives as a string: "1" sends the teacher to complete their
						// profile, and any other number continues to the main screen.
						if (Integer.parseInt(entity.firstlogin)==1) {
							msg = new Message();
							msg.what = NEED_COMPLETE_INFO;
							mHandler.sendMessage(msg);
						}
						else
						{
							// The id is saved only on this path, so rejected and first-login
							// accounts never enter the recent list.
							saveCurrentLoginId();

							msg = new Message();
							msg.what = LOGIN;
							mHandler.sendMessage(msg);
						}
					}
				}
				
				@Override
				protected void onFailure(int code, String errInfo) {
					Message msg = new Message();
					msg.what = LOGIN_FAILED;
					msg.obj = errInfo;
					mHandler.sendMessage(msg);
				}
			});
	    }
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage and its view
	 * changes run on the main thread.
	 */
	private Handler mHandler = new MyHandler(this);
	static class MyHandler extends Handler
	{
		/**
		 * A weak reference lets a closed activity be collected while messages are pending;
		 * handleMessage then ignores them.
		 */
		WeakReference<LoginActivity> mActivity;
		public MyHandler(LoginActivity activity)
		{
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
            LoginActivity activity = mActivity.get();
            if (activity != null){
                switch (msg.what) {
                    case LOGIN:
                    {
                        Intent intent = new Intent();
                        intent.setClass(activity,
                                InteractionMainActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                        // Clearing the loading state after finish hides the shared loading display
                        // so it does not stay up after this screen.
                        activity.setLoadingStatus(false);
                    }
                    break;
                    case LOGIN_FAILED:
                        activity.setLoadingStatus(false);
                        // obj is the server's errInfo for request failures, or the fixed message
                        // set in onSuccess for non-teacher accounts.
                        ToastMsg.show((String) msg.obj);
                        break;
					case NEED_COMPLETE_INFO:
					{
						Intent intentTeacherInfoComplete = new Intent();
						intentTeacherInfoComplete.setClass(activity,
								TeacherInfoCompleteActivity.class);
						activity.startActivity(intentTeacherInfoComplete);
						activity.finish();
						activity.setLoadingStatus(false);
					}
                    break;
                    default:
                        break;
                }
            }
		}
	}
	
	/**
	 * Shows or hides the shared LoadingDisplayHelper and enables or disables all three controls
	 * together.
	 */
	void setLoadingStatus(boolean loading)
	{
		if (loading )
			LoadingDisplayHelper.singleton.show(this);
		else
			LoadingDisplayHelper.singleton.hide();
		editName.setEnabled(!loading);
		editPassword.setEnabled(!loading);
		btnLogin.setEnabled(!loading);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
        case EditorInfo.IME_ACTION_DONE:
        	loginClick();
            break;
		default:
			break;
		}
		// Returning true consumes every editor action, so the keyboard's default handling never
		// runs, even for actions other than done.
		return true;
	}
}
