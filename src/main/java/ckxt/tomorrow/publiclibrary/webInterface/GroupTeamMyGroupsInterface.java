/*
 * Sends group-membership requests to the GroupTeam endpoints: listing groups, leaving a group,
 * withdrawing an application and applying to join. Each static method builds fresh query
 * parameters and posts them through the inherited core object, reporting only through the caller's
 * callback. Only the listing call supplies an entity class; the other three pass null.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.GroupMyGroupsEntity;

import com.lidroid.xutils.http.RequestParams;

public class GroupTeamMyGroupsInterface extends WebInterfaceBase {

	/**
	 * Pages with pageindex and pagesize and filters by type. It is the only method here that sends
	 * no groupid.
	 */
	public static void myGroups(String pageindex, String pagesize,
			String type, WebInterfaceGetResult result) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		params.addQueryStringParameter("type", type);
		core.postObject(GroupMyGroupsEntity.class,
				"http://www.learning-portal.example/CKSAPP/GroupTeam/MyGroups", params,
				result);

	}

	/**
	 * 个人退出一个组
	 * 
	 * @param groupid
	 * @param result
	 */
	public static void leaveGroup(String groupid, WebInterfaceGetResult result) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("groupid", groupid);
		// leaveGroup, cancelGroupApply and applyJoinGroup each send the same single groupid key
		// with a null entity class, and differ only in the URL they post to.
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/GroupTeam/LeaveGroup", params,
				result);

	}

	/**
	 * 个人取消一个申请
	 * 
	 * @param groupid
	 * @param result
	 */
	public static void cancelGroupApply(String groupid,
			WebInterfaceGetResult result) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("groupid", groupid);
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/GroupTeam/CancelGroupApply",
				params, result);

	}

	/**
	 * 申请加入一个组
	 * 
	 * @param groupid
	 * @param result
	 */
	public static void applyJoinGroup(String groupid,
			WebInterfaceGetResult result) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("groupid", groupid);
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/GroupTeam/ApplyJoinGroup",
				params, result);

	}
}
