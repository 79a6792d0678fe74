/*
 * Wraps the two message endpoints: a paged message list and a count of new messages, each posted
 * through the shared core with the caller's result callback.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.NewMessagesNumEntity;
import ckxt.tomorrow.publiclibrary.entity.PublicGetMessagesEntity;

import com.lidroid.xutils.http.RequestParams;

public class PublicGetMessagesInterface extends WebInterfaceBase {
    /**
     * 获取消息列表
     */
    public static void getMsessages(String pageindx, String pagesize, String maxid, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        // The Java parameter is spelled pageindx but is sent under the key pageindex. All three
        // paging values go out as strings exactly as given.
        params.addQueryStringParameter("pageindex", pageindx);
        params.addQueryStringParameter("pagesize", pagesize);
        params.addQueryStringParameter("maxid", maxid);
        core.postObject(PublicGetMessagesEntity.class, InterfaceDictionary.GetMessagesInteraction, params, result);
    }

    public static void getNewMessagesNum(WebInterfaceGetResult result) {
        // Passes null params, so only the URL identifies this request, and names
        // NewMessagesNumEntity as the entity class.
        core.postObject(NewMessagesNumEntity.class, InterfaceDictionary.GetNewMessagesNumInteraction, null, result);
    }
}
