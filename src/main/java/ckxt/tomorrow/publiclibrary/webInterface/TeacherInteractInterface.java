/*
 * Drives a teacher-run interaction session: starting it with group id, ip and course id, ending it
 * with course id and end time, and logging operations against the course. Only start names an
 * entity class, TeacherControllerEntity; end and log pass null.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.TeacherControllerEntity;

import com.lidroid.xutils.http.RequestParams;

public class TeacherInteractInterface extends WebInterfaceBase {
    /**
     * 开始互动
     */
    public static void startInteraction(String groupid, String ip, String strhdcourseid,
                                        WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("groupid", groupid);
        params.addQueryStringParameter("ip", ip);
        // The course id goes under strhdcourseid here, while end and log use hdcourseid.
        params.addQueryStringParameter("strhdcourseid", strhdcourseid);
        core.postObject(TeacherControllerEntity.class, InterfaceDictionary.StartInteraction, params, result);
    }

    /**
     * 结束互动
     */
    public static void endInteraction(String hdcourseid, String endtime, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("hdcourseid", hdcourseid);
        // endtime is passed as the caller's string, with no format imposed here.
        params.addQueryStringParameter("endtime", endtime);
        core.postObject(null, InterfaceDictionary.EndInteraction, params, result);
    }

    /**
     * 插入操作日志
     */
    public static void insertCourseOperLog(String hdcourseid, String numb, String opertype, String remark,
                                           WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("hdcourseid", hdcourseid);
        params.addQueryStringParameter("numb", numb);
        params.addQueryStringParameter("opertype", opertype);
        // All four log fields are forwarded unchanged as query values, including numb and remark.
        params.addQueryStringParameter("remark", remark);
        core.postObject(null, InterfaceDictionary.InsertCourseOperLog, params, result);
    }
}
