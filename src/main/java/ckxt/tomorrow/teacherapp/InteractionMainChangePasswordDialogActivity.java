/*
 * Lets the signed-in teacher change the password. changePassword checks the three fields locally:
 * each is at least 6 characters, the old one matches the cached account password, none contains a
 * space, and both new entries are equal. ChangePasswordDialog then asks for confirmation and calls
 * AccountInterface.changePassword. On success the new password is written to both DataDictionary
 * and HDTeacherAccountManager, and the activity finishes. A click on the layout and the Done
 * action on the last field both run the same checks.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.common.hdtm.HDTeacherAccountManager;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.webInterface.AccountInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;

/**
 * The activity is its own click and editor-action listener, so initView registers it with this.
 */
public class InteractionMainChangePasswordDialogActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	private EditText mOldPassWord;// 输入旧密码
	private EditText mNewPassWord;// 输入新密码
	private EditText mNewPassWordAgain;// 再次输入新密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interaction_main_change_password_dialog);
		initView();
	}

	private void initView() {
		LinearLayout mChangePassword = (LinearLayout) findViewById(R.id.changepassword_linearlayout);
		mChangePassword.setOnClickListener(this);
		mOldPassWord = (EditText) findViewById(R.id.old_password_ed);
		mNewPassWord = (EditText) findViewById(R.id.new_password_ed);
		mNewPassWordAgain = (EditText) findViewById(R.id.new_password_again_ed);
		// Only the confirm-password field submits on the keyboard's Done action.
		mNewPassWordAgain.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepassword_linearlayout:
			changePassword();
			break;

		default:
			break;
		}
	}

	private void changePassword() {
		final String oldpwd = mOldPassWord.getText().toString();
		final String newpwd = mNewPassWord.getText().toString();
		String newpwdagain = mNewPassWordAgain.getText().toString();

		// length() > 5 requires at least 6 characters in every field, e.g. a 5-character old
		// password fails before anything else is checked.
		if (oldpwd.length() > 5 && newpwd.length() > 5 && newpwdagain.length() > 5) { // 输入的密码有效

			AccountEntity account = DataDictionary.singleton.getAccount();
			// Compared with the password cached in DataDictionary, not with the server; on a
			// mismatch only the old-password field is cleared.
			if (oldpwd.equals(account.password)) { // 输入的旧密码正确

				// The space check runs only after the old password matches, and it clears just the
				// fields that contain a space.
				if (!oldpwd.contains(" ") && !newpwd.contains(" ") && !newpwdagain.contains(" ")) { // 所有的密码中都不包含空格
					
					if (newpwd.equals(newpwdagain)) { // 两次输入的新密码一致
						ChangePasswordDialog(oldpwd, newpwd);
					} else {
						// A mismatch clears both new-password fields but keeps the old one.
						ToastMsg.show("新密码两次输入不相同");
						mNewPassWord.setText("");
						mNewPassWordAgain.setText("");
					}

				} else { // 密码中存在空格，提示数据错误
					ToastMsg.show("密码中不可包含空格");
					if (oldpwd.contains(" ")) {
						mOldPassWord.setText("");// 清空旧密码
					}
					if (newpwd.contains(" ")) {
						mNewPassWord.setText("");// 清空新密码
					}
					if (newpwdagain.contains(" ")) {
						mNewPassWordAgain.setText("");// 清空新密码
					}
				}
			} else {
				mOldPassWord.setText("");// 清空旧密码
				ToastMsg.show("旧密码输入不正确");
			}
		} else { // 存在密码输入无效，提示数据错误
			ToastMsg.show("请输入长度6-30位密码");
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			changePassword();
			break;

		default:
			break;
		}
		// Returns true for every action id, so each editor action on this field counts as handled
		// here.
		return true;
	}

	/**
	 * 提示修改密码
	 * 
	 */
	private void ChangePasswordDialog(final String oldpwd, final String newpwd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("您确定修改密码吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				AccountInterface.changePassword(oldpwd, newpwd, new WebInterfaceGetResult(InteractionMainChangePasswordDialogActivity.this) {

					@Override
					protected void onSuccess(WebInterfaceResult result) {
						ToastMsg.show("密码修改成功");

						// 更改账户信息
						AccountEntity account = DataDictionary.singleton.getAccount();
						// The cached account is changed and then saved back to both stores, so the
						// next old-password check in changePassword compares against the new
						// value.
						account.password = newpwd;
						// 保存更新后的账户信息
						DataDictionary.singleton.setAccount(account);
						HDTeacherAccountManager.singleton.setAccount(account);
						InteractionMainChangePasswordDialogActivity.this.finish();
					}

					@Override
					protected void onFailure(int code, String errInfo) {
						ToastMsg.show(errInfo);
					}
				});
			}

		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog =  builder.create();
		// Tapping outside does not dismiss the dialog; only its buttons or the back key close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnDismissListener(null);
	}

}
