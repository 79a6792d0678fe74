/*
 * Shows per-question results of a multi-question multiple-choice round the teacher sent, and lets
 * the teacher type the correct answers so the list switches from a discreteRate figure to an error
 * rate. Once the interaction server service is bound, the sent question is found by id. Each
 * student reply becomes one "|"-separated row tagged with its reply id, and the rows are
 * transposed into per-question columns. Each column becomes one list entity holding its distinct
 * answers, their counts and a percentage. An on-screen A–F keypad edits the answer field, and
 * header taps re-sort the list, flipping direction on each tap. Row taps open a per-question
 * details screen, and the back key logs a summary of the round before closing.
 */
package ckxt.tomorrow.teacherapp;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.DateUtil;
import ckxt.tomorrow.publiclibrary.common.InsertCourseOperLog;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.teacherapp.adapter.ObjectiveAnswerResultListViewMultipleChoiceAdapter;
import ckxt.tomorrow.teacherapp.common.ObjectiveMultipleChoiceAnswerResultEntity;
import ckxt.tomorrow.teacherapp.common.VerifyThatTheAnwserIsLegal;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.HashSet;

/**
 * 多选题客观题答题结果页面
 */
public class InteractionMoreQuestionsMultipleChoiceObjectiveAnswerResultActivity extends InteractionActivityBase implements View.OnClickListener {

    Context mContext;

    /**
     * Created only inside the service bind callback, so the send button and the header listeners
     * read its list only after binding has finished.
     */
    ObjectiveAnswerResultListViewMultipleChoiceAdapter mOARListViewAdapter;
    ListView mObjectiveAnswerResultListView;

    private Button mQuestionImgBtn;
    private Button mTeacherRightAnswerSendBtn;
    private EditText mTeacherRightAnswerTv;
    private Button mA_Btn;
    private Button mB_Btn;
    private Button mC_Btn;
    private Button mD_Btn;
    private Button mE_Btn;
    private Button mF_Btn;
    private Button mPoint_Btn;
    private Button mDelete_Btn;
    private TextView mQuestionIdTv;
    private TextView mQuestionPercentTv;

    private String mQuestionUrlImg = "";
    /**
     * Id of the sent question, used to find it in the service's send history; -1 when the intent
     * carries none.
     */
    private int mQuestionId = 0;
    private int mQuestionSize = 0;
    private int mQuestionType = 0;
    private String mAnswerQuestionsTime = "";
    /**
     * Reply id of the first answer row, or "0" when there are no replies; set in the bind callback
     * and passed on by the row buttons to the details screen.
     */
    private String mSendId;
    /**
     * 1 selects the grab-answer handling, where only the first reply row is kept; any other value
     * keeps every row and pads missing students with "N".
     */
    private int mQuestionMode = 0;
    /**
     * Number of students expected to answer; each question column is padded with "N" up to this
     * size, and it gives the "N" count when nobody replied.
     */
    private int mMaxStudentSize = 0;

    private InteractionServerService mInteractionServer;
    private ServiceConnection mServiceConnection;

    /**
     * Sent question found in the service history; its mAnswers collection supplies the reply rows.
     */
    private QuestionMsg mQuestionMsg;

    /**
     * Reads the intent extras before initView and the bind, so the question id, mode and sizes are
     * already set when the bind callback runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_more_questions_objective_answer_multiple_choice_result);
        getIntentUtil();
        initView();

        // The list is built in the callback, after the service is bound, and not during onCreate
        // itself; the returned connection is kept for unbinding in onDestroy.
        mServiceConnection = InteractionService.bindService(InteractionMoreQuestionsMultipleChoiceObjectiveAnswerResultActivity.this,
                InteractionServerService.class, new InteractionService.OnBindResultListener() {

                    @Override
                    public void onResult(InteractionService service) {
                        mInteractionServer = (InteractionServerService) service;
                        // Looks the question up among sent items by mQuestionId; if it is missing,
                        // the screen shows a toast and closes without building a list.
                        mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, mQuestionId);
                        if (mQuestionMsg == null) {
                            ToastMsg.show("未找到相关问题");
                            finish();
                        } else {

                            ArrayList<String> mMsgAnswersList = new ArrayList<String>();

                            // Builds one row per reply in the form "<fields> <replyId>", for
                            // example "A|BC|D 17", with the answer fields separated by "|".
                            for (int i = 0; i < new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).size(); i++) {
                                String x = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(i).mAnswer;
                                // Literal "|" characters are removed first, and only then is the
                                // separator token turned into "|", so the only field breaks left
                                // are the ones that token marked.
                                String y = x.replace("|", "");
                                String z = y.replace("&DFJY&", "|");
                                mMsgAnswersList.add(z + " " + new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(i).mId);
                            }
                            // In grab-answer mode, every time index 1 is reached that row is
                            // removed and the scan restarts; with three rows, row 1 is removed
                            // twice, leaving only the first reply.
                            if (mQuestionMode == 1) { //抢答
                                for (int i = 0; i < mMsgAnswersList.size(); i++) {
                                    if (i == 1) {
                                        mMsgAnswersList.remove(i);
                                        i = -1;
                                    }
                                }
                            }
                            String sendId;
                            if (mMsgAnswersList.size() != 0) {
                                // The reply id is the text after the first space, so "A|BC|D 17"
                                // gives "17"; with no rows it falls back to "0".
                                sendId = mMsgAnswersList.get(0).split(" ")[1];
                            } else {
                                sendId = "0";
                            }
                            mSendId = sendId;
                            HashMap<String, ArrayList<String>> mMsgAnswersHashMap;
                            boolean isMsgAnswersHashMap;
                            if (mMsgAnswersList.size() != 0) {
                                // Transposes rows into columns keyed "0", "1", ...; rows "A|BC 5"
                                // and "B|BC 6" give {"0":[A,B], "1":[BC,BC]}.
                                mMsgAnswersHashMap = answer2ListHashMap(mMsgAnswersList);
                                isMsgAnswersHashMap = true;
                                // Outside grab-answer mode, a column whose size differs from
                                // mMaxStudentSize gets (mMaxStudentSize − reply count) "N"
                                // entries; for example, 40 students and 35 replies add five. When
                                // replies exceed the maximum, the loop adds none.
                                if (mQuestionMode != 1) {
                                    for (int i = 0; i < mMsgAnswersHashMap.size(); i++) {
                                        if (mMsgAnswersHashMap.get(i + "").size() != mMaxStudentSize) {
                                            ArrayList<String> mMsgAnswersHashMapList = mMsgAnswersHashMap.get(i + "");
                                            for (int j = 0; j < mMaxStudentSize - new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).size(); j++) {
                                                mMsgAnswersHashMapList.add("N");
                                            }
                                            mMsgAnswersHashMap.put(i + "", mMsgAnswersHashMapList);
                                        }
                                    }
                                }
                            } else {
                                mMsgAnswersHashMap = new HashMap<String, ArrayList<String>>();
                                isMsgAnswersHashMap = false;
                            }

                            // Makes one entity per question number from 0 to mQuestionSize − 1,
                            // using column i of the map for question i.
                            int mSize = mQuestionSize;
                            ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> objectiveMultipleChoiceAnswerResultList = new ArrayList<ObjectiveMultipleChoiceAnswerResultEntity>();

                            for (int i = 0; i < mSize; i++) {
                                if (mMsgAnswersHashMap.size() != 0) {
                                    ObjectiveMultipleChoiceAnswerResultEntity objectiveMultipleChoiceAnswerResultEntity = new ObjectiveMultipleChoiceAnswerResultEntity();
                                    objectiveMultipleChoiceAnswerResultEntity.setId(String.valueOf(i));
                                    // z counts distinct answers other than "N", with a floor of 1.
                                    // For the column [A, AB, A, N], the distinct values are {A,
                                    // AB, N}, which gives 3, minus "N" gives 2, so the rate is
                                    // discreteRate(1, 63).
                                    int z = allItemKeyAndSize(mMsgAnswersHashMap.get(i + "")).size();
                                    if (allItemKeyAndSize(mMsgAnswersHashMap.get(i + "")).containsKey("N")) {
                                        z = z - 1;
                                    }
                                    if (z == 0) {
                                        z = 1;
                                    }
                                    // discreteRate(1, 63) computes 1/63·100 = 1.587, which formats
                                    // as "1.59" and truncates to 1, so the percent is "1"; a
                                    // column where every student gave the same answer gives 0.
                                    String x = String.valueOf(discreteRate(z - 1, 63));
                                    objectiveMultipleChoiceAnswerResultEntity.setPercent(x);

                                    // The counts map and the sorted distinct list come from the
                                    // same column, so every entry in answer_item has a count in
                                    // answer_item_size.
                                    objectiveMultipleChoiceAnswerResultEntity.setAnswer_item_size(allItemKeyAndSize(mMsgAnswersHashMap.get(i + "")));
                                    objectiveMultipleChoiceAnswerResultEntity.setAnswer_item(allItemKey(mMsgAnswersHashMap.get(i + "")));
                                    objectiveMultipleChoiceAnswerResultEntity.setRight_ans("");
                                    objectiveMultipleChoiceAnswerResultEntity.setShow(false);

                                    objectiveMultipleChoiceAnswerResultList.add(objectiveMultipleChoiceAnswerResultEntity);

                                } else {
                                    // With no replies at all, every question gets a placeholder
                                    // that lists only "N", with count "0" and percent "0"; the
                                    // block below raises that count.
                                    ObjectiveMultipleChoiceAnswerResultEntity objectiveMultipleChoiceAnswerResultEntity = new ObjectiveMultipleChoiceAnswerResultEntity();
                                    objectiveMultipleChoiceAnswerResultEntity.setId(String.valueOf(i));

                                    objectiveMultipleChoiceAnswerResultEntity.setPercent("0");
                                    HashMap<String, String> mAnswerItemSize = new HashMap<String, String>();
                                    mAnswerItemSize.put("N", "0");
                                    objectiveMultipleChoiceAnswerResultEntity.setAnswer_item_size(mAnswerItemSize);
                                    ArrayList<String> mAnswerItem = new ArrayList<String>();
                                    mAnswerItem.add("N");
                                    objectiveMultipleChoiceAnswerResultEntity.setAnswer_item(mAnswerItem);
                                    objectiveMultipleChoiceAnswerResultEntity.setRight_ans("");
                                    objectiveMultipleChoiceAnswerResultEntity.setShow(false);

                                    objectiveMultipleChoiceAnswerResultList.add(objectiveMultipleChoiceAnswerResultEntity);
                                }
                            }

                            // m is the amount added to each "N" count. It is 0 when the columns
                            // came from replies, since padding already counted the absentees; with
                            // no replies the reply count is zero, so m equals mMaxStudentSize, and
                            // 30 students give an "N" count of 30.
                            int m;
                            if (isMsgAnswersHashMap) {
                                m = 0;
                            } else {
                                m = mMaxStudentSize - new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).size();
                            }
                            for (int i = 0; i < objectiveMultipleChoiceAnswerResultList.size(); i++) {
                                for (int j = 0; j < objectiveMultipleChoiceAnswerResultList.get(i).getAnswer_item().size(); j++) {
                                    // This is a substring test, so any item string containing "N"
                                    // gets the bump; when m is 0, the counts stay as they are.
                                    if (objectiveMultipleChoiceAnswerResultList.get(i).getAnswer_item().get(j).contains("N")) {
                                        objectiveMultipleChoiceAnswerResultList.get(i).getAnswer_item_size().put("N",
                                                (Integer.parseInt(objectiveMultipleChoiceAnswerResultList.get(i).getAnswer_item_size().get("N")) + m) + "");
                                    }
                                }
                            }

                            // Hands the adapter the detail-jump listener and the cursor-move
                            // listener, for the views it builds.
                            mOARListViewAdapter = new ObjectiveAnswerResultListViewMultipleChoiceAdapter(mContext,
                                    objectiveMultipleChoiceAnswerResultList, mClickListener, mOnClickListener);

                            mObjectiveAnswerResultListView.setAdapter(mOARListViewAdapter);
                            // A final copy of sendId, so the anonymous row listener can capture
                            // it.
                            final String s1 = sendId;
                            mObjectiveAnswerResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                    //view 当前点击条目
                                    TextView mIdTv = (TextView) view.findViewById(R.id.question_id_tv);
                                    // The test id is read from the tapped row's question_id_tv
                                    // text, so it must hold an integer for the parseInt in the
                                    // jump method.
                                    String testId = mIdTv.getText().toString();

                                    jup2InteractionStatisticsChoiceMoreQuestionsMultipleDeatilsActivity(s1, testId);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Validates the typed answers, rewrites the field in normalized form, and puts the cursor at
     * the end of the answer for the tapped question; nothing happens when the field is empty.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {  //将光标定位到某题答案的末尾
        @Override
        public void onClick(View v) {
            // The tag is a question position counted from 1, because the cursor table below is
            // read at x − 1.
            int x = Integer.parseInt((String) v.getTag());
            String rightAnswerStr = mTeacherRightAnswerTv.getText().toString().toUpperCase();
            if (rightAnswerStr.length() == 0) {

            } else {
                int n = mQuestionSize;
                // Splits on literal dots; the regex escape is needed because a bare "." would
                // match every character.
                String[] rightAnswerStrArr = rightAnswerStr.split("\\.");
                //去除字符串数组里为空的元素
                rightAnswerStrArr = VerifyThatTheAnwserIsLegal.deleteNullItem(rightAnswerStrArr);

                // Validity is decided by checkAnswer using the answer pieces and the question
                // count; if the check fails, only a toast is shown and the field is left
                // unchanged.
                if (VerifyThatTheAnwserIsLegal.checkAnswer(rightAnswerStrArr, n)) {
                    // Rejoins the pieces with single dots; once empty pieces are dropped, "AB..C"
                    // becomes "AB.C".
                    String rightAnswerStrNew = "";
                    for (int i = 0; i < rightAnswerStrArr.length; i++) {
                        if (i != rightAnswerStrArr.length - 1) {
                            String s = rightAnswerStrArr[i];
                            rightAnswerStrNew += s + ".";
                        } else {
                            String s = rightAnswerStrArr[i];
                            rightAnswerStrNew += s;
                        }
                    }
                    mTeacherRightAnswerTv.setText(rightAnswerStrNew);
                    // Records the index of each dot, then the text length, so entry k is the end
                    // of answer k+1. For "AB.C.D" that gives [2, 4, 6], and x = 2 puts the cursor
                    // at 4, just after "C".
                    ArrayList<String> point = new ArrayList<String>();
                    for (int i = 0; i < rightAnswerStrNew.length(); i++) {
                        if (rightAnswerStrNew.charAt(i) == '.') {
                            point.add(i + "");
                        }
                    }
                    point.add(rightAnswerStrNew.length() + "");

                    // Focus is forced so the selection is visible; the soft keyboard stays hidden
                    // because of setUpEditTextNothingSoftKeyboard.
                    mTeacherRightAnswerTv.setFocusable(true);
                    mTeacherRightAnswerTv.setFocusableInTouchMode(true);
                    mTeacherRightAnswerTv.requestFocus();
                    mTeacherRightAnswerTv.requestFocusFromTouch();
                    //将光标在EditText组件中移动到第x题答案的末尾
                    mTeacherRightAnswerTv.setSelection(Integer.parseInt(point.get(x - 1)));
                } else {
                    ToastMsg.show("请按照示例格式输入答案");
                }
            }
        }
    };

    /**
     * Opens the details screen for the question whose number is in the view's tag, using the reply
     * id saved in mSendId.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {  //跳转到所点击试题的答案统计页面

        @Override
        public void onClick(View v) {
            String testId = v.getTag() + "";
            jup2InteractionStatisticsChoiceMoreQuestionsMultipleDeatilsActivity(mSendId, testId);
        }
    };

    /**
     * Passes the round's context on to the details screen; the receiver reads these extras by
     * these exact keys.
     */
    private void jup2InteractionStatisticsChoiceMoreQuestionsMultipleDeatilsActivity(final String sendId, String testId) {  //跳转到单项试题具体答案统计页面
        Intent intent = new Intent();
        intent.setClass(mContext, InteractionStatisticsChoiceMoreQuestionsMultipleDeatilsActivity.class);
        // Reads questionId again from this screen's intent with the same key and default as
        // getIntentUtil, so it equals mQuestionId.
        intent.putExtra("questionId", getIntent().getIntExtra("questionId", -1));
        intent.putExtra("questionUrlImg", mQuestionUrlImg);
        intent.putExtra("questionSize", mQuestionSize);
        // testId must be a decimal integer string; any other text makes parseInt throw.
        intent.putExtra("testId", Integer.parseInt(testId));
        intent.putExtra("answerQuestionsTime", mAnswerQuestionsTime);
        intent.putExtra("answerSendId", sendId);
        intent.putExtra("questionMode", mQuestionMode);
        startActivity(intent);
    }

    /**
     * Returns the distinct values in plain String order, so ["B","A","B","N"] becomes [A, B, N]
     * and "AB" sorts before "B".
     */
    private ArrayList<String> allItemKey(ArrayList<String> x) {  //提取mMsgAnswersHashMap中answer_item信息 一、方法 去除ArrayList<String>中重复数据
        ArrayList<String> list1 = new ArrayList<String>(new HashSet<String>(x));
        System.out.println(list1.toString());
        //将list1 排序按照字母大小排序
        final Comparator<String> comparator = new Comparator<String>() {   //自定义比较器
            @Override
            public int compare(String arg0, String arg1) {
                return arg0.compareTo(arg1);
            }
        };
        // 用自定义比较器 进行排序
        Collections.sort(list1, comparator);

        return list1;
    }

    /**
     * Counts each value and stores the count as a decimal string; ["A","B","A"] gives {A:"2",
     * B:"1"}.
     */
    private HashMap<String, String> allItemKeyAndSize(ArrayList<String> x) {  //提取mMsgAnswersHashMap中answer_item_size信息 二、方法 统计ArrayList<String>中每个元素的个数
        HashMap<String, String> y = new HashMap<String, String>();
        for (final String string : x) {
            if (y.containsKey(string)) {
                int z = Integer.parseInt(y.get(string));
                y.put(string, String.valueOf(z + 1));
            } else {
                y.put(string, "1");
            }
        }
        return y;
    }

    /**
     * Counts non-overlapping matches, because the search restarts after each match; "AAAA" with
     * key "AA" gives 2.
     */
    public static int getSubCount(String str, String key) {  //字符串某字符在字符串中出现的次数
        int count = 0;
        int index = 0;
        while ((index = str.indexOf(key, index)) != -1) {
            index = index + key.length();
            count++;
        }
        return count;
    }

    /**
     * Builds column strings: ["AB","CD"] gives {"0":"AC", "1":"BD"}. The column count comes from
     * the first string, so the list must be non-empty and every string at least that long, or get
     * or substring throws.
     */
    public static HashMap<String, String> GetMap(ArrayList<String> list)  //将各字符串同一位置的字符按列拼接，以列号为键
    {
        HashMap<String, String> map = new HashMap<String, String>();
        int makCount = list.get(0).length();
        for (int i = 0; i < makCount; i++) {
            String rol = "";
            for (String item : list) {
                rol += item.substring(i, i + 1);
            }
            map.put(i + "", rol);
        }
        return map;
    }

    /**
     * Requires a non-empty list, since the column count is taken from the first row's answer part,
     * the text before the first space.
     */
    private static HashMap<String, ArrayList<String>> answer2ListHashMap(ArrayList<String> x) { //将ArrayList<String>转化为HashMap<String, ArrayList<String>>
        HashMap<String, ArrayList<String>> y = new HashMap<String, ArrayList<String>>();
        // String.split drops trailing empty strings, so a first row that ends in blank fields
        // yields fewer columns.
        int size = x.get(0).split(" ")[0].split("\\|").length;
        for (int i = 0; i < size; i++) {
            y.put(i + "", new ArrayList<String>());
        }
        for (int i = 0; i < x.size(); i++) {
            String[] n = x.get(i).split(" ")[0].split("\\|");
            for (int j = 0; j < n.length; j++) {
                // Field j of every row is appended to column j, so the columns stay aligned with
                // reply order.
                y.get(j + "").add(n[j]);
            }
        }
        return y;
    }

    /************************控件添加属性等处理*************************/

    private void initView() {  //初始化控件
        // Set here, before the service binds, so the bind callback and every listener see a
        // context.
        mContext = this;

        //获取 Listview
        mObjectiveAnswerResultListView = (ListView) findViewById(R.id.answer_result_list);

        mTeacherRightAnswerTv = (EditText) findViewById(R.id.teacher_right_answer_edt);
        mTeacherRightAnswerSendBtn = (Button) findViewById(R.id.teacher_right_answer_send_btn);
        // Applies the typed correct answers: it recomputes each matched question's percent as an
        // error rate, marks the answer as shown, and re-sorts the list.
        mTeacherRightAnswerSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works on the adapter's current list, which may already be re-sorted; entities
                // are matched below by id, not by position.
                ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> mResultEntityList = mOARListViewAdapter.getResultEntityList();
                //获取教师输入的正确答案
                String rightAnswerStr = mTeacherRightAnswerTv.getText().toString().toUpperCase();
                if (rightAnswerStr.length() == 0) {

                } else {
                    int n = mQuestionSize;
                    String[] rightAnswerStrArr = rightAnswerStr.split("\\.");

                    rightAnswerStrArr = VerifyThatTheAnwserIsLegal.deleteNullItem(rightAnswerStrArr);

                    if (VerifyThatTheAnwserIsLegal.checkAnswer(rightAnswerStrArr, n)) {
                        // Each item's letters are a set, put in option order: "BA" is looked up as
                        // "AB".
                        for (int i = 0; i < rightAnswerStrArr.length; i++) {
                            char[] letters = rightAnswerStrArr[i].toCharArray();
                            Arrays.sort(letters);
                            rightAnswerStrArr[i] = new String(letters);
                        }
                        //首先要对mResultEntityList进行更新 包括错误率和显示面板内容 然后赋值
                        for (int i = 0; i < rightAnswerStrArr.length; i++) {
                            for (int j = 0; j < mResultEntityList.size(); j++) {
                                if (mResultEntityList.get(j).getId().equals(i + "")) {
                                    // Answer i goes to the entity whose id is "i" (ids are
                                    // 0-based); the entity's value for the sorted answer key is
                                    // parsed as an int.
                                    String itemRpt = mResultEntityList.get(j).getitemForKey(rightAnswerStrArr[i]);
                                    int num2 = mResultEntityList.get(j).getCount();
                                    // With 12 of 40 and percentageCalculation(12, 40), 30% gives
                                    // an error rate of "70".
                                    String x = String.valueOf(percentageCalculation(Integer.parseInt(itemRpt), num2));
                                    mResultEntityList.get(j).setPercent(x);
                                    mResultEntityList.get(j).setRight_ans(rightAnswerStrArr[i]);
                                    mResultEntityList.get(j).setShow(true);
                                }
                            }
                        }
                        //按照错误率从大到小排序
                        mDirectionPercent = false;
                        // Because the flag was just forced to false, this sort is descending, with
                        // the highest error rate first. The call flips the flag to true, so the
                        // next header tap sorts ascending.
                        mOARListViewAdapter.mResultEntityList = getResultEntityListData(mResultEntityList);
                        mOARListViewAdapter.notifyDataSetChanged();
                        // Renames the percent header, because the column now holds error rates and
                        // no longer discreteRate values.
                        mQuestionPercentTv.setText("错误率");
                        String rightAnswerStrNew = "";
                        for (int i = 0; i < rightAnswerStrArr.length; i++) {
                            if (i != rightAnswerStrArr.length - 1) {
                                String s = rightAnswerStrArr[i];
                                rightAnswerStrNew += s + ".";
                            } else {
                                String s = rightAnswerStrArr[i];
                                rightAnswerStrNew += s;
                            }
                        }
                        // Writes back the normalized form, for example "ba.c" becomes "AB.C", and
                        // moves the cursor to the end.
                        mTeacherRightAnswerTv.setText(rightAnswerStrNew);
                        mTeacherRightAnswerTv.setSelection(rightAnswerStrNew.length());
                    } else {
                        ToastMsg.show("请按照示例格式输入答案");
                    }
                }
            }
        });

        // 添加查看图片按钮事件
        mQuestionImgBtn = (Button) findViewById(R.id.teacher_look_img_btn);

        mQuestionImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the flag that onKeyDown later reads to log whether the question image was
                // viewed.
                DataDictionary.singleton.setTestQuestionsImg(true);
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                ArrayList<String> array = new ArrayList<String>();
                array.add(mQuestionUrlImg);
                intent.putExtra("images", array);
                intent.putExtra("image_position", 0);
                mContext.startActivity(intent);
            }
        });

        // The A–F, dot and delete keys all go to this activity's onClick, which edits the answer
        // field at the cursor.
        mA_Btn = (Button) findViewById(R.id.a_btn);
        mB_Btn = (Button) findViewById(R.id.b_btn);
        mC_Btn = (Button) findViewById(R.id.c_btn);
        mD_Btn = (Button) findViewById(R.id.d_btn);
        mE_Btn = (Button) findViewById(R.id.e_btn);
        mF_Btn = (Button) findViewById(R.id.f_btn);
        mPoint_Btn = (Button) findViewById(R.id.point_btn);
        mDelete_Btn = (Button) findViewById(R.id.delete_btn);

        mA_Btn.setOnClickListener(this);
        mB_Btn.setOnClickListener(this);
        mC_Btn.setOnClickListener(this);
        mD_Btn.setOnClickListener(this);
        mE_Btn.setOnClickListener(this);
        mF_Btn.setOnClickListener(this);
        mDelete_Btn.setOnClickListener(this);
        mPoint_Btn.setOnClickListener(this);

        // Blocks the system keyboard so the answer field is edited only through the keypad.
        setUpEditTextNothingSoftKeyboard();

        mQuestionIdTv = (TextView) findViewById(R.id.question_id_tv);
        mQuestionPercentTv = (TextView) findViewById(R.id.question_percent_tv);
        // Initial header label, matching the discreteRate percentages set when the list is built.
        mQuestionPercentTv.setText("离散率");

        // 给 ListView 控件的表头注册一个点击事件
        mQuestionIdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //按题号排序点击事件
                // Sorts by numeric question id in the current mDirectionID direction;
                // getResultEntityListDataForId then flips the direction for the next tap.
                ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> mResultEntityList = mOARListViewAdapter.getResultEntityList();
                //切换排序方向
                mOARListViewAdapter.mResultEntityList = getResultEntityListDataForId(mResultEntityList);
                mOARListViewAdapter.notifyDataSetChanged();
            }
        });

        // 给 ListView 控件的表头注册一个点击事件
        mQuestionPercentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //按百分比排序点击事件
                // Sorts by percent in the current mDirectionPercent direction and flips it, so
                // repeated taps alternate between ascending and descending.
                ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> mResultEntityList = mOARListViewAdapter.getResultEntityList();
                //切换排序方向
                mOARListViewAdapter.mResultEntityList = getResultEntityListData(mResultEntityList);
                mOARListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Direction for the next percent sort: true means ascending, false descending. It flips after
     * every sort and is forced to false before the sort that follows applying answers.
     */
    private boolean mDirectionPercent = true;  //true 为升序排列
    /**
     * Compares entities by percent parsed as an integer, so "10" sorts after "9"; a percent that
     * is not an integer string makes the parse throw.
     */
    static class PercentComparator implements Comparator<ObjectiveMultipleChoiceAnswerResultEntity> {
        boolean mDirection = true;

        public PercentComparator(boolean direction) {
            mDirection = direction;
        }

        @Override
        public int compare(ObjectiveMultipleChoiceAnswerResultEntity m1, ObjectiveMultipleChoiceAnswerResultEntity m2) {
            Integer v1 = Integer.valueOf(m1.getPercent());
            Integer v2 = Integer.valueOf(m2.getPercent());
            if (mDirection) {
                if (v1 != null) {
                    return v1.compareTo(v2);
                }
            } else {
                if (v2 != null) {
                    return v2.compareTo(v1);
                }
            }
            return 0;
        }
    }

    /**
     * Sorts the given list in place and returns that same list; the direction flips even when the
     * list is empty.
     */
    private ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> getResultEntityListData(ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> mResultEntityList) {
        if (!mResultEntityList.isEmpty()) {
            // 使用 Collections 中的排序方法，按当前方向排序，每次调用后方向反转
            Collections.sort(mResultEntityList, new PercentComparator(mDirectionPercent));
        }
        // 改变状态
        mDirectionPercent = !mDirectionPercent;
        return mResultEntityList;
    }

    /**
     * Direction for the next id sort, toggled after each sort in the same way as
     * mDirectionPercent.
     */
    private boolean mDirectionID = true;  //true 为升序排列
    /**
     * Compares ids as integers, so "10" sorts after "2", where a String comparison would put it
     * first.
     */
    static class IdComparator implements Comparator<ObjectiveMultipleChoiceAnswerResultEntity> {
        boolean mDirection = true;

        public IdComparator(boolean direction) {
            mDirection = direction;
        }

        @Override
        public int compare(ObjectiveMultipleChoiceAnswerResultEntity m1, ObjectiveMultipleChoiceAnswerResultEntity m2) {
            Integer v1 = Integer.valueOf(m1.getId());
            Integer v2 = Integer.valueOf(m2.getId());
            if (mDirection) {
                if (v1 != null) {
                    return v1.compareTo(v2);
                }
            } else {
                if (v2 != null) {
                    return v2.compareTo(v1);
                }
            }
            return 0;
        }
    }

    /**
     * Sorts the given list in place by id, returns it, and flips mDirectionID even when the list
     * is empty.
     */
    private ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> getResultEntityListDataForId(ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> mResultEntityList) {
        if (!mResultEntityList.isEmpty()) {
            // 使用 Collections 中的排序方法，按当前方向排序，每次调用后方向反转
            Collections.sort(mResultEntityList, new IdComparator(mDirectionID));
        }
        // 改变状态
        mDirectionID = !mDirectionID;
        return mResultEntityList;
    }

    /**
     * Keypad handler: letters and the dot are inserted at the cursor, and delete removes one
     * character.
     */
    @Override
    public void onClick(View v) {  //输入键盘监听事件
        switch (v.getId()) {
            case R.id.delete_btn:
                //获取输入区中光标所在的位置索引
                int index = mTeacherRightAnswerTv.getSelectionStart();
                // Deletes the character just before the cursor; with the cursor at 0, nothing is
                // removed.
                if (index != 0) {
                    //获取文本输入区已输入的内容
                    Editable editable = mTeacherRightAnswerTv.getText();
                    editable.delete(index - 1, index);
                }
                break;
            case R.id.a_btn:
                editTextInputKey("A");
                break;

            case R.id.b_btn:
                editTextInputKey("B");
                break;

            case R.id.c_btn:
                editTextInputKey("C");
                break;

            case R.id.d_btn:
                editTextInputKey("D");
                break;

            case R.id.e_btn:
                editTextInputKey("E");
                break;

            case R.id.f_btn:
                editTextInputKey("F");
                break;

            case R.id.point_btn:
                editTextInputKey(".");
                break;
            default:
                break;
        }
    }


    /**
     * 编辑输入内容
     */
    private void editTextInputKey(String str) {
        //获取输入区中光标所在的位置索引
        int index = mTeacherRightAnswerTv.getSelectionStart();
        String text;
        text = str;
        Editable edit = mTeacherRightAnswerTv.getEditableText();
        // Appends when the cursor is at the end or the index is negative, and otherwise inserts at
        // the cursor, so typing "C" at position 1 of "AB" gives "ACB".
        if (index < 0 || index >= edit.length()) {
            edit.append(text);
        } else {
            edit.insert(index, text);
        }
    }

    /**
     * 禁止Activity中的EditText默认弹出软件盘
     */
    private void setUpEditTextNothingSoftKeyboard() {

        // On API 10 or lower, the field is given no input type. On newer levels, the window keeps
        // the soft keyboard hidden and the focus-show behaviour is turned off by reflection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTeacherRightAnswerTv.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // getMethod finds public methods only; if the method is absent on a device, the
                // lookup throws and the catch below handles it.
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mTeacherRightAnswerTv, false);
            } catch (Exception e) {
                // A failure is only printed; the window-level hidden-keyboard setting still
                // applies.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 100 minus the truncated correct percentage. The NumberFormat rounds to two decimals
     * first: 2 of 3 gives 66.666…, which formats as "66.67", truncates to 66, and yields "34".
     */
    private String percentageCalculation(int num1, int num2) { //错误率百分比计算
        String result = "";
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);//可精确到小数点后两位
        result = numberFormat.format((float) num1 / num2 * 100);
        return String.valueOf(100 - (int) Float.parseFloat(result));
    }

    /**
     * Returns the truncated percentage of num1 over num2, with no complement; discreteRate(1, 63)
     * gives "1".
     */
    private String discreteRate(int num1, int num2) { //离散率百分比计算
        String result = "";
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);//可精确到小数点后两位
        result = numberFormat.format((float) num1 / num2 * 100);
        return String.valueOf((int) Float.parseFloat(result));
    }

    /**
     * 功能：获取Intent 传过来的东西
     */
    private void getIntentUtil() {
        // Missing extras fall back to these defaults: questionId −1, the int extras 0, and the
        // string extras null.
        Intent intent = getIntent();
        mQuestionId = intent.getIntExtra("questionId", -1);
        mQuestionUrlImg = intent.getStringExtra("questionUrlImg");
        mQuestionSize = intent.getIntExtra("questionSize", 0);
        mAnswerQuestionsTime = intent.getStringExtra("answerQuestionsTime");
        mQuestionType = intent.getIntExtra("questionType", 0);
        mQuestionMode = intent.getIntExtra("questionMode", 0);
        mMaxStudentSize = intent.getIntExtra("maxStudentSize", 0);
    }

    // 按返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. It builds a "name=value|" summary of the round, sends it
        // as a course operation log, clears the stored remark and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StringBuilder remake = new StringBuilder();
            // Mode 0 is logged as whole-class answering; every other mode is logged as
            // grab-answer.
            if (0 == mQuestionMode) {
                remake.append("答题模式=全体答题|");
            } else {
                remake.append("答题模式=全体抢答|");
            }
            remake.append("题目数量=" + mQuestionSize + "|");
            String countdown = DataDictionary.singleton.getCountdown();
            // A countdown of "0" adds no countdown line. Any other value is taken as seconds,
            // formatted by DateUtil.secToTime, and followed by the voice-prompt state.
            if (!countdown.equals("0")) {
                remake.append("倒计时=" + DateUtil.secToTime(Integer.parseInt(countdown)) + "|");
                if (DataDictionary.singleton.getVoicePrompt()) {
                    remake.append("提示声=开启|");
                } else {
                    remake.append("提示声=未开启|");
                }
            }
            remake.append("答题用时=" + mAnswerQuestionsTime + "|");
            if (DataDictionary.singleton.getTestQuestionsImg()) {
                remake.append("试题查看=查看|");
            } else {
                remake.append("试题查看=未查看|");
            }
            String evaluationRecords = DataDictionary.singleton.getEvaluationRecords();
            String teacherEvaluation = "0";
            String studentEvaluation = "0";

            // These are substring tests: a record containing "0" marks teacher review and one
            // containing "1" marks student review, so "10" sets both.
            if (evaluationRecords.contains("0")) {
                teacherEvaluation = "1";
            }

            if (evaluationRecords.contains("1")) {
                studentEvaluation = "1";
            }

            // The two flags form a two-character code; "00" adds nothing, and the other codes add
            // the matching review text.
            switch (teacherEvaluation + studentEvaluation) {
                case "00":
                    remake.append("");
                    break;
                case "01":
                    remake.append("直接讲评=学生讲评");
                    break;
                case "10":
                    remake.append("直接讲评=教师讲评");
                    break;
                case "11":
                    remake.append("直接讲评=教师、学生讲评");
                    break;
            }
            // Sends the summary under the multiple-choice operation type string, with the next log
            // number, and the value 3 as the last argument.
            InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, getString(R.string.opertype_qtdt_duoxt), remake.toString(),
                    InsertCourseOperLog.singleton.getOperLogNumb(mContext), 3);
            // Clears the stored remark after the log is sent, so it does not carry over to the
            // next round.
            DataDictionary.singleton.clearRemake();
            finish();
        }
        // Returns false for every key, including back after finish has been called.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when binding returned a connection, before the base class tears the
        // activity down.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }
}
