/*
 * Sends course operation log entries to the server and retries a bounded number of times on
 * failure. Also hands out increasing sequence numbers kept in shared preferences.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.content.Context;

import ckxt.tomorrow.publiclibrary.webInterface.TeacherInteractInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;

public class InsertCourseOperLog {

    public static InsertCourseOperLog singleton=new InsertCourseOperLog();

    /**
     * Does nothing without a course id or when it is "0". time counts attempts: with 3, failures
     * retry with 2 and then 1, and a failure at 1 stops because timeErr is 0. A success result is
     * ignored.
     */
    public void sendInsertCourseOperLog(final Context mContext, final String type, final String remake, final String numb, int time){
        String hdcourseid =DataSharedPreferencesPublicUtil.getHdcourseid(mContext);
        if(hdcourseid !=null && !hdcourseid.equals("0")){
            // Makes the next LoadingDisplayHelper.show() count and build its dialog without
            // displaying it.
            LoadingDisplayHelper.singleton.mIsShow=false;
            final int timeErr=time-1;
            TeacherInteractInterface.insertCourseOperLog(hdcourseid, numb, type, remake, new WebInterfaceGetResult(mContext){

                @Override
                protected void onSuccess(WebInterfaceResult result) {

                }

                @Override
                protected void onFailure(int statusCode, String responseString){
                    if(timeErr!=0){
                        sendInsertCourseOperLog(mContext,type,remake,numb,timeErr);
                    }
                }
            });
        }
    }

    /**
     * Example: a stored "41" is saved as "42" and "42" is returned. A non-numeric stored value
     * makes parseInt throw NumberFormatException.
     */
    public String getOperLogNumb(Context mContext) {
        int mNumb=Integer.parseInt(DataSharedPreferencesPublicUtil.getNumb(mContext));
        mNumb++;
        DataSharedPreferencesPublicUtil.saveNumb(mContext, String.valueOf(mNumb));

        return String.valueOf(mNumb);
    }
}
