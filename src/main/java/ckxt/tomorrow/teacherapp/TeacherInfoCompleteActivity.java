/*
 * Lets a teacher fill in account, phone, summary, period, subject, job title and head photo, then
 * submits them and opens InteractionMainActivity on success. onCreate runs initView, getBaseInfo
 * and setData in that order: first the views, then name-to-id lists built from the cached
 * "BaseInfo" data, then the stored account, shown only where its names match those lists. Each
 * choice field launches TeacherInfoCompleteChoiceDialogActivity, and onActivityResult writes the
 * picked name back. sendUserInfo validates the shown text, resolves names to ids, and either
 * uploads a new photo first or reuses the existing head picture name.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.FaceDetectHelper;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.ImageInputHelper;
import ckxt.tomorrow.publiclibrary.common.KeyValueList;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.BaseDataEntity;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.webInterface.AccountInterface;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 老师个人信息设置页面
 */
public class TeacherInfoCompleteActivity extends Activity implements View.OnClickListener {

    //老师信息完成页面属性
    private EditText mSummary, telephone, accountnumber;
    /**
     * These views hold the chosen names. The ids sent to the server are looked up from this text
     * at submit time, and the text "点击选择" marks a field with no choice.
     */
    private TextView mPeriodTextView, mSubjectTextView, mJobtileTextView;
    private ImageView userHeadImg;
    /**
     * Starts as the stored head picture URL, and becomes a local file path once a new photo passes
     * face detection.
     */
    private String userHeadImgUrl = null;//载入的头像设置
    /**
     * Set only in setImageInput after a face is found. It decides whether submitting uploads the
     * photo first or asks the user to confirm the existing one.
     */
    private boolean mChangeHeadImg = false;//头像是否修改

    /**
     * These request codes are also the cases onActivityResult handles. Any other code goes to
     * imageInputHelper.
     */
    private static final int CHOICECODEPERIOD = 0;//学段选择结果码
    private static final int CHOICECODESUBJECT = 1;//学科选择结果码
    private static final int CHOICECODEJOBTILE = 2;//职务选择结果码

    private String mPeriodId = null;
    private String mSubjectId = null;
    private String mJobtileId = null;
    private KeyValueList mPeriods;
    /**
     * Subject lists keyed by period name. A period with no subjects has no entry, so get can
     * return null.
     */
    private Map<String, KeyValueList> mSubjects;
    private KeyValueList mJobtiles;

    private Context mContext;

    private ImageInputHelper imageInputHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherinfocomplete);

        initView();
        getBaseInfo();
        setData();
    }

    /**
     * DataDictionary must already hold a BaseDataEntity under "BaseInfo" before this activity
     * starts. The loops read its periodList and JobTileList directly.
     */
    private void getBaseInfo() {
        BaseDataEntity mBaseData = (BaseDataEntity) DataDictionary.singleton.getData("BaseInfo");
        mPeriods = new KeyValueList();
        mSubjects = new HashMap<>();
        mJobtiles = new KeyValueList();
        for(int i = 0;i<mBaseData.periodList.size();i++){
            BaseDataEntity.Period period = mBaseData.periodList.get(i);
            // Period names are the keys shown in the dialog. Their ids are only looked up later,
            // by name.
            mPeriods.put(period.name,period.id);
            // Periods without subjects get no map entry. onClick handles that case by sending an
            // empty list.
            if(!period.subjectList.isEmpty()){
                mSubjects.put(period.name,new KeyValueList());
                for(int j = 0;j<period.subjectList.size();j++){
                    BaseDataEntity.Subject subject = period.subjectList.get(j);
                    mSubjects.get(period.name).put(subject.name,subject.id);
                }
            }
        }
        for(int i =0;i<mBaseData.JobTileList.size();i++){
            BaseDataEntity.JobTile jobTile = mBaseData.JobTileList.get(i);
            mJobtiles.put(jobTile.name,jobTile.id);
        }
    }

    /**
     * Runs after getBaseInfo because the restore checks below look names up in mPeriods, mSubjects
     * and mJobtiles.
     */
    private void setData() {
        mContext = this;
        ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(this);
        imageInputHelper = new ImageInputHelper(this);
        AccountEntity account = DataDictionary.singleton.getAccount();
        imageAsyncHelper.display(userHeadImg, account.headpic);
        // An empty stored head picture leaves userHeadImgUrl null. An unchanged photo then fails
        // the "请设置头像" check in sendUserInfo.
        if (account.headpic.length() != 0) {
            userHeadImgUrl = account.headpic;
        }
        accountnumber.setText(account.username);
        telephone.setText(account.tel);
        mSummary.setText(account.summary);
        // A stored name is restored only if it still exists in the base data. Otherwise the field
        // keeps its layout text and its id stays null.
        if (account.periodname != null && !account.periodname.isEmpty() && mPeriods.contains(account.periodname)) {
            mPeriodTextView.setText(account.periodname);
            mPeriodId = account.periodid;
        }
        // The subject is checked against the subject list of the stored period. If that period has
        // no entry in mSubjects, the subject is not restored.
        if (account.subjectname != null && !account.subjectname.isEmpty() && mSubjects.get(account.periodname) != null && mSubjects.get(account.periodname).contains(account.subjectname)) {
            mSubjectTextView.setText(account.subjectname);
            mSubjectId = account.subjectid;
        }
        if (account.jobtilename != null && !account.jobtilename.isEmpty() && mJobtiles.contains(account.jobtilename)) {
            mJobtileTextView.setText(account.jobtilename);
            mJobtileId = account.jobtileid;
        }
    }

    private void initView() {
        userHeadImg = (ImageView) findViewById(R.id.user_head_img);
        userHeadImg.setOnClickListener(this);

        accountnumber = (EditText) findViewById(R.id.accountnumber_ed);
        telephone = (EditText) findViewById(R.id.telephone_ed);
        mSummary = (EditText) findViewById(R.id.summary_ed);

        mPeriodTextView = (TextView) findViewById(R.id.period_tv);
        mPeriodTextView.setOnClickListener(this);
        mSubjectTextView = (TextView) findViewById(R.id.subject_tv);
        mSubjectTextView.setOnClickListener(this);
        mJobtileTextView = (TextView) findViewById(R.id.jobtile_tv);
        mJobtileTextView.setOnClickListener(this);

        Button completebtn = (Button) findViewById(R.id.complete_btn);
        completebtn.setOnClickListener(this);
    }

    public void onClick(View v) {
        // The period name is read before the switch because the subject case needs it to choose
        // its subject list.
        String period = mPeriodTextView.getText().toString();
        switch (v.getId()) {
            case R.id.period_tv:
                Intent intent1 = new Intent();
                intent1.setClass(this, TeacherInfoCompleteChoiceDialogActivity.class);
                // dialogtype is sent as a string that the dialog parses to an int. choicePosition
                // carries the current text so the dialog's adapter can mark it.
                intent1.putExtra("dialogtype", "0");
                intent1.putExtra("choicePosition", mPeriodTextView.getText().toString());
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("list",mPeriods.getKeys());
                intent1.putExtras(bundle);
                startActivityForResult(intent1, CHOICECODEPERIOD);
                break;
            case R.id.subject_tv:
                // The period text must be a real period name, so the placeholder text fails this
                // check and the subject dialog does not open.
                if(!mPeriods.contains(period)){
                    ToastMsg.show("请先选择学段");
                    break;
                }
                KeyValueList subjects = mSubjects.get(period);
                // A period with no subjects yields an empty list, so the dialog opens with nothing
                // to pick.
                if (subjects == null) {
                    subjects = new KeyValueList();
                }
                Intent intent2 = new Intent();
                intent2.setClass(this, TeacherInfoCompleteChoiceDialogActivity.class);
                intent2.putExtra("dialogtype", "1");
                intent2.putExtra("choicePosition", mSubjectTextView.getText().toString());
                Bundle bundle2 = new Bundle();
                bundle2.putStringArrayList("list", subjects.getKeys());
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, CHOICECODESUBJECT);
                break;
            case R.id.jobtile_tv:
                Intent intent3 = new Intent();
                intent3.setClass(this, TeacherInfoCompleteChoiceDialogActivity.class);
                intent3.putExtra("dialogtype", "2");
                intent3.putExtra("choicePosition", mJobtileTextView.getText().toString());
                Bundle bundle3 = new Bundle();
                bundle3.putStringArrayList("list", mJobtiles.getKeys());
                intent3.putExtras(bundle3);
                startActivityForResult(intent3, CHOICECODEJOBTILE);
                break;
            case R.id.user_head_img:
                setImageInput();
                break;
            case R.id.complete_btn:
                // A new photo is submitted directly. Otherwise a dialog asks the user to confirm
                // the existing photo or go back to image input.
                if (mChangeHeadImg) {
                    sendUserInfo(mChangeHeadImg);
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle("温馨提示")
                            .setMessage("亲 你的照片设置正确了吗？")
                            .setPositiveButton("正确", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    sendUserInfo(mChangeHeadImg);
                                }
                            }).setNegativeButton("设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setImageInput();
                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * Matches exactly eleven digits starting with 1. For example, "13800001111" passes, while the
     * ten-digit "1380000111" fails, as does any number with a "+" or spaces.
     */
    public static boolean isPhone(String mobiles) {
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Accepts an existing head picture only if its URL contains the fixed marker text. Local paths
     * from setImageInput go through the upload branch and are not checked here.
     */
    public static boolean isHead(String headpic) {
        return headpic.contains("img.example");
    }

    /**
     * 老师完善个人信息
     */
    private void sendUserInfo(boolean changeHeadImg) {
        final String username = accountnumber.getText().toString();//账号
        final String usertelephone = telephone.getText().toString();//用户的电话号码
        String perioddata = mPeriodTextView.getText().toString();//学段
        String subject = mSubjectTextView.getText().toString();//学科
        String jobtile = mJobtileTextView.getText().toString();//职务
        final String summary = mSummary.getText().toString();//个人简介
        // Checks run in this order: all fields filled, then phone format, then summary length.
        // Each failure shows one toast and stops the submission.
        if (username.length() != 0 && usertelephone.length() != 0
                && !perioddata.equals("点击选择") && !subject.equals("点击选择") && !jobtile.equals("点击选择")
                && summary.length() != 0) {
            if (!isPhone(usertelephone)) {
                ToastMsg.show("请输入正确的手机号");
            } else {
                // This branch checks only the minimum of 20 characters.
                if (summary.length() < 20) {
                    ToastMsg.show("个人简介长度20-300个字!");
                } else {
                    // Ids are resolved from the displayed names at submit time. This replaces any
                    // ids that setData restored with the ones matching what the user sees.
                    String tmp = mPeriodTextView.getText().toString();
                    mPeriodId = mPeriods.get(tmp);
                    String periodStr = tmp;
                    tmp = mSubjectTextView.getText().toString();
                    // Looks the subject up in the list of the displayed period. onActivityResult
                    // keeps the two in step by resetting the subject whenever the period changes.
                    mSubjectId = mSubjects.get(periodStr).get(tmp);
                    tmp = mJobtileTextView.getText().toString();
                    mJobtileId = mJobtiles.get(tmp);

                    // With a new photo, the local file is uploaded first. The completion request
                    // is sent only from the upload's success callback, using the uploaded file
                    // name.
                    if (changeHeadImg) {
                        BaseInfoInterface.uploadImage(userHeadImgUrl, new WebInterfaceGetResult(mContext) {
                            @Override
                            protected void onSuccess(WebInterfaceResult result) {
                                FileUrlEntity fileUrlEntity = result.ResultObject(FileUrlEntity.class);
                                // The head picture id is the uploaded file name up to its first
                                // underscore. For example, "abc_180.jpg" gives "abc", and a name
                                // without an underscore is used whole.
                                String headpic = fileUrlEntity.name.split("_")[0];
                                AccountInterface.completeTeacherInfo(username, usertelephone, mPeriodId, mSubjectId, mJobtileId, summary, headpic, new WebInterfaceGetResult(mContext) {
                                    @Override
                                    protected void onSuccess(WebInterfaceResult result) {
                                        ToastMsg.show("信息已设置成功");
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, InteractionMainActivity.class);
                                        startActivity(intent);
                                        // finish() removes this page, so leaving the main screen
                                        // does not come back here.
                                        finish();
                                    }

                                    @Override
                                    protected void onFailure(int code, String errInfo) {
                                        ToastMsg.show(errInfo);
                                    }
                                });
                            }

                            @Override
                            protected void onFailure(int code, String errInfo) {
                                ToastMsg.show(errInfo);
                            }
                        });
                    } else {
                        // Without a new photo, the existing head URL must be present and pass
                        // isHead before anything is sent.
                        if (userHeadImgUrl == null || !isHead(userHeadImgUrl)) {
                            ToastMsg.show("请设置头像");
                        } else {
                            // Takes the last path segment and keeps the part before its first
                            // underscore, for example ".../heads/abc_200.jpg" gives "abc". This
                            // gives the same form of name as the upload branch sends.
                            String[] x = userHeadImgUrl.split("/");
                            String headpic = x[x.length - 1].split("_")[0];
                            AccountInterface.completeTeacherInfo(username, usertelephone, mPeriodId, mSubjectId, mJobtileId, summary, headpic, new WebInterfaceGetResult(mContext) {
                                @Override
                                protected void onSuccess(WebInterfaceResult result) {
                                    ToastMsg.show("信息已设置成功");
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, InteractionMainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                protected void onFailure(int code, String errInfo) {
                                    ToastMsg.show(errInfo);
                                }
                            });
                        }
                    }
                }
            }
        } else {
            ToastMsg.show("请填写所有信息");
        }
    }

    //拍照截取
    private void setImageInput() {
        // Opens image input with cropping. On a result, the photo is kept only if FaceDetectHelper
        // finds a face in it.
        imageInputHelper.setCrop(180);
        imageInputHelper.show(new ImageInputHelper.OnResultListener() {
            @Override
            public void onResult(String path) {
                FaceDetectHelper faceDetect = new FaceDetectHelper();
                // A rejected photo leaves userHeadImgUrl and mChangeHeadImg unchanged, so the
                // previous picture is still the one submitted.
                if (!faceDetect.detectFace(path))
                    ToastMsg.show("照片未检测到人脸，请重新拍照");
                else {
                    // Stores the local path, which the upload branch of sendUserInfo passes to
                    // BaseInfoInterface.uploadImage.
                    userHeadImgUrl = path;
                    userHeadImg.setImageBitmap(BitmapFactory.decodeFile(path));
                    mChangeHeadImg = true;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A choice dialog closed without a pick returns no intent. data is then null and the field
        // keeps its value.
        String dataStr = null;
        if (data != null)
            dataStr = data.getStringExtra("data");
        switch (requestCode) {
            case CHOICECODEPERIOD://学段
                if (data != null) {
                    // Picking a different period resets the subject to the placeholder, because
                    // each period has its own subject list. Picking the same period keeps the
                    // subject.
                    if (!mPeriodTextView.getText().toString().equals(dataStr)) {
                        mPeriodTextView.setText(dataStr);
                        mSubjectTextView.setText("点击选择");
                    }
                }
                break;
            case CHOICECODESUBJECT://学科
                if (data != null) {
                    mSubjectTextView.setText(dataStr);
                }
                break;
            case CHOICECODEJOBTILE://职务
                if (data != null)
                    mJobtileTextView.setText(dataStr);
                break;
            default:
                // Any request code other than the three choice codes is handed to
                // imageInputHelper, which is how its photo results reach it.
                imageInputHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a reminder to finish the profile. super.onKeyDown is not called for any key,
        // so the default key handling does not run from this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastMsg.show("请完善你的身份信息");
            return false;
        } else {
            return false;
        }
    }
}
