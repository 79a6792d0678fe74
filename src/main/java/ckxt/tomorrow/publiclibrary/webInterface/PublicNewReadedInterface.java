/*
 * Marks one message as read by posting its id under the query key msgid, with null as the entity
 * class.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import com.lidroid.xutils.http.RequestParams;

public class PublicNewReadedInterface extends WebInterfaceBase {
    /**
     * 标记消息已读
     */
    public static void newReaded(String msgid, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("msgid", msgid);

        core.postObject(null, InterfaceDictionary.NewReadedInteraction, params, result);
    }
}
