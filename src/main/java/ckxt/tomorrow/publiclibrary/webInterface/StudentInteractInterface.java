/*
 * Covers the student interaction calls: a search by keyword and subject that asks for a list of
 * InteractEntity, plus join and leave calls that post the same id, ip, groupid and hdcourseid
 * query values. Join and leave hit the same InteractOper URL under the teacher service and differ
 * only in the state value.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.InteractEntity;

import com.lidroid.xutils.http.RequestParams;

public class StudentInteractInterface extends WebInterfaceBase {
    /**
     * 学生互动
     */
    public static void interactServices(String keyword, String subject, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("keyword", keyword);
        params.addQueryStringParameter("subject", subject);
        // Uses postList rather than postObject, with InteractEntity as the element class.
        core.postList(InteractEntity.class, InterfaceDictionary.InteractServices, params, result);
    }

    /**
     * 加入互动
     */
    public static void joinInteraction(String id, String ip, String groupId, String hdcourseid,
                                       WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("ip", ip);
        // The Java name groupId is sent under the lowercase key groupid.
        params.addQueryStringParameter("groupid", groupId);
        params.addQueryStringParameter("hdcourseid", hdcourseid);
        // State 1 marks a join. leaveInteraction sends 0 to the same endpoint, so this value is
        // the only thing telling the two apart.
        params.addQueryStringParameter("state", "1");
        core.postObject(null, InterfaceDictionary.JoinInteraction, params, result);
    }

    public static void leaveInteraction(String id, String ip, String groupId, String hdcourseid,
                                        WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("ip", ip);
        params.addQueryStringParameter("groupid", groupId);
        params.addQueryStringParameter("hdcourseid", hdcourseid);
        params.addQueryStringParameter("state", "0");
        core.postObject(null, InterfaceDictionary.LeaveInteraction, params, result);
    }
}
