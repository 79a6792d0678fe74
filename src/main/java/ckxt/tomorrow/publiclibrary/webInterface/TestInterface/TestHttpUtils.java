/*
 * Stands in for the xUtils HTTP client by overriding send so that requests to a fixed set of
 * endpoint URLs are answered on the device with made-up JSON, never reaching the network. send
 * picks a handler by exact URL match. Most handlers build a JSON object with "code" "0" and a
 * "result", then call the callback's onSuccess directly on the calling thread, so the caller's
 * code runs before send returns. uploadImage instead replies from the listener it hands to
 * FtpSyncTransferManager. The three resource handlers share a serialized ArrayList<String> of file
 * names kept at "resourceList" under external storage: getMyResource creates it when it is absent,
 * uploadResource appends to it and deleteResource removes from it, so nothing is stored until
 * getMyResource has run once.
 */
package ckxt.tomorrow.publiclibrary.webInterface.TestInterface;

import android.os.Environment;

import ckxt.tomorrow.publiclibrary.ftp.FtpSyncTransferManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHttpUtils extends HttpUtils{

    /**
     * Sets the roster length in getGroupDetail and, in login, the highest id that gets a generated
     * student name instead of "无名氏".
     */
    private int mStudentSize = 100;
    /**
     * Rebuilt from mStudentSize on every getGroupDetail and login call, so its contents never
     * depend on earlier requests.
     */
    private String[] mStudentNames=null;
    /**
     * Used as the group name by both getGroupDetail and getMyGroups, so the two responses describe
     * the same group.
     */
    private String className = "默认班级";


    /**
     * Builds names numbered from 1, not 0: size 3 gives "学生1", "学生2", "学生3". Size 0 gives an empty
     * array and a negative size throws NegativeArraySizeException.
     */
    private static String[] getStudentNames(int size) {
        String[] studentNames = new String[size];
        for (int i = 0; i < size; i++) {
            studentNames[i] = "学生" + (i + 1);
        }
        return studentNames;
    }

    /**
     * Limits deserialization to the ArrayList and String classes, which is all a serialized
     * ArrayList<String> needs. Any other class descriptor makes readObject throw
     * InvalidClassException. Each caller catches Exception, so such a file ends in getMyResource's
     * onFailure, or in an unchanged file and a plain success reply for upload and delete.
     */
    private static ObjectInputStream openResourceList(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in resource list");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Accepts null so the finally block in getMyResource can pass streams that were never opened.
     * A failing close is only logged.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The HTTP method is ignored. Only the URL chooses the reply, and the match must be exact, so
     * a trailing slash or an added query string falls through to default. A null url makes the
     * String switch throw NullPointerException. The return value is always null, so callers get no
     * handler to cancel.
     */
    @Override
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   final RequestCallBack<T> callBack) {
        switch (url) {
            case "http://www.school-app.example/HDAPP/Public/login":
                login(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Teacher/GetGroupTeamMember":
                getGroupDetail(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Teacher/getMyGroup":
                getMyGroups(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Student/ServiceSearch":
                getInteractServices(params, callBack);
                break;
            // These six endpoints share one reply that reports success with an empty result,
            // whatever parameters were sent.
            case "http://www.school-app.example/HDAPP/Public/StudyGuide":
            case "http://www.school-app.example/HDAPP/Public/TeacherGuide":
            case "http://www.school-app.example/HDAPP/Teacher/ServiceBegin":
            case "http://www.school-app.example/HDAPP/Teacher/ServiceEnd":
            case "http://www.school-app.example/HDAPP/Teacher/InteractOper":
            case "http://www.school-app.example/HDAPP/Public/ChangePassword":
                getDefaultResult(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Public/GetVersion":
                getAppVersion(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Public/SaveImage":
                uploadImage(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Public/GetBaseInfo":
                getBaseInfo(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Teacher/GetMyResources":
                getMyResource(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Teacher/UploadResource":
                uploadResource(params, callBack);
                break;
            case "http://www.school-app.example/HDAPP/Teacher/DeleteResource":
                deleteResource(params, callBack);
                break;
            // An unknown URL is reported as a failure that wraps a SocketTimeoutException with an
            // empty message, so callers take their usual timeout path.
            default:
                callBack.onFailure(new HttpException("", new SocketTimeoutException()), "");
        }
        return null;
    }

    /**
     * Only groupId is read from the query. The rest of the reply is fixed, apart from the roster,
     * which follows mStudentSize.
     */
    private <T> void getGroupDetail(RequestParams params, RequestCallBack<T> callBack) {
        String groupId = null;

        for (NameValuePair param : params.getQueryStringParams()) {
            if (param.getName().equals("groupId")) {
                groupId = param.getValue();
                break;
            }
        }
        // A missing groupId falls back to "1", the id getMyGroups reports for its only group.
        if (groupId == null) {
            groupId = "1";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", "0");
            JSONObject result = new JSONObject();
            result.put("id", groupId);
            result.put("name", className);
            result.put("content","###########介绍##########");
            result.put("type", "班级群");
            result.put("headpic", "###");
            JSONArray teachers = new JSONArray();
            //老师
            for (int i = 0; i < 5; i++) {
                JSONObject teacher = new JSONObject();
                teacher.put("id", i);
                teacher.put("name", "教师" + i);
                teacher.put("sex", "男");
                teacher.put("pic", "####");
                teacher.put("subject", "语文");
                teachers.put(teacher);
            }
            result.put("teacher", teachers);
            JSONArray students = new JSONArray();//学生
            // With mStudentSize at 100 this gives ids 1 to 100, and each id i is named
            // mStudentNames[i - 1]: id 1 is "学生1" and id 100 is "学生100".
            mStudentNames = getStudentNames(mStudentSize);
            for (int i = 1; i <= mStudentNames.length; i++) {
                JSONObject student = new JSONObject();
                student.put("id", i);
                if (i > 0 && i <= mStudentNames.length) {
                    student.put("name", mStudentNames[i - 1]);
                } else {
                    student.put("name", "无名氏");
                }
                student.put("sex", "男");
                student.put("pic", "####");
                students.put(student);
            }
            result.put("student", students);
            JSONArray pendingStudents = new JSONArray();//待入群学生
            // Twenty pending students, with ids 80 to 99, named from the loop counter, so ids and
            // names overlap those of members 80 to 99.
            for (int i = 80; i < 100; i++) {
                JSONObject student = new JSONObject();
                student.put("id", i);
                student.put("name", "学生" + i);
                student.put("sex", "男");
                student.put("pic", "####");
                pendingStudents.put(student);
            }
            result.put("pending", pendingStudents);

            JSONArray teams = new JSONArray();//小组
            // Four teams, with ids 0 to 3.
            for (int i = 0; i < 4; i++) {
                JSONObject team = new JSONObject();
                team.put("id", i);
                team.put("name", "小组" + i);
                teams.put(team);
            }
            result.put("team", teams);
            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result string is handed to the callback as if it were a real response body.
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }

    /**
     * Only the first "username" query parameter is read. Both the password and the type of user
     * come from that number alone.
     */
    private <T> void login(RequestParams params, RequestCallBack<T> callBack) {
        int id=0;
        String name = null;

        for (NameValuePair param : params.getQueryStringParams()) {
            if (param.getName().equals("username")) {
                name = param.getValue();
                // A non-numeric username makes valueOf throw. id stays 0, and the range check
                // below then rejects the login.
                try {
                    id=Integer.valueOf(name);
                } catch (Exception e) {
                }
                // Only ids 1 to 1299 get past this check, so isTeacher is only ever given a number
                // it can parse.
                if (id > 1299 || id < 1)//系统内部有id的范围，0为无效id，大于等于1300为未使用id，在1~1299之间为可用id
                {
                    name = null;
                }

                // Among ids from 101 to 1299, any number ending in "00" is rejected as well. "200"
                // and "1200" fail, but "100" passes because it is not above 100.
                if (id > 100 && id < 1300) {
                    String x = String.valueOf(id);
                    if (x.substring(x.length() - 2).equals("00")) {
                        name = null;
                    }
                }
                // The loop stops at the first username parameter, whether or not it was accepted.
                break;
            }
        }

        // A missing or rejected username still goes to onSuccess, not onFailure. The failure is
        // carried by code "100" in the body.
        if (name == null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", "100");
                obj.put("result", "用户名或密码错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
            return;
        }

        String type;

        // Ids 101 to 1299 log in as teachers and ids 1 to 100 as students. For example, "42" gives
        // a student named "学生42", and "150" gives a teacher.
        if (isTeacher(name))
            type = "教师";
        else
            type = "学生";

        JSONObject obj = new JSONObject();
        try {

            obj.put("code", "0");
            JSONObject result = new JSONObject();
            // username and userid echo the submitted text, which may differ from id: "007" is
            // echoed as "007" while id is 7.
            result.put("username", name);
            mStudentNames = getStudentNames(mStudentSize);
            // Only ids up to the roster length get a generated name. With 100 students, teacher id
            // 150 is named "无名氏".
            if (id > 0 && id <= mStudentNames.length) {
                result.put("name", mStudentNames[id - 1]);
            } else {
                result.put("name", "无名氏");
            }
            result.put("userid", name);

            result.put("idcardno", "370203199901011111");
            result.put("tel", "12371234123");

            result.put("usertype", type);
            result.put("gender", "1");
            result.put("schoolid", "12345");
            result.put("schoolname", "示例学校");
            result.put("summary", "学生座右铭或老师简介#$%#$%#$%$#%");
            result.put("headpic", "http://img8.91huo.cn/iphone/2013/03/12/zheng_jian_zhaoxxxx.jpg");
            result.put("sessionid", "ffasdffff");
            result.put("firstlogin", "0");
            result.put("schoolserviceurl", "");

            // Teachers get period, subject and title fields, students get grade and point fields.
            // The rest of the reply is the same for every user.
            if (type.equals("教师")) {
                result.put("periodid", "0");
                result.put("periodname", "初中");
                result.put("subjectid", "1");
                result.put("subjectname", "语文");
                result.put("jobtileid", "1");
                result.put("jobtilename", "高级教师");
            } else {
                result.put("gradeid", "1");
                result.put("gradename", "初一");
                result.put("sunpoint", "12345");
            }

            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }

    /**
     * Throws NumberFormatException on non-numeric text. login only calls it after valueOf has
     * parsed the same string. 100 itself is not a teacher: the bound excludes it.
     */
    private boolean isTeacher(String name) {
        int nameInt = Integer.parseInt(name);
        //系统内部有id的范围，0为无效id，大于等于1300为未使用id，在1~1299之间为可用id
        if ((nameInt > 100 && nameInt < 1300)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Always reports one group, whose id "1" matches the default in getGroupDetail. The "member"
     * count is fixed text and is not read from mStudentSize. params is not used.
     */
    private <T> void getMyGroups(RequestParams params, RequestCallBack<T> callBack) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", "0");
            JSONArray resultlist = new JSONArray();
            JSONObject result = new JSONObject();
            result.put("id", "1");
            result.put("name", className);
            result.put("type", "班级群");
            result.put("creatorid", "1");
            result.put("member", "100");
            result.put("teachernumb", "1");
            resultlist.put(result);

            obj.put("result", resultlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }

    /**
     * Returns five fixed teacher machines, each with a LAN address and a count of participants.
     * params is not used.
     */
    private <T> void getInteractServices(RequestParams params, RequestCallBack<T> callBack) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("code", "0");
            JSONArray interactList = new JSONArray();
            JSONObject interact = new JSONObject();

            interact.put("pic", "http://i1.mb5u.com/img/dface.jpg");
            interact.put("name", "教师机16");
            interact.put("subject", "语文");
            interact.put("ip", "192.168.85.16");
            interact.put("member", "59");//参加人数
            interactList.put(interact);

            JSONObject interact2 = new JSONObject();
            interact2.put("pic", "http://i1.mb5u.com/img/dface.jpg");
            interact2.put("name", "教师机17");
            interact2.put("subject", "数学");
            interact2.put("ip", "192.168.85.17");
            interact2.put("member", "59");
            interactList.put(interact2);

            JSONObject interact3 = new JSONObject();
            interact3.put("pic", "http://i1.mb5u.com/img/dface.jpg");
            interact3.put("name", "教师机18");
            interact3.put("subject", "英语");
            interact3.put("ip", "192.168.85.18");
            interact3.put("member", "15");
            interactList.put(interact3);

            JSONObject interact4 = new JSONObject();
            interact4.put("pic", "http://i1.mb5u.com/img/dface.jpg");
            interact4.put("name", "教师机19");
            interact4.put("subject", "物理");
            interact4.put("ip", "192.168.85.19");
            interact4.put("member", "25");
            interactList.put(interact4);

            JSONObject interact5 = new JSONObject();
            interact5.put("pic", "http://i1.mb5u.com/img/dface.jpg");
            interact5.put("name", "教师机20");
            interact5.put("subject", "化学");
            interact5.put("ip", "192.168.85.20");
            interact5.put("member", "25");
            interactList.put(interact5);

            obj.put("result", interactList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }

    /**
     * Used by six endpoints in send, so actions such as changing a password or starting a service
     * always report success with an empty result.
     */
    private <T> void getDefaultResult(RequestParams params, RequestCallBack<T> callBack) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", "0");
            JSONObject result = new JSONObject();
            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }

    /**
     * AppCode defaults to "学生" when absent. Only that exact value gets the student package path,
     * and any other value, including an empty one, gets the teacher package path.
     */
    private <T> void getAppVersion(RequestParams params, RequestCallBack<T> callBack) {
        String type = "学生";

        for (NameValuePair param : params.getQueryStringParams()) {
            if (param.getName().equals("AppCode")) {
                type = param.getValue();
                break;
            }
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("code", "0");
            JSONObject result = new JSONObject();
            // The inner "code" is a version number sent as an integer, unlike the string status
            // "code" of the outer object.
            result.put("code", 3);
            result.put("name", "1.20");
            result.put("info", "###...更新功能包括：....###");
            if (type.equals("学生")) {
                result.put("url", "test\\studentapp.apk");
            } else {
                result.put("url", "test\\teacherapp.apk");
            }

            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }

    /**
     * Unlike the other handlers, this does real work: the file named by "filePath" is sent through
     * FtpSyncTransferManager.singleton, and the callback is only answered once its listener
     * reports. filePath stays null when the parameter is absent and is passed on as is.
     */
    private <T> void uploadImage(RequestParams params, final RequestCallBack<T> callBack) {
        String filePath = null;
        for (NameValuePair param : params.getQueryStringParams()) {
            if (param.getName().equals("filePath")) {
                filePath = param.getValue();
                break;
            }
        }

        FtpSyncTransferManager.singleton.upload(filePath, new FtpSyncTransferManager.OnResultListener() {
            @Override
            public void onResult(String path) {
                // A null or empty remote path counts as a failed upload. The same message serves
                // as the exception text and as the failure message.
                if (path != null && !path.isEmpty()) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("code", "0");
                        JSONObject result = new JSONObject();
                        // On success the remote path from the transfer manager is returned
                        // unchanged.
                        result.put("path", path);
                        obj.put("result", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
                } else {
                    callBack.onFailure(new HttpException("图片上传失败"), "图片上传失败");
                }
            }
        });
    }

    /**
     * Returns a fixed JSON text that is never parsed here, so a syntax error in it would only show
     * up in the caller's parser. It lists three school periods with their grades and subjects, and
     * the teacher titles. params is not used.
     */
    private <T> void getBaseInfo(RequestParams params, RequestCallBack<T> callBack) {
        String ret="\n" +
                "                {\n" +
                "                        \"code\": \"0\",\n" +
                "                \"result\": {\n" +
                "            \"period\": [{\n" +
                "                \"id\": \"3\",\n" +
                "                        \"name\": \"小学\",\n" +
                "                        \"grade\": [{\n" +
                "                    \"id\": \"1\",\n" +
                "                            \"name\": \"一年级\"\n" +
                "                }, {\n" +
                "                    \"id\": \"2\",\n" +
                "                            \"name\": \"二年级\"\n" +
                "                }, {\n" +
                "                    \"id\": \"3\",\n" +
                "                            \"name\": \"三年级\"\n" +
                "                }, {\n" +
                "                    \"id\": \"4\",\n" +
                "                            \"name\": \"四年级\"\n" +
                "                }, {\n" +
                "                    \"id\": \"5\",\n" +
                "                            \"name\": \"五年级\"\n" +
                "                }, {\n" +
                "                    \"id\": \"7\",\n" +
                "                            \"name\": \"六年级\"\n" +
                "                }],\n" +
                "                \"subject\": [{\n" +
                "                    \"id\": \"19\",\n" +
                "                            \"name\": \"语文\"\n" +
                "                }, {\n" +
                "                    \"id\": \"20\",\n" +
                "                            \"name\": \"数学\"\n" +
                "                }, {\n" +
                "                    \"id\": \"21\",\n" +
                "                            \"name\": \"英语\"\n" +
                "                }, {\n" +
                "                    \"id\": \"24\",\n" +
                "                            \"name\": \"信息技术\"\n" +
                "                }]\n" +
                "            }, {\n" +
                "                \"id\": \"1\",\n" +
                "                        \"name\": \"初中\",\n" +
                "                        \"grade\": [{\n" +
                "                    \"id\": \"8\",\n" +
                "                            \"name\": \"七年级\"\n" +
                "                }, {\n" +
                "                    \"id\": \"9\",\n" +
                "                            \"name\": \"八年级\"\n" +
                "                }, {\n" +
                "                    \"id\": \"10\",\n" +
                "                            \"name\": \"九年级\"\n" +
                "                }],\n" +
                "                \"subject\": [{\n" +
                "                    \"id\": \"1\",\n" +
                "                            \"name\": \"语文\"\n" +
                "                }, {\n" +
                "                    \"id\": \"2\",\n" +
                "                            \"name\": \"数学\"\n" +
                "                }, {\n" +
                "                    \"id\": \"3\",\n" +
                "                            \"name\": \"英语\"\n" +
                "                }, {\n" +
                "                    \"id\": \"4\",\n" +
                "                            \"name\": \"物理\"\n" +
                "                }, {\n" +
                "                    \"id\": \"5\",\n" +
                "                            \"name\": \"化学\"\n" +
                "                }, {\n" +
                "                    \"id\": \"6\",\n" +
                "                            \"name\": \"生物\"\n" +
                "                }, {\n" +
                "                    \"id\": \"7\",\n" +
                "                            \"name\": \"政治\"\n" +
                "                }, {\n" +
                "                    \"id\": \"8\",\n" +
                "                            \"name\": \"历史\"\n" +
                "                }, {\n" +
                "                    \"id\": \"9\",\n" +
                "                            \"name\": \"地理\"\n" +
                "                }, {\n" +
                "                    \"id\": \"22\",\n" +
                "                            \"name\": \"信息技术\"\n" +
                "                }]\n" +
                "            }, {\n" +
                "                \"id\": \"2\",\n" +
                "                        \"name\": \"高中\",\n" +
                "                        \"grade\": [{\n" +
                "                    \"id\": \"11\",\n" +
                "                            \"name\": \"高一\"\n" +
                "                }, {\n" +
                "                    \"id\": \"13\",\n" +
                "                            \"name\": \"高二\"\n" +
                "                }, {\n" +
                "                    \"id\": \"12\",\n" +
                "                            \"name\": \"高三\"\n" +
                "                }],\n" +
                "                \"subject\": [{\n" +
                "                    \"id\": \"10\",\n" +
                "                            \"name\": \"语文\"\n" +
                "                }, {\n" +
                "                    \"id\": \"11\",\n" +
                "                            \"name\": \"数学\"\n" +
                "                }, {\n" +
                "                    \"id\": \"12\",\n" +
                "                            \"name\": \"英语\"\n" +
                "                }, {\n" +
                "                    \"id\": \"13\",\n" +
                "                            \"name\": \"物理\"\n" +
                "                }, {\n" +
                "                    \"id\": \"14\",\n" +
                "                            \"name\": \"化学\"\n" +
                "                }, {\n" +
                "                    \"id\": \"15\",\n" +
                "                            \"name\": \"生物\"\n" +
                "                }, {\n" +
                "                    \"id\": \"16\",\n" +
                "                            \"name\": \"政治\"\n" +
                "                }, {\n" +
                "                    \"id\": \"17\",\n" +
                "                            \"name\": \"历史\"\n" +
                "                }, {\n" +
                "                    \"id\": \"18\",\n" +
                "                            \"name\": \"地理\"\n" +
                "                }, {\n" +
                "                    \"id\": \"23\",\n" +
                "                            \"name\": \"信息技术\"\n" +
                "                }]\n" +
                "            }],\n" +
                "            \"jobtile\": [{\n" +
                "                \"id\": \"1\",\n" +
                "                        \"name\": \"正高级教师\"\n" +
                "            }, {\n" +
                "                \"id\": \"2\",\n" +
                "                        \"name\": \"高级教师\"\n" +
                "            }, {\n" +
                "                \"id\": \"3\",\n" +
                "                        \"name\": \"一级教师\"\n" +
                "            }, {\n" +
                "                \"id\": \"4\",\n" +
                "                        \"name\": \"二级教师\"\n" +
                "            }, {\n" +
                "                \"id\": \"5\",\n" +
                "                        \"name\": \"三级教师\"\n" +
                "            }, {\n" +
                "                \"id\": \"6\",\n" +
                "                        \"name\": \"无\"\n" +
                "            }]\n" +
                "        }\n" +
                "        }";
        callBack.onSuccess(new ResponseInfo<T>(null,ret, true));
    }
    
    
    /**
     * Pages through the shared resource list. The query parameters are read by position, not by
     * name: index 0 is the page index, 1 the page size, 2 maxid. Any failure, such as fewer than
     * three parameters, a non-numeric size or an unreadable file, ends in onFailure and skips
     * onSuccess.
     */
    private <T> void getMyResource(RequestParams params, RequestCallBack<T> callBack){
    	
    	JSONObject obj = new JSONObject();
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            JSONObject resultobject = new JSONObject();
            JSONArray resultlist = new JSONArray();
    		
    		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    +"/resourceList");
            // The first call creates the file holding an empty list, so later calls and
            // uploadResource find something to read.
            if(!file.exists())
    		{
                file.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream( fileOutputStream );
                ArrayList<String> resourceList = new ArrayList<String>();
                objectOutputStream.writeObject(resourceList);
                objectOutputStream.close();
                fileOutputStream.close();
    		}
            
            fileInputStream = new FileInputStream(file);
            objectInputStream = openResourceList( fileInputStream );
            ArrayList<String> loadList = (ArrayList<String>)objectInputStream.readObject();

            // String.valueOf gives each pair's "name=value" form, and the text after its last '='
            // is taken as the value.
            String pageindex = String.valueOf(params.getQueryStringParams().get(0));
            String pagesize = String.valueOf(params.getQueryStringParams().get(1));
            String maxid = String.valueOf(params.getQueryStringParams().get(2));
            
            String pageindex2 = pageindex.substring(pageindex.lastIndexOf("=") + 1);
            String pagesize2 = pagesize.substring(pagesize.lastIndexOf("=") + 1);
            String maxid2 = maxid.substring(maxid.lastIndexOf("=") + 1);
            
            // A maxid of "0" is replaced by the highest index: with five stored names it becomes
            // "4", and with an empty list "-1". Any other value is echoed back unchanged.
            if(maxid2.equals("0")){
                maxid2 = String.valueOf(loadList.size()-1);
            }
            
            int psize = Integer.parseInt(pagesize.substring(pagesize.lastIndexOf("=") + 1));
            int pindex = Integer.parseInt(pageindex.substring(pageindex.lastIndexOf("=") + 1));
            
            int allcount = loadList.size();
            int resoureSize;
            int resoureId = loadList.size();
            
            // The count is page size times page index, capped at the list size, and is not an
            // offset into the list. With 7 names and size 5, page 1 returns ids 6 to 2 and page 2
            // returns all seven, ids 6 to 0.
            if(allcount >= psize*pindex)
            	resoureSize = psize*pindex;
            else
            	resoureSize = allcount;
            
            // newest entries first, walking the list from its end
    		for(int i=0;i<resoureSize;i++){
    			resoureId--;
    			String fileMess = loadList.get(resoureId);
    			boolean isType = false;
    			JSONObject result = new JSONObject();
    			// Each id is the entry's index in the stored list, which is what deleteResource
    			// expects.
    			result.put("id", resoureId);
                
    			// The extension is taken from the last '.' and matched case-sensitively, so ".MP4"
    			// gets no type. A name with no '.' makes substring throw. The catch below then
    			// reports a failure.
    			String type = fileMess.substring(fileMess.lastIndexOf("."));
    			// PowerPoint extensions are checked first. isType then keeps the video and
    			// document lists from overriding a match.
    			String[] ppttype={".ppt",".pptx"};
    			for(String m:ppttype){
    				if(m.equals(type)){
    					result.put("type", "动态PPT");
    					isType = true;
    				}
    			}
    			String[] videotype={".mp4",".mkv",".wmv",".flv",".f4v",".avi",".mov",".asf",".navi",".rmvb",".3gp",".mpg",".mpeg"};
    			if(!isType)
    				for(String m:videotype){
    					if(m.equals(type)){
    						result.put("type", "视频");
    						isType = true;
    					}
    				}
    			// An extension found in none of the three lists leaves "type" out of the entry.
    			// The entry is still added.
    			String[] wordtype = {".doc",".docx",".xls",".xlsx",".txt",".pdf"};
    			if(!isType)
    				for(String m:wordtype){
    					if(m.equals(type)){
        					result.put("type", "文档");
    						}
    					}
                // The name is the file name up to its last '.', so "a.b.mp4" is listed as "a.b".
                result.put("name", fileMess.substring(0,fileMess.lastIndexOf(".")));
                // Every entry points at the same local HTML page, whatever file it names.
                result.put("url", "file://"+Environment.getExternalStorageDirectory().getPath()+"/html5/test/Data/pres.html");
                result.put("status", "1");
                resultlist.put(result);
                objectInputStream.close();
                fileInputStream.close();   			
    		}
    		obj.put("code", "0");
            resultobject.put("pageindex", pageindex2);
            resultobject.put("pagesize", pagesize2);
            resultobject.put("maxid", maxid2);
            // total is always the full list size, not the number of entries returned.
            resultobject.put("total", allcount);
            resultobject.put("list", resultlist);
            obj.put("result", resultobject);
    		 
    	}catch (Exception e) {
            e.printStackTrace();
            callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
            return;
        } finally {
            closeQuietly(objectInputStream);
            closeQuietly(fileInputStream);
        }
    
        
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }
    
    /**
     * Appends the name from the third query parameter (index 2) to the shared list, taking the
     * text after its last '='. Duplicates are kept, and the new entry gets the highest index, so
     * getMyResource lists it first.
     */
    private <T> void uploadResource(RequestParams params, RequestCallBack<T> callBack){
    	JSONObject obj = new JSONObject();
    	try{
            obj.put("code", "0");
            JSONObject result = new JSONObject();
    		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    +"/resourceList");
    		
    		// When the list file does not exist yet, nothing is stored and the reply still reports
    		// success. The file only appears once getMyResource has run.
    		if(file.exists())
            {
                FileInputStream fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream = openResourceList( fileInputStream );
                
                String name = String.valueOf(params.getQueryStringParams().get(2));
                String filename = name.substring(name.lastIndexOf("=") + 1);
                ArrayList<String> loadList = (ArrayList<String>)objectInputStream.readObject();
                // The input streams are closed before the FileOutputStream below reopens the same
                // file. That stream truncates the file, and the whole list is written back.
                objectInputStream.close();
                fileInputStream.close();
                loadList.add(filename);
                
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream( fileOutputStream );
                objectOutputStream.writeObject(loadList);
                objectOutputStream.close();
                fileOutputStream.close();
                
    		}
            obj.put("result", result);
    	}catch (Exception e) {
            e.printStackTrace();
        }
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }
    
    /**
     * Removes a resource by the id in the first query parameter. That id is the list index that
     * getMyResource reported.
     */
    private <T> void deleteResource(RequestParams params, RequestCallBack<T> callBack){
    	JSONObject obj = new JSONObject();
    	try{
            obj.put("code", "0");
            JSONObject result = new JSONObject();
    		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    +"/resourceList");
    		
    		if(file.exists())
            {
                FileInputStream fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream = openResourceList( fileInputStream );
                
                String idMess = String.valueOf(params.getQueryStringParams().get(0));
                String id = idMess.substring(idMess.lastIndexOf("=") + 1);
                ArrayList<String> loadList = (ArrayList<String>)objectInputStream.readObject();
                objectInputStream.close();
                fileInputStream.close();
                // the resource id is its index in the stored list
                loadList.remove(Integer.parseInt(id));
                
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream( fileOutputStream );
                objectOutputStream.writeObject(loadList);
                objectOutputStream.close();
                fileOutputStream.close();  
    		}
            obj.put("result", result);
    	}catch (Exception e) {
            e.printStackTrace();
        }
        callBack.onSuccess(new ResponseInfo<T>(null, obj.toString(), true));
    }

}
