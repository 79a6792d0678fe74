/*
 * Searches groups by keyword and type, paged by pageindex and pagesize. It posts to GroupTeam
 * SearchGroup through the inherited core object, with GroupSearchGroupEntity as the response
 * class.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.GroupSearchGroupEntity;

import com.lidroid.xutils.http.RequestParams;

public class GroupTeamSearchGroupInterface extends WebInterfaceBase {

	/**
	 * 小组寻找
	 * @param pageindex
	 * @param pagesize
	 * @param type
	 * @param keyword
	 * @param result
	 */
	public static void searchGroup(String pageindex, String pagesize,
			String type, String keyword, WebInterfaceGetResult result) {

		// Uses the same pageindex, pagesize and type keys as GroupTeamMyGroupsInterface.myGroups,
		// with keyword added; none of the values is checked here.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("keyword", keyword);
		core.postObject(GroupSearchGroupEntity.class,
				"http://www.learning-portal.example/CKSAPP/GroupTeam/SearchGroup", params,
				result);

	}

}
