/*
 * Parses the members listed under "member" into Member objects, in array order.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussStatusEntity extends EntityBase {
    public class Member{
        public String id;
        public String name;
        public String headpic;
        public String questionId;
        public String answerTotal;
    }

    public ArrayList<Member> memberList = new ArrayList<Member>();

    public DiscussStatusEntity(JSONObject obj) throws Exception {
        super(obj);

        // getJSONArray and getString throw on any missing key, so one incomplete member fails the
        // whole constructor.
        JSONArray memberJSArray = obj.getJSONArray("member");
        for (int i = 0; i < memberJSArray.length(); i++){
            Member member = new Member();
            JSONObject memberJSObject = memberJSArray.getJSONObject(i);
            member.id = memberJSObject.getString("id");
            member.name = memberJSObject.getString("name");
            member.headpic = memberJSObject.getString("headpic");
            member.questionId = memberJSObject.getString("questionId");
            member.answerTotal = memberJSObject.getString("answerTotal");
            memberList.add(member);
        }
    }
}
