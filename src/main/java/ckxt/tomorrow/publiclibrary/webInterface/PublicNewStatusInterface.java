/*
 * Reads and resets new-status markers. GetNewStatus posts with no params, while resetNewStatus
 * sends a type value. Both name PubicGetNewStatusEntity as the entity class.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.PubicGetNewStatusEntity;

import com.lidroid.xutils.http.RequestParams;

public class PublicNewStatusInterface extends WebInterfaceBase {
	/**
	 * 获取我的问题回答的新状态集合
	 */
	public static void GetNewStatus(WebInterfaceGetResult result) {
		core.postObject(PubicGetNewStatusEntity.class, InterfaceDictionary.GetNewStatusInteraction, null, result);
	}

	/**
	 * 重置指定类型的新状态
	 */
	public static void resetNewStatus(String type, WebInterfaceGetResult result) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		core.postObject(PubicGetNewStatusEntity.class, InterfaceDictionary.ResetNewStatusInteraction, params, result);
	}
}
