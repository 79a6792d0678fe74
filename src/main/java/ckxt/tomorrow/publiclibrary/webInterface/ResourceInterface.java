/*
 * Handles a teacher's own resources on the teacher service: uploading a file with grade, subject
 * and file name, deleting one by id, and listing them page by page. All three methods name
 * MyResourceEntity as the entity class and post through the shared core.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.MyResourceEntity;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;

public class ResourceInterface extends WebInterfaceBase {
    /**
     * 上传资源
     */
    public static void uploadResource(String uri, String grade,
                                      String subject, String filename, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        // The file travels as a body part named stream, while grade, subject and filename go in
        // the query string. new File throws NullPointerException on a null uri.
        params.addBodyParameter("stream", new File(uri));
        params.addQueryStringParameter("grade", grade);
        params.addQueryStringParameter("subject", subject);
        params.addQueryStringParameter("filename", filename);
        core.postObject(MyResourceEntity.class, InterfaceDictionary.UploadResourceInteraction, params, result);
    }

    /**
     * 删除自己上传资源
     */
    public static void deleteResource(String resourceId, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        // resourceId is sent under the key id.
        params.addQueryStringParameter("id", resourceId);
        core.postObject(MyResourceEntity.class, InterfaceDictionary.DeleteResourceInteraction, params, result);
    }

    /**
     * 获取自己上传的资源
     */
    public static void getMyResource(String pageindex, String pagesize, String maxid, WebInterfaceGetResult result) {
        RequestParams params = new RequestParams();
        // Uses the same paging keys as the message list (pageindex, pagesize and maxid), passed
        // unchanged as strings.
        params.addQueryStringParameter("pageindex", pageindex);
        params.addQueryStringParameter("pagesize", pagesize);
        params.addQueryStringParameter("maxid", maxid);
        core.postObject(MyResourceEntity.class, InterfaceDictionary.GetMyResourceInteraction, params, result);
    }
}
