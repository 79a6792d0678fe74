/*
 * Fetches a teacher's group list, paged by type, pageindex and pagesize, and fetches one group's
 * members by id, both from the teacher service.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.GroupDetailEntity;
import ckxt.tomorrow.publiclibrary.entity.GroupEntity;

import com.lidroid.xutils.http.RequestParams;

public class TeacherGroupInterface extends WebInterfaceBase {
    /**
     * 获取老师集体备课列表
     */
    public static void getMyGroups(String type, String pageIndex, String pageSize, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("pageindex", pageIndex);
        params.addQueryStringParameter("pagesize", pageSize);
        // Calls postList with GroupEntity as the element class; unlike the resource list, no maxid
        // is sent.
        core.postList(GroupEntity.class, InterfaceDictionary.MyGroups, params, result);
    }

    /**
     * 获取集体备课成员详细
     */
    public static void getGroupDetail(String groupId, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        // This key keeps the camel-case groupId, unlike the lowercase groupid used by the
        // interaction calls.
        params.addQueryStringParameter("groupId", groupId);
        core.postObject(GroupDetailEntity.class, InterfaceDictionary.GroupDetail, params, result);
    }
}
