/*
 * Parses a contact record from JSON, including a birthday carried as text that wraps a millisecond
 * count.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.Date;

import org.json.JSONObject;

public class ContactEntity extends EntityBase {
    public ContactEntity(){
        super(true);
    }

    public ContactEntity (JSONObject obj) throws Exception{
        super(obj);

        id = obj.optString("Id");
        name = obj.optString("Name");
        // optInt gives 0 when the key is missing or not numeric, as for classId below.
        gender = obj.optInt("Gender");
        // EntityBase.optString turns an empty string or the text "null" into null, so birthday is
        // left null in those cases.
        String Birthday_Str = optString(obj, "Birthday");
        if (Birthday_Str != null) {
            // Drops the first 6 and last 2 characters and parses the rest as milliseconds since
            // the epoch; for a value like /Date(1000)/ that leaves 1000. Text of another shape
            // throws out of the constructor.
            birthday = new Date(Long.parseLong(Birthday_Str.substring(6, Birthday_Str.length() - 2)));
        }
        mobile = obj.optString("Mobile");
        email = obj.optString("Email");
        qq = obj.optString("Qq");
        headPic = obj.optString("HeadPic");
        usertype = AccountEntity.UserType.optUserType(obj, "Usertype");
        job = obj.optString("Job");
        classId = obj.optInt("ClassId");
        className = obj.optString("ClassName");
    }

    public String id;
    public String name;
    public int gender;
    public Date birthday;
    public String mobile;
    public String email;
    public String qq;
    public String headPic;
    public AccountEntity.UserType usertype;
    public String job;
    public int classId;
    public String className;
}
