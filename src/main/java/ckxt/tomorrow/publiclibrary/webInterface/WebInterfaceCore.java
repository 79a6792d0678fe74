/*
 * Sends POST requests and file downloads through one shared xUtils HttpUtils client and turns each
 * reply into calls on a WebInterfaceGetResult. post attaches the stored account's credentials,
 * logs the URL with masked values, and hands the request to a MyRequestCallBack whose fields say
 * how to decode the reply. A JSON body goes to Deal or DealOldVersion, which check "code" and
 * either report the server's failure text or build a WebInterfaceResult through EntityFactory.
 * Transport errors become user-facing messages in onFailure.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import android.util.Log;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.EntityBase;
import ckxt.tomorrow.publiclibrary.entity.EntityFactory;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class WebInterfaceCore {
	private HttpUtils mHttpCore;

	public WebInterfaceCore(){
		mHttpCore=new HttpUtils();
		// Up to 10 requests run at once, and the connect and socket read timeouts are both 1000*60
		// = 60 000 ms.
		mHttpCore.configRequestThreadPoolSize(10);
		mHttpCore.configTimeout(1000*60);
		mHttpCore.configSoTimeout(1000*60);
	}
	private enum RequestType{
		object,
		list,
		userDefined,
	}

	private <T extends EntityBase> void post(RequestType rType,Class<T> eType,String url,RequestParams params,WebInterfaceGetResult getResult,boolean isOldVersion){
		// A null params is replaced with an empty set so credentials can still be attached.
		if (params==null) {
			params=new RequestParams();
		}
		MyRequestCallBack callback=new MyRequestCallBack();
		callback.isOldVersion=isOldVersion;
		callback.entityType=eType;
		callback.requestType=rType;
		callback.serviceGetResult=getResult;
		addValidateParameter(params);
		Log.i("MTServiceCore",url+showParams(params));
		mHttpCore.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}
	/**
	 * Does nothing without a stored account; otherwise always adds validateCode with the session
	 * id, and adds userid unless a parameter named exactly "userId" is already present.
	 */
	private void addValidateParameter(RequestParams params){
		AccountEntity user=DataDictionary.singleton.getAccount();
		if (user!=null) {
			boolean needAddId=true;
			List<NameValuePair> pairs=params.getQueryStringParams();
			if (pairs!=null) {
				for (NameValuePair pair:pairs) {
					if (pair.getName().equals("userId")) {
						needAddId=false;
						break;
					}
				}
			}
			if (needAddId) {
				params.addQueryStringParameter("userid", user.userid);
			}
			params.addQueryStringParameter("validateCode", user.sessionid);
		}
	}
	/**
	 * Builds the logged query string: pairs a=1 and b=2 give "?a=1&b=2", and no pairs or a null
	 * list give "" rather than null.
	 */
	private String showParams(RequestParams params){
		String ret=null;
		List<NameValuePair> pairs=params.getQueryStringParams();
		if (pairs!=null) {
			 for (NameValuePair pair:pairs) {
				if (ret==null) {
					ret="?";
				}else {
					ret+="&";
				}
				String value=pair.getValue();
				// 会话凭据与密码不写入日志
				if ("validateCode".equals(pair.getName()) || "sessionid".equals(pair.getName())
						|| "userpass".equals(pair.getName()) || pair.getName().endsWith("password")) {
					value="***";
				}
				ret+=pair.getName()+"="+value;
			}
		}
		if (ret==null) {
			ret="";
		}
		return ret;
	}
	protected <T extends EntityBase> void postObject(Class<T> eType,String url,RequestParams params,WebInterfaceGetResult result){
		post(RequestType.object, eType, url, params, result,false);
	}
	protected <T extends EntityBase> void postList(Class<T> eType,String url,RequestParams params,WebInterfaceGetResult result){
		post(RequestType.list, eType, url, params, result,false);
	}
	protected <T extends EntityBase> void postListOldVersion(Class<T> eType,String url,RequestParams params,WebInterfaceGetResult result){
		post(RequestType.list, eType, url, params, result,true);
	}
	/**
	 * params must be non-null here, and userId and sessionid are added without checking for
	 * existing ones; requestType and entityType stay null, so a successful download decodes
	 * nothing.
	 */
	protected HttpHandler<File> downLoad(String url,String path,RequestParams params,WebInterfaceGetResult result){
		MyFileRequestCallBack callback=new MyFileRequestCallBack();
		callback.serviceGetResult=result;
		AccountEntity user=DataDictionary.singleton.getAccount();
		if (user!=null) {
			params.addQueryStringParameter("userId", user.userid);
			params.addQueryStringParameter("sessionid", user.sessionid);
		}
		Log.i("MTServiceCore",url+showParams(params));
		return mHttpCore.download(url, path, params, callback);
	}
	abstract class MyRequestCallBackBase<T> extends RequestCallBack<T>{
		public boolean isOldVersion;
		public WebInterfaceGetResult serviceGetResult;
		public Class<? extends EntityBase> entityType;
		public RequestType requestType;
		@Override
		public void onStart() {
			serviceGetResult.start();
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			serviceGetResult.loading(total, current);
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			// Causes are tested in order; HttpHostConnectException is a SocketException subclass,
			// so it must be checked before the SocketException branch to get its own message. The
			// code passed on is the library's exception code, not a server code.
			Throwable t=error.getCause();
			int code=error.getExceptionCode();
			if(t instanceof SocketTimeoutException){
				serviceGetResult.failure(code, "服务器连接超时,请确认网络是否正常");
				return;
			}
			if(t instanceof HttpHostConnectException){
				serviceGetResult.failure(code, "服务器连接失败,请确认网络是否正常");
				return;
			}
			if (t instanceof HttpResponseException) {
				serviceGetResult.failure(code, "服务器无响应,请确认网络是否正常");
				return;
			}
			if (t instanceof SocketException) {
				serviceGetResult.failure(code, "网络通信失败,请确认网络是否正常");
				return;
			}
			serviceGetResult.failure(code, "网络通信错误,请确认网络是否正常");
		}
		/**
		 * Current reply format: top-level "code" (0 if absent), "result" text on failure and
		 * "allcount" on success. An object is decoded only when entityType is set, a list whenever
		 * requestType is list; otherwise the result carries only allcount.
		 */
		void Deal(JSONObject obj){
			int code=obj.optInt("code");
			if (code!=WebInterfaceCode.Success) {
				serviceGetResult.failure(code, obj.optString("result"));
				return;
			}
			WebInterfaceResult result=new WebInterfaceResult();
			result.allcount=obj.optInt("allcount");
			if(requestType==RequestType.object && entityType!=null){
				result.resultObject=EntityFactory.DecodeEntity(entityType, obj);
			}else if (requestType==RequestType.list) {
				result.resultList=EntityFactory.DecodeEntityList(entityType, obj);
			}
			serviceGetResult.success(result);
		}
		/**
		 * Older format: counts sit in a nested "result" object as totalItems and maxId. If that
		 * object is missing the exception is only printed, allcount and maxID stay 0, and entity
		 * decoding still runs with the extra 0 argument.
		 */
		void DealOldVersion(JSONObject obj){
			int code=obj.optInt("code");
			if (code!=WebInterfaceCode.Success) {
				serviceGetResult.failure(code, obj.optString("result"));
				return;
			}
			WebInterfaceResult result=new WebInterfaceResult();
			try {
				JSONObject objResult=obj.getJSONObject("result");
				result.allcount=objResult.optInt("totalItems");
				result.maxID=objResult.optInt("maxId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(requestType==RequestType.object && entityType!=null){
				result.resultObject=EntityFactory.DecodeEntity(entityType, 0, obj);
			}else if (requestType==RequestType.list) {
				result.resultList=EntityFactory.DecodeEntityList(entityType, 0,obj);
			}
			serviceGetResult.success(result);
		}
	}
	class MyRequestCallBack extends MyRequestCallBackBase<String>{
		@Override
		public void onSuccess(ResponseInfo<String> t) {
			try {
				if (isOldVersion) {
					DealOldVersion(new JSONObject(t.result));
				}else {
					Deal(new JSONObject(t.result));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not valid JSON is reported with this fixed code and a null
				// errInfo.
				serviceGetResult.failure(-267242410, null);
			}
		}
	}
	class MyFileRequestCallBack extends MyRequestCallBackBase<File>{
		@Override
		public void onSuccess(ResponseInfo<File> t) {
			// A download has no JSON body, so a reply holding only the success code is run through
			// Deal, giving the receiver an empty WebInterfaceResult.
			JSONObject jo=new JSONObject();
			try {
				jo.put("code", WebInterfaceCode.Success);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Deal(jo);
		}
	}
}
