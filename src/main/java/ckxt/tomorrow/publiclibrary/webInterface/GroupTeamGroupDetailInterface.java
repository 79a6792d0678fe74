/*
 * Fetches one group's details by posting its groupid to the GroupTeam GroupDetail endpoint. It
 * goes through the inherited core object with GroupGroupDetailEntity as the response type.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.GroupGroupDetailEntity;

import com.lidroid.xutils.http.RequestParams;

public class GroupTeamGroupDetailInterface extends WebInterfaceBase {

	public static void myGroups(String groupid, WebInterfaceGetResult result) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("groupid", groupid);

		core.postObject(GroupGroupDetailEntity.class,
				"http://www.learning-portal.example/CKSAPP/GroupTeam/GroupDetail", params,
				result);

	}
}
