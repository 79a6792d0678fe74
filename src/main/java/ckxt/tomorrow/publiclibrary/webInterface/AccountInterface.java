/*
 * Static wrappers that post query parameters to the account endpoints through the shared core.
 * login wraps the caller's callback. On success it stores the returned account, with the typed
 * password and a server-minus-local clock offset, first in DataDictionary and then in the manager
 * that matches the running app's package, and only then forwards the result. Failures are
 * forwarded unchanged. The other three methods pass the caller's callback straight to core with no
 * result class, so their responses are not mapped to an entity.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DateUtil;
import ckxt.tomorrow.publiclibrary.common.cksm.CKStudentAccountManager;
import ckxt.tomorrow.publiclibrary.common.cktm.CKTeacherAccountManager;
import ckxt.tomorrow.publiclibrary.common.hdsm.HDStudentAccountManager;
import ckxt.tomorrow.publiclibrary.common.hdtm.HDTeacherAccountManager;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;

import com.lidroid.xutils.http.RequestParams;

public class AccountInterface extends WebInterfaceBase {
    public static void login(final String userName, final String password, final WebInterfaceGetResult result) {
        RequestParams requestParams = new RequestParams();

        requestParams.addQueryStringParameter("username", userName);
        requestParams.addQueryStringParameter("userpass", password);
        // result may be null; in that case the wrapped callback gets a null context and the
        // package lookup below is skipped.
        final Context context=result==null?null:result.mContext;
        core.postObject(AccountEntity.class, "http://www.edu-service.example/HDAPP/Public/login", requestParams, new WebInterfaceGetResult(context) {
            @Override
            protected void onSuccess(WebInterfaceResult ret) {
                AccountEntity accountEntity = ret.ResultObject(AccountEntity.class);
                // The entity keeps the password the user typed.
                accountEntity.password = password;
                // A servercurrentTime that is not numeric makes parseLong throw out of onSuccess,
                // and the caller's callback is not reached.
                long servercurrentTime = Long.parseLong(accountEntity.servercurrentTime);
                long localTime = DateUtil.getLocalTimeMillis("GMT+8");
                // The offset is the server time minus the local time taken for GMT+8. For example,
                // server 1000500 and local 1000000 give "500", so the value is positive when the
                // server is ahead.
                accountEntity.timedifference = String.valueOf(servercurrentTime - localTime);
                // The global account is set for every app, whether or not its package matches
                // below.
                DataDictionary.singleton.setAccount(accountEntity);
                PackageInfo packageInfo = null;
                if (context != null) {
                    try {
                        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // 按当前应用包名保存账号到对应的账号管理器
                if (packageInfo != null) {
                    String packageNames = packageInfo.packageName;
                    // Only four exact package names select a manager; any other app keeps the
                    // account in DataDictionary alone.
                    if (packageNames.equals("ckxt.tomorrow.com.studentapp")) {
                        HDStudentAccountManager.singleton.setAccount(accountEntity);
                    } else if (packageNames.equals("ckxt.tomorrow.com.teacherapp")) {
                        HDTeacherAccountManager.singleton.setAccount(accountEntity);
                    } else if (packageNames.equals("com.zgckxt.student.main")) {
                        CKStudentAccountManager.singleton.setAccount(accountEntity);
                    } else if (packageNames.equals("com.zgckxt.teacher.main")) {
                        CKTeacherAccountManager.singleton.setAccount(accountEntity);
                    }
                }

                // The caller is told after both stores are updated, so its onSuccess can read the
                // new account from them.
                if (result != null) {
                    result.onSuccess(ret);
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorCodeInfo) {
                if (result != null) {
                    result.onFailure(errorCode, errorCodeInfo);
                }
            }
        });
    }

    public static void completeStudentInfo(String username, String grade, String summary, String headpic, WebInterfaceGetResult result){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("username", username);
        requestParams.addQueryStringParameter("grade", grade);
        requestParams.addQueryStringParameter("summary", summary);
        requestParams.addQueryStringParameter("headpic", headpic);
        core.postObject(null, "http://www.edu-service.example/HDAPP/Public/StudyGuide", requestParams, result);
    }

    public static void completeTeacherInfo(String username, String telephone, String period, String subject, String jobtile, String summary, String headpic, WebInterfaceGetResult result){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("username", username);
        requestParams.addQueryStringParameter("telephone", telephone);
        requestParams.addQueryStringParameter("period", period);
        requestParams.addQueryStringParameter("subject", subject);
        requestParams.addQueryStringParameter("jobtile", jobtile);
        requestParams.addQueryStringParameter("summary", summary);
        requestParams.addQueryStringParameter("headpic", headpic);
        core.postObject(null, "http://www.edu-service.example/HDAPP/Public/TeacherGuide", requestParams, result);
    }
    public static void changePassword(String oldPassword, String newPassword, WebInterfaceGetResult result){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("oldpassword", oldPassword);
        requestParams.addQueryStringParameter("newpassword", newPassword);
        // Only the two passwords are sent; no username goes with this request.
        core.postObject(null, "http://www.edu-service.example/HDAPP/Public/ChangePassword", requestParams, result);
    }
}
