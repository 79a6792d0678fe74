/*
 * Uploads a voice file through the method named lessonHeartbeat, posting it to UploadVoice with
 * null as the entity class.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;

public class PublicUploadVoiceInterface extends WebInterfaceBase {
	/**
	 * 上传语音文件
	 * 
	 * @param uri
	 *            语音文件路径
	 * @param result
	 */
	public static void lessonHeartbeat(String uri, WebInterfaceGetResult result) {
		RequestParams params = new RequestParams();
		// new File throws NullPointerException for a null uri and does not check that the path
		// exists; the file goes as the body part stream.
		params.addBodyParameter("stream", new File(uri));
		core.postObject(null, InterfaceDictionary.UploadVoice, params, result);
	}
}
