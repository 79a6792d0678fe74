/*
 * Decodes a group detail JSON through EntityFactory and checks its nested teacher, student,
 * pending and team lists. The result is given both as a plain object and as a one-item array.
 * Renaming the pending key makes the whole decode return null.
 */
package ckxt.tomorrow.publiclibrary.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class EntityFactoryTest {
	private static final String GROUP = "{'id':'1','name':'八年级(1)班','type':'班级群','content':'','headpic':'',"
			+ "'teacher':[{'id':'100','name':'王老师','sex':'女','pic':'','subject':'数学'}],"
			+ "'student':[{'id':'1001','name':'张明','sex':'男','pic':''},{'id':'1002','name':'刘洋','sex':'女','pic':''}],"
			+ "'pending':[{'id':'1007','name':'吴婷','sex':'女','pic':''}],"
			+ "'team':[{'id':'1','name':'第一小组','member':['1001']}]}";

	/**
	 * Wraps the result in a response object with code 0; JSONObject accepts the single-quoted JSON
	 * used here.
	 */
	private static GroupDetailEntity decode(String result) throws Exception {
		return EntityFactory.DecodeEntity(GroupDetailEntity.class, new JSONObject("{'code':0,'result':" + result + "}"));
	}

	@Test
	public void decodesNestedListsFromAnObjectOrAOneItemArrayAndNullWhenAListIsMissing() throws Exception {
		for (String result : new String[] {GROUP, "[" + GROUP + "]"}) {
			GroupDetailEntity group = decode(result);
			assertEquals("数学", group.teachers.get(0).subject);
			assertEquals(2, group.students.size());
			assertEquals("刘洋", group.students.get(1).name);
			assertEquals("1007", group.pendingStudents.get(0).id);
			assertEquals("第一小组", group.teams.get(0).name);
		}
		// Only the key name changes, so a null result shows that a missing pending list fails the
		// whole decode.
		assertNull(decode(GROUP.replace("'pending'", "'x'")));
	}
}
