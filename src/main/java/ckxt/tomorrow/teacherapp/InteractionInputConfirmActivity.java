/*
 * Shows the name of the file passed in the "path" extra and lets the user pick a period, grade and
 * subject for it, then uploads the file with those ids. getBaseInfo builds name-to-id tables from
 * the shared base data, initView hooks the three text views to onClick, and setData prefills
 * period and subject from the account. Each tap opens a choice dialog, and onActivityResult writes
 * the picked name back. Confirm checks each shown name against the tables, sets mSend to false to
 * block repeat taps, and starts the upload; a failure before progress reaches 100% sets mSend back
 * to true.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.FileUtil;
import ckxt.tomorrow.publiclibrary.common.InputConfirmLoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.common.InsertCourseOperLog;
import ckxt.tomorrow.publiclibrary.common.KeyValueList;
import ckxt.tomorrow.publiclibrary.common.LoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.entity.BaseDataEntity;
import ckxt.tomorrow.publiclibrary.webInterface.ResourceInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: InteractionInputConfirmActivity
 * @Description: 弹出选择学段、年级、学科的界面，确认后上传所选文件。
 */
public class InteractionInputConfirmActivity extends Activity implements
        View.OnClickListener {

    /**
     * Keyed by period name; each value maps subject name to subject id for that period.
     */
    private Map<String, KeyValueList> mSubjects;
    private Map<String, KeyValueList> mGrades;
    /**
     * Maps period name to period id, and is the first check every selection path makes.
     */
    private KeyValueList mPeriods;

    private TextView mPeriodTextView;
    private TextView mSubjectTextView;
    private TextView mGradeTextView;
    private Button mConfirm;

    /**
     * Request codes for startActivityForResult; the grade code 3 matches the "3" dialogtype sent
     * for grades.
     */
    private static final int CHOICECODEPERIOD = 0;
    private static final int CHOICECODESUBJECT = 1;
    private static final int CHOICECODEGRADE = 3;
    /**
     * Stays false from a confirmed send until an upload fails before completion, so taps in
     * between only show a toast.
     */
    private boolean mSend = true;
    /**
     * Set once the progress text reads 100%, so a later failure callback is treated as a finished
     * upload.
     */
    private boolean mCompleteUpload = false;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interaction_main_right_menu_confirm_input_dialog);

        // getBaseInfo must run before setData, which checks names against its tables, and initView
        // must run first so setData has views to fill.
        mContext = this;
        getBaseInfo();
        initView();
        setData();

        mConfirm = (Button) findViewById(R.id.btnConfirm);
        TextView mFileName = (TextView) findViewById(R.id.file_name);

        // getFileName calls lastIndexOf on this value, so the caller must supply the path extra.
        final String path = getIntent().getStringExtra("path");
        final String fileName = getFileName(path);
        mFileName.setText(fileName);
        mConfirm.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (mSend) {
                    String periodName = mPeriodTextView.getText().toString();

                    // The view may still show the "点击选择" placeholder, which no table contains, so
                    // this rejects an unchosen period.
                    if (!mPeriods.contains(periodName)) {
                        ToastMsg.show("请先选择学段");
                        return;
                    }

                    KeyValueList grade = mGrades.get(periodName);

                    String gradename = mGradeTextView.getText().toString();
                    // A period with no grades has no map entry, hence the null check before
                    // contains.
                    if (grade == null || !grade.contains(gradename)) {
                        ToastMsg.show("请先选择年级");
                        return;
                    }

                    String gradeid = mGrades.get(periodName).get(gradename);

                    String subjectName = mSubjectTextView.getText().toString();
                    KeyValueList subject = mSubjects.get(periodName);
                    if (subject == null || !subject.contains(subjectName)) {
                        ToastMsg.show("请先选择学科");
                        return;
                    }

                    // Cleared before the upload starts so a second tap during the upload falls
                    // into the toast branch.
                    mSend = false;
                    String subjectId = mSubjects.get(periodName).get(subjectName);
                    uploadResource(path, gradeid, subjectId, fileName);
                    String mFName = getFileName(path);
                    // The type is the text after the last dot, e.g. "a.b.pdf" gives "pdf"; a name
                    // with no dot yields the whole name.
                    String[] nameArr = mFName.split("\\.");
                    String remake = "文件名称=" + mFName + "|文件类型=" + nameArr[nameArr.length - 1];
                    String type = getResources().getString(R.string.opertype_zldr_bdsc);
                    InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext,type,remake,InsertCourseOperLog.singleton.getOperLogNumb(mContext),3);
                    // uploadResource cleared this flag before opening the upload dialog; it is set
                    // back once the upload and log request are issued.
                    LoadingDisplayHelper.singleton.mIsShow = true;
				} else {
                    ToastMsg.show("文件正在上传中...");
                }
            }
        });
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/doc/a.pdf" gives "a.pdf", or null when
     * the path has no slash.
     */
    public String getFileName(String path) {
        String mResult = null;
        int mIndex = path.lastIndexOf("/");
        if (mIndex != -1) {
            mResult = path.substring(mIndex + 1);
        }
        return mResult;
    }

    /**
     * 上传文件，并在对话框中显示上传进度
     */
    private void uploadResource(String uri, String grade,
                                String subject, String name) {
        // Clears the general loading flag, then shows the dedicated upload dialog, which cannot be
        // cancelled so the user waits for a callback.
        LoadingDisplayHelper.singleton.mIsShow = false;
        InputConfirmLoadingDisplayHelper.singleton.show(this);

        InputConfirmLoadingDisplayHelper.singleton.setInfo("文件正在拼命上传中，请稍等~");
        InputConfirmLoadingDisplayHelper.singleton.mDialog.setCancelable(false);

        ResourceInterface.uploadResource(uri, grade, subject, name,
                new WebInterfaceGetResult(this) {

                    @Override
                    protected void onSuccess(WebInterfaceResult result) {
                        InputConfirmLoadingDisplayHelper.singleton.hide();
                        // Closing the activity on success returns to the caller; mSend is left
                        // false since the screen is gone.
                        InteractionInputConfirmActivity.this.finish();
                    }

                    @Override
                    protected void onFailure(int errCode, String errInfo) {
                        // Progress may have reached 100% before the failure arrives; that case
                        // closes the screen like a success instead of re-enabling confirm.
                        if (mCompleteUpload) {
                            InputConfirmLoadingDisplayHelper.singleton.hide();
                            InteractionInputConfirmActivity.this.finish();
                        } else {
                            InputConfirmLoadingDisplayHelper.singleton.hide();
                            // Re-enables confirm so the user can retry after reading the error
                            // toast.
                            mSend = true;
                            ToastMsg.show(errInfo);
                        }
                    }

                    @Override
                    public void loading(long total, long current) {
                        super.loading(total, current);
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        numberFormat.setMaximumFractionDigits(1);
                        // Percentage with at most one fraction digit in the default locale, e.g.
                        // 512 of 1024 bytes gives "50" and 333 of 1000 gives "33.3".
                        String result = numberFormat.format(((float) current / (float) total) * 100);
                        InputConfirmLoadingDisplayHelper.singleton
                                .setInfo("文件大小：" + FileUtil.FormetFileSize(total, FileUtil.SIZETYPE_MB) + "M，已上传" + result + "%，请稍等~");
                        // Exact string match; with the formatter's half-even rounding, 99.96% also
                        // formats as "100".
                        if (result.equals("100")) {
                            mCompleteUpload = true;
                        }
                    }

                });
    }

    /**
     * Fills mPeriods, mGrades and mSubjects from the "BaseInfo" entry, keyed by display names,
     * because the views hold names and the upload needs ids.
     */
    private void getBaseInfo() {
        BaseDataEntity entity = (BaseDataEntity) DataDictionary.singleton
                .getData("BaseInfo");

        // id and name are reused for periods, grades and subjects, so later lookups use
        // period.name rather than name.
        String id, name;
        mPeriods = new KeyValueList();
        mGrades = new HashMap<String, KeyValueList>();
        mSubjects = new HashMap<String, KeyValueList>();
        for (int i = 0; i < entity.periodList.size(); i++) {
            BaseDataEntity.Period period = entity.periodList.get(i);// 获取第i个学段
            id = period.id;// 获取学段编号
            name = period.name;// 获取学段名称
            mPeriods.put(name, id);

            // A period with no grades gets no grade map and also skips its subjects, so such a
            // period cannot pass the subject check.
            if (period.gradeList.isEmpty()) {
                continue;
            }

            mGrades.put(name, new KeyValueList());
            for (int j = 0; j < period.gradeList.size(); j++) {
                BaseDataEntity.Grade grade = period.gradeList.get(j);// 获取第j个年级
                id = grade.id;// 获取年级编号
                name = grade.name;// 获取年级名称
                mGrades.get(period.name).put(name, id);
            }

            // A period with grades but no subjects keeps its grade map but has no subject entry.
            if (period.subjectList.isEmpty()) {
                continue;
            }

            mSubjects.put(period.name, new KeyValueList());
            for (int j = 0; j < period.subjectList.size(); j++) {
                BaseDataEntity.Subject subject = period.subjectList.get(j);// 获取第j个学科
                id = subject.id;// 获取学科编号
                name = subject.name;// 获取学科名称
                mSubjects.get(period.name).put(name, id);
            }
        }
    }

    /**
     * 从数据对象中获取数据并显示在视图上
     */
    private void setData() {
        // Only period and subject are prefilled; grade always starts as whatever the layout shows
        // and must be picked.
        AccountEntity account = DataDictionary.singleton.getAccount();
        if (account.periodname == null || account.periodname.isEmpty()) {
            return;
        }

        // A saved period name that is no longer in the base data is ignored, leaving the views
        // unchanged.
        if (!mPeriods.contains(account.periodname)) {
            return;
        }

        mPeriodTextView.setText(account.periodname);
        if (account.subjectname == null || account.subjectname.isEmpty()) {
            return;
        }

        KeyValueList subjectsKV = mSubjects.get(account.periodname);
        // The subject is shown only if it belongs to the prefilled period.
        if (subjectsKV == null || !subjectsKV.contains(account.subjectname)) {
            return;
        }

        mSubjectTextView.setText(account.subjectname);
    }

    private void initView() {
        mPeriodTextView = (TextView) findViewById(R.id.period_name);
        mPeriodTextView.setOnClickListener(this);

        mSubjectTextView = (TextView) findViewById(R.id.subject_name);
        mSubjectTextView.setOnClickListener(this);

        mGradeTextView = (TextView) findViewById(R.id.class_name);
        mGradeTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch because the grade and subject lists both depend on the chosen
        // period.
        final String periodName = mPeriodTextView.getText().toString();
        switch (v.getId()) {
            case R.id.period_name:
                Intent intent0 = new Intent();
                intent0.setClass(this, TeacherInfoCompleteChoiceDialogActivity.class);
                intent0.putExtra("dialogtype", "0");
                Bundle bundlekey0 = new Bundle();
                // Only names are sent to the dialog; the ids stay in the local tables for the
                // confirm step.
                bundlekey0.putStringArrayList("list", mPeriods.getKeys());
                intent0.putExtras(bundlekey0);
                startActivityForResult(intent0, CHOICECODEPERIOD);
                break;
            case R.id.class_name:
                // 如果未选择学段，则提示用户先选择学段
                if (!mPeriods.contains(periodName)) {
                    ToastMsg.show("请先选择学段");
                    return;
                }

                // A valid period without grades gets an empty list, so the dialog opens with no
                // choices instead of failing.
                KeyValueList mGradetextList = mGrades.containsKey(periodName) ? mGrades.get(periodName) : new KeyValueList();
                Intent intent2 = new Intent();
                intent2.setClass(this, TeacherInfoCompleteChoiceDialogActivity.class);
                intent2.putExtra("dialogtype", "3");
                Bundle bundle2 = new Bundle();
                bundle2.putStringArrayList("list", mGradetextList.getKeys());
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, CHOICECODEGRADE);
                break;
            case R.id.subject_name:
                // 如果未选择学段，则提示用户先选择学段
                if (!mPeriods.contains(periodName)) {
                    ToastMsg.show("请先选择学段");
                    return;
                }

                // Same fallback as grades: a period without subjects yields an empty choice list.
                KeyValueList subjectsKV = mSubjects.containsKey(periodName) ? mSubjects.get(periodName) : new KeyValueList();

                Intent intent1 = new Intent();
                intent1.setClass(this, TeacherInfoCompleteChoiceDialogActivity.class);
                intent1.putExtra("dialogtype", "1");
                Bundle bundle1 = new Bundle();
                bundle1.putStringArrayList("list", subjectsKV.getKeys());
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, CHOICECODESUBJECT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog's choice comes back as the "data" extra; a null intent means nothing was
        // chosen and every case leaves its view unchanged.
        String dataValue = null;
        if (data != null) {
            dataValue = data.getStringExtra("data");
        }
        switch (requestCode) {
            case CHOICECODEPERIOD:
                if (data == null) {
                    break;
                }
                // Picking a different period puts the subject and grade back to the placeholder,
                // since their old names may not exist under the new period; re-picking the same
                // period keeps them.
                if (!mPeriodTextView.getText().toString().equals(dataValue)) {
                    mPeriodTextView.setText(dataValue);
                    mSubjectTextView.setText("点击选择");
                    mGradeTextView.setText("点击选择");
                } else {
                    break;
                }
                break;
            case CHOICECODESUBJECT:
                if (data == null) {
                    break;
                }
                // Subject and grade results are shown as returned; confirm rechecks them against
                // the tables before uploading.
                mSubjectTextView.setText(dataValue);
                break;
            case CHOICECODEGRADE:
                if (data == null) {
                    break;
                }
                mGradeTextView.setText(dataValue);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
