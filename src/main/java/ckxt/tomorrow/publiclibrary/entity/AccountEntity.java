/*
 * Holds a user's profile as parsed from a JSON object, plus a UserType enum that maps two fixed
 * text labels to Teacher and Student. The JSON constructor reads the common fields first, then
 * uses the parsed usertype to decide which role-specific group of fields to read. The no-argument
 * constructor skips the null check in EntityBase and leaves every field null, which is how the
 * account managers build an entity before filling it from stored account data.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class AccountEntity extends EntityBase {
    public enum UserType{
        Unknown,
        Teacher,
        Student;

        /**
         * optString returns an empty string for a missing key, which fromString turns into
         * Unknown.
         */
        public static UserType optUserType(JSONObject obj, String name){
            return fromString(obj.optString(name));
        }
        /**
         * Any null or unmatched text, including an empty string, gives Unknown.
         */
        public static UserType fromString(String aType){
            UserType ret = Unknown;
            if(aType!=null){
                if(aType.equals("教师")){
                    ret = Teacher;
                }
                else if(aType.equals("学生")){
                    ret = Student;
                }
            }
            return ret;
        }
        /**
         * Returns the same label that fromString accepts, so Teacher and Student round-trip;
         * Unknown gives null, while name() still gives the constant's name.
         */
        public String toString(){
            String ret = null;
            switch (this){
                case Teacher:
                    ret = "教师";
                    break;
                case Student:
                    ret = "学生";
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    public String headpic;
    public String gradeid;
    public String gradename;
    public String idcardno;
    public String name;
    public String password;
    public String periodid;
    public String periodname;
    public String schoolid;
    public String schoolname;
    public String summary;
    public String sunpoint;
    public String tel;
    public String username;
    public String userid;
    public String gender;
    public UserType usertype;
    public String subjectid;
    public String subjectname;
    public String jobtileid;
    public String jobtilename;
    public String sessionid;
    public String servercurrentTime;
    public String firstlogin;
    public String schoolserviceurl;

    public String timedifference;

    /**
     * Skips the null-object check; all fields stay null until set by the caller.
     */
    public AccountEntity(){
        super(true);
    }

    /**
     * Every field uses optString, so a missing key gives an empty string rather than an exception.
     */
    public AccountEntity(JSONObject obj)throws Exception{
        super(obj);
        username = obj.optString("username");
        userid = obj.optString("userid");
        name = obj.optString("name");
        idcardno = obj.optString("idcardno");
        gender = obj.optString("gender");
        tel = obj.optString("tel");
        headpic = obj.optString("headpic");
        usertype = UserType.optUserType(obj,"usertype");
        schoolid = obj.optString("schoolid");
        schoolname = obj.optString("schoolname");
        summary = obj.optString("summary");
        periodid = obj.optString("periodid");
        periodname = obj.optString("periodname");
        sessionid = obj.optString("sessionid");
        firstlogin = obj.optString("firstlogin");
        schoolserviceurl = obj.optString("schoolserviceurl");
        servercurrentTime = obj.optString("servercurrentTime");
        // Only Student reads the grade fields; Teacher and Unknown both fall to the else branch
        // and read the subject and job fields instead.
        if(this.usertype == UserType.Student){
            gradeid = obj.optString("gradeid");
            gradename = obj.optString("gradename");
            sunpoint = obj.optString("sunpoint");
        }
        else{
            subjectid = obj.optString("subjectid");
            subjectname = obj.optString("subjectname");
            jobtileid = obj.optString("jobtileid");
            jobtilename = obj.optString("jobtilename");
        }
    }
}
