/*
 * Static requests for the latest version, an image upload and base data, each naming the entity
 * class that core maps the response into.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.BaseDataEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.entity.VersionEntity;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;

public class BaseInfoInterface extends WebInterfaceBase {

    public static void getLatestVersion(String AppCode, WebInterfaceGetResult result){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("AppCode", AppCode);
        core.postObject(VersionEntity.class, "http://www.edu-service.example/HDAPP/Public/GetVersion", requestParams, result);
    }

    public static void uploadImage(String path, final WebInterfaceGetResult result){
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("filePath", path);
        rp.addBodyParameter("stream", new File(path));
        // getAccount() is dereferenced, so an account must already be set, for example by login.
        String schoolserviceurl = DataDictionary.singleton.getAccount().schoolserviceurl;
        // A null or empty school URL falls back to the default endpoint; otherwise the school URL
        // is used as the base and the handler path is appended directly.
        if(schoolserviceurl == null || schoolserviceurl.isEmpty()){
            core.postObject(FileUrlEntity.class, "http://www.edu-service.example/HDAPP/Public/SaveImage", rp, result);
        }else{
            core.postObject(FileUrlEntity.class, schoolserviceurl + "/SchoolService.ashx?action=saveimage", rp, result);
        }
    }

    public static void getBaseInfo(WebInterfaceGetResult result){
        // Sends no parameters.
        core.postObject(BaseDataEntity.class, "http://www.edu-service.example/HDAPP/Public/GetBaseInfo", null, result);
    }
}
