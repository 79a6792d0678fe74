/*
 * Posts a resource id to one endpoint, and core maps the reply into a VideoPointsEntity for the
 * caller's callback.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.VideoPointsEntity;

import com.lidroid.xutils.http.RequestParams;

public class CKWebVideoInterface extends WebInterfaceBase {

    public static void GetWebViewVideoPoints(String resourceId, WebInterfaceGetResult result) {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("resourceid", resourceId);
        core.postObject(VideoPointsEntity.class, "http://www.edu-service.example/CKSAPP/PV_Vk/GetWebViewVideoPoints", rp, result);
    }
}
