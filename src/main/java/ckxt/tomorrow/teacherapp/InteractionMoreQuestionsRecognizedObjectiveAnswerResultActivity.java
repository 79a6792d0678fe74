/*
 * Shows per-question answer statistics for a multi-question objective round and lets the teacher
 * key in correct answers to grade it. onCreate reads the launch extras, builds the views, then
 * binds the interaction server service. Once bound, it finds the sent QuestionMsg, turns each
 * student's answer string into per-question columns with GetMap, counts letters with getSubCount
 * and builds one ObjectiveAnswerResultEntity per question for the adapter. The on-screen keypad
 * writes into the answer field, and the send button recomputes each row's percent from those
 * answers. Header clicks re-sort the adapter's list in place, and the back key logs a summary
 * before finishing.
 */
package ckxt.tomorrow.teacherapp;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import ckxt.tomorrow.teacherapp.adapter.ObjectiveAnswerResultListViewRecognizedAdapter;
import ckxt.tomorrow.teacherapp.common.ObjectiveAnswerResultEntity;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class InteractionMoreQuestionsRecognizedObjectiveAnswerResultActivity extends InteractionActivityBase implements View.OnClickListener {
    /**
     * Assigned only in the bind callback, so it stays null until the service has connected.
     */
    private InteractionServerService mInteractionServer;
    private ServiceConnection mServiceConnection;
    /**
     * Created in the bind callback; the send button and both header click handlers read its list,
     * so they rely on the service having bound first.
     */
    ObjectiveAnswerResultListViewRecognizedAdapter mOARListViewAdapter;
    Context mContext;

    private QuestionMsg mQuestionMsg;

    ListView mObjectiveAnswerResultListView;
    private Button mA_Btn;
    private Button mB_Btn;
    private Button mC_Btn;
    private Button mD_Btn;
    private Button mE_Btn;
    private Button mF_Btn;
    private Button mTrue_Btn;
    private Button mFalse_Btn;
    private Button mPoint_Btn;
    private Button mDelete_Btn;
    private EditText mTeacherRightAnswerTv;
    private Button mTeacherRightAnswerSendBtn;
    private Button mQuestionImgBtn;

    private TextView mQuestionIdTv;
    private TextView mQuestionPercentTv;

    private String mQuestionUrlImg = "";
    private int mQuestionId = 0;
    private int mQuestionSize = 0;
    private int mQuestionType = 0;
    private String mAnswerQuestionsTime = "";
    /**
     * The back-key log labels 0 as one answer mode and any other value as another; value 1 also
     * makes onCreate count only the first answer received.
     */
    private int mQuestionMode = 0;
    /**
     * Class size from the launch intent; students with no entry in mAnswers are added to each
     * row's N count as this value minus the number of answers.
     */
    private int mMaxStudentSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_more_questions_objective_answer_recognized_result);
        // Must run before the bind callback, which reads mQuestionId, mQuestionSize, mQuestionMode
        // and mMaxStudentSize.
        getIntentUtil();
        initView();

        mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
            @Override
            public void onResult(InteractionService service) {
                mInteractionServer = (InteractionServerService) service;
                // The cast expects the send-history entry stored under this id to be a
                // QuestionMsg.
                mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, mQuestionId);

                if (mQuestionMsg == null) {
                    ToastMsg.show("未找到相关问题");
                    finish();
                } else {
                    int i;
                    String sendId;
                    ArrayList<String> mMsgAnswersList = new ArrayList<String>();
                    // Each answer becomes "<answer string> <sender id>" after the marker is
                    // stripped and the two judgement characters are rewritten to A and B, so
                    // judgement answers are counted as A and B below; an answer "AC" from sender
                    // 12 becomes "AC 12".
                    for (i = 0; i < new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).size(); i++) {
                        String answer = new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(i).mAnswer;
                        answer = answer.replace("&DFJY&", "");
                        answer = answer.replace("对", "A");
                        answer = answer.replace("错", "B");
                        mMsgAnswersList.add(answer + " " + (new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).get(i).mId));
                    }
                    // Each time i reaches 1, entry 1 is removed and the scan restarts from 0,
                    // until at most one entry is left; e.g. three entries shrink to just the
                    // first.
                    if (mQuestionMode == 1){
                        for (i = 0; i < mMsgAnswersList.size(); i++){
                            if (i == 1){
                                mMsgAnswersList.remove(1);
                                i = -1;
                            }
                        }
                    }
                    // The first entry's sender id is passed to the detail screen, or "0" when
                    // nobody answered.
                    if (mMsgAnswersList.size() != 0) {
                        sendId = mMsgAnswersList.get(0).split(" ")[1];
                    } else {
                        sendId = "0";
                    }
                    HashMap<String, String> msgAnswersHashMap;
                    // GetMap reads the first entry, so it is called only for a non-empty list.
                    if (mMsgAnswersList.size() != 0) {
                        msgAnswersHashMap = GetMap(mMsgAnswersList);
                    } else {
                        msgAnswersHashMap = new HashMap<String, String>();
                    }

                    int questionsSize = mQuestionSize;

                    String msgAnswers;
                    int A_Count;
                    int B_Count;
                    int C_Count;
                    int D_Count;
                    int E_Count;
                    int F_Count;

                    ArrayList<ObjectiveAnswerResultEntity> objectiveAnswerResultList = new ArrayList<ObjectiveAnswerResultEntity>();
                    // Builds one row per question index from 0 to mQuestionSize-1. With answers
                    // present, it expects GetMap to hold a column for every such index, which
                    // holds when the first answer string has at least mQuestionSize characters.
                    for (i = 0; i < questionsSize; i++) {
                        if (msgAnswersHashMap.size() != 0) {
                            msgAnswers = msgAnswersHashMap.get("" + i);
                            ObjectiveAnswerResultEntity objectiveAnswerResultEntity = new ObjectiveAnswerResultEntity();
                            objectiveAnswerResultEntity.setId(String.valueOf(i));

                            // Item counts how many distinct options A to F appear in the column.
                            // It is floored at 1, so a column with none of them scores the same 0
                            // as a column where everyone picked one option.
                            int Item = 0;
                            A_Count = getSubCount(msgAnswers, "A");
                            B_Count = getSubCount(msgAnswers, "B");
                            C_Count = getSubCount(msgAnswers, "C");
                            D_Count = getSubCount(msgAnswers, "D");
                            E_Count = getSubCount(msgAnswers, "E");
                            F_Count = getSubCount(msgAnswers, "F");

                            if (A_Count != 0) {
                                Item += 1;
                            }
                            if (B_Count != 0) {
                                Item += 1;
                            }
                            if (C_Count != 0) {
                                Item += 1;
                            }
                            if (D_Count != 0) {
                                Item += 1;
                            }
                            if (E_Count != 0) {
                                Item += 1;
                            }
                            if (F_Count != 0) {
                                Item += 1;
                            }
                            if (Item == 0) {
                                Item = 1;
                            }
                            // discreteRate(Item - 1, 2) is (Item-1)/2*100 truncated: one option
                            // used gives "0", two give "50", three "100", four "150".
                            String percent = String.valueOf(discreteRate(Item - 1, 2));
                            objectiveAnswerResultEntity.setPercent(percent);

                            objectiveAnswerResultEntity.setA_item(String.valueOf(getSubCount(msgAnswers, "A")));
                            objectiveAnswerResultEntity.setB_item(String.valueOf(getSubCount(msgAnswers, "B")));
                            objectiveAnswerResultEntity.setC_item(String.valueOf(getSubCount(msgAnswers, "C")));
                            objectiveAnswerResultEntity.setD_item(String.valueOf(getSubCount(msgAnswers, "D")));
                            objectiveAnswerResultEntity.setE_item(String.valueOf(getSubCount(msgAnswers, "E")));
                            objectiveAnswerResultEntity.setF_item(String.valueOf(getSubCount(msgAnswers, "F")));

                            // N combines explicit "N" letters in the column with every student
                            // missing from mAnswers; e.g. 3 N letters, 30 students and 27 answers
                            // give "6".
                            int nCount = getSubCount(msgAnswers, "N");
                            int noSend = mMaxStudentSize - new ArrayList<QuestionAnsMsg>(mQuestionMsg.mAnswers).size();
                            objectiveAnswerResultEntity.setN_item(String.valueOf(nCount + noSend));
                            // No right answer is shown until the teacher sends one through the
                            // send button.
                            objectiveAnswerResultEntity.setRight_ans("");
                            objectiveAnswerResultEntity.setShow(false);
                            objectiveAnswerResultList.add(objectiveAnswerResultEntity);
                        } else {
                            // When nobody answered, every option count is zero and the whole class
                            // is counted under N.
                            ObjectiveAnswerResultEntity objectiveAnswerResultEntity = new ObjectiveAnswerResultEntity();
                            objectiveAnswerResultEntity.setId(String.valueOf(i));
                            objectiveAnswerResultEntity.setPercent("0");
                            objectiveAnswerResultEntity.setA_item("0");
                            objectiveAnswerResultEntity.setB_item("0");
                            objectiveAnswerResultEntity.setC_item("0");
                            objectiveAnswerResultEntity.setD_item("0");
                            objectiveAnswerResultEntity.setE_item("0");
                            objectiveAnswerResultEntity.setF_item("0");
                            objectiveAnswerResultEntity.setN_item("" + mMaxStudentSize);
                            objectiveAnswerResultEntity.setRight_ans("");
                            objectiveAnswerResultEntity.setShow(false);
                            objectiveAnswerResultList.add(objectiveAnswerResultEntity);
                        }
                    }

                    // The adapter gets mOnClickListener so that clicks on its row views can move
                    // the cursor in the answer field.
                    mOARListViewAdapter = new ObjectiveAnswerResultListViewRecognizedAdapter(mContext, objectiveAnswerResultList, mOnClickListener);
                    mObjectiveAnswerResultListView.setAdapter(mOARListViewAdapter);
                    final String answerSendId = sendId;
                    mObjectiveAnswerResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The question index is read from the clicked row's own id view
                            // instead of from position, so it stays correct after the list has
                            // been re-sorted.
                            TextView id_tv = (TextView) view.findViewById(R.id.question_id_tv);
                            String testId = id_tv.getText().toString();

                            Intent intent = new Intent();
                            intent.setClass(mContext, InteractionStatisticsChoiceMoreQuestionsRecognizedDeatilsActivity.class);
                            // questionId is read again from the launch intent, with -1 when it is
                            // missing.
                            intent.putExtra("questionId", getIntent().getIntExtra("questionId", -1));
                            intent.putExtra("questionUrlImg", mQuestionUrlImg);
                            intent.putExtra("questionSize", mQuestionSize);
                            intent.putExtra("testId", Integer.parseInt(testId));
                            intent.putExtra("answerQuestionsTime", mAnswerQuestionsTime);
                            intent.putExtra("answerSendId", answerSendId);
                            intent.putExtra("questionMode", mQuestionMode);
                            startActivity(intent);
                        }
                    });

                    // Caps the answer field at one character per row, that is, mQuestionSize
                    // characters.
                    mTeacherRightAnswerTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mOARListViewAdapter.getCount())});
                }
            }
        });
    }

    /**
     * Counts non-overlapping occurrences by resuming each search just past the previous match;
     * "AABA" with key "A" gives 3. A null source throws NullPointerException, and callers here
     * always pass a one-letter key.
     */
    public static int getSubCount(String source, String key) {
        int count = 0;
        int index = 0;
        while ((index = source.indexOf(key, index)) != -1) {
            index = index + key.length();
            count++;
        }
        return count;
    }

    /**
     * Transposes the answers: column i joins the i-th character of each entry's answer part in
     * list order, under the key String i. The column count comes from the first entry, so every
     * other answer part must be at least as long for substring to succeed. ["AB 5","AC 7"] gives
     * {"0":"AA","1":"BC"}; an empty list fails at get(0).
     */
    public static HashMap<String, String> GetMap(ArrayList<String> list) {
        HashMap<String, String> map = new HashMap<String, String>();
        int makCount = list.get(0).split(" ")[0].length();
        for (int i = 0; i < makCount; i++) {
            String rol = "";
            for (String string : list) {
                rol += string.split(" ")[0].substring(i, i + 1);
            }
            map.put("" + i, rol);
        }
        return map;
    }

    /**
     * Expects the clicked view's tag to be a String holding an int. It acts only once the field
     * holds a full answer of mQuestionSize characters, then focuses the field and puts the cursor
     * at that index, so the index must not exceed the text length.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = Integer.parseInt((String) v.getTag());
            if (mTeacherRightAnswerTv.getText().toString().length()==mQuestionSize) {
                mTeacherRightAnswerTv.setFocusable(true);
                mTeacherRightAnswerTv.setFocusableInTouchMode(true);
                mTeacherRightAnswerTv.requestFocus();
                mTeacherRightAnswerTv.requestFocusFromTouch();
                mTeacherRightAnswerTv.setSelection(index);
            }
        }
    };

    /**
     * Each sort uses the current flag and then flips it, so repeated header clicks alternate
     * between ascending and descending; mDirectionID works the same way for the id column.
     */
    private boolean mDirectionPercent = true;
    private boolean mDirectionID = true;
    /**
     * Parses both percents as ints and orders them ascending when mDirection is true, descending
     * otherwise. A percent that is not an integer string throws NumberFormatException; every
     * percent set in this class comes from String.valueOf of an int-string result.
     */
    static  class PercentComparator implements Comparator<ObjectiveAnswerResultEntity> {
        boolean mDirection = true;
        public  PercentComparator(boolean direction){
            mDirection = direction;
        }
        @Override
        public int compare(ObjectiveAnswerResultEntity m1, ObjectiveAnswerResultEntity m2) {
            Integer v1 = Integer.valueOf(m1.getPercent());
            Integer v2 = Integer.valueOf(m2.getPercent());
            if (mDirection){
                if (v1 != null) {
                    return v1.compareTo(v2);
                }
            }else{
                if (v2 != null) {
                    return v2.compareTo(v1);
                }
            }

            return 0;
        }

    }
    /**
     * Same as PercentComparator but ordered by the integer question id.
     */
    static  class IdComparator implements Comparator<ObjectiveAnswerResultEntity> {
        boolean mDirection = true;
        public  IdComparator(boolean direction){
            mDirection = direction;
        }
        @Override
        public int compare(ObjectiveAnswerResultEntity m1, ObjectiveAnswerResultEntity m2) {
            Integer v1 = Integer.valueOf(m1.getId());
            Integer v2 = Integer.valueOf(m2.getId());
            if (mDirection){
                if (v1 != null) {
                    return v1.compareTo(v2);
                }
            }else{
                if (v2 != null) {
                    return v2.compareTo(v1);
                }
            }

            return 0;
        }

    }
    /**
     * Runs after setContentView, because every view here is looked up by id.
     */
    private void initView() {
        mContext = this;
        mObjectiveAnswerResultListView = (ListView) findViewById(R.id.answer_result_list);
        mTeacherRightAnswerTv = (EditText) findViewById(R.id.teacher_right_answer_edt);
        mTeacherRightAnswerSendBtn = (Button) findViewById(R.id.teacher_right_answer_send_btn);
        mTeacherRightAnswerSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting only reorders the adapter's list, so rows are matched to answer
                // positions by their id, not by index.
                ArrayList<ObjectiveAnswerResultEntity> resultEntityList = mOARListViewAdapter.getResultEntityList();
                String right = mTeacherRightAnswerTv.getText().toString();
                // Grading needs exactly one keyed character per question.
                if (right.length() != mQuestionSize) {
                    ToastMsg.show("答案数量与题目数量不符");
                } else {
                    String[] rightArr = new String[right.length()];
                    for (int i = 0; i < right.length(); i++) {
                        rightArr[i] = String.valueOf(right.charAt(i));
                    }
                    for (int i = 0; i < rightArr.length; i++) {
                        if (rightArr[i].length() == 0) {

                        }
                    }
                    // For answer position i, the row whose id is i is graded wherever it sits in
                    // the list. A √ reads the row's A count and a × reads its B count, which
                    // matches the judgement rewrite in onCreate. The step expects every keyed
                    // character to be √ or ×, since any other leaves num1 empty for
                    // Integer.parseInt.
                    for (int i = 0; i < rightArr.length; i++) {
                        for (int j = 0; j < resultEntityList.size(); j++) {
                            if (resultEntityList.get(j).getId().equals("" + i)) {
                                String num1 = "";
                                int num2;
                                String percent = "";
                                switch (rightArr[i]) {
                                    case "√":
                                        num1 = resultEntityList.get(j).getitemForKey("A");
                                        break;
                                    case "×":
                                        num1 = resultEntityList.get(j).getitemForKey("B");
                                        break;
                                }

                                // The row's getCount supplies the divisor for the percentage.
                                num2 = resultEntityList.get(j).getCount();
                                // With num1 18 and num2 24: 18/24*100 = 75, so the stored percent
                                // is "25", the share that did not pick the keyed answer.
                                percent = String.valueOf(percentageCalculation(Integer.parseInt(num1), num2));
                                resultEntityList.get(j).setPercent(percent);
                                resultEntityList.get(j).setRight_ans(rightArr[i]);
                                resultEntityList.get(j).setShow(true);
                            }
                        }
                    }
                    // Forcing the flag to false sorts descending, and the sort flips it back to
                    // true. Rows therefore end up ordered from highest percent down, and the
                    // header label changes to match the new meaning of the column.
                    mDirectionPercent = false;
                    mOARListViewAdapter.mResultEntityList = getResultEntityListData(resultEntityList);
                    mOARListViewAdapter.notifyDataSetChanged();
                    mQuestionPercentTv.setText("错误率");
                }
            }
        });
        mQuestionImgBtn = (Button) findViewById(R.id.teacher_look_img_btn);
        mQuestionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is recorded so that the back-key log can report the question image as
                // viewed.
                DataDictionary.singleton.setTestQuestionsImg(true);
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                ArrayList<String> array = new ArrayList<>();
                array.add(mQuestionUrlImg);
                // Opens the image viewer with a one-element list at position 0.
                intent.putExtra("images", array);
                intent.putExtra("image_position", 0);
                mContext.startActivity(intent);
            }
        });

        mA_Btn = (Button) findViewById(R.id.a_btn);
        mB_Btn = (Button) findViewById(R.id.b_btn);
        mC_Btn = (Button) findViewById(R.id.c_btn);
        mD_Btn = (Button) findViewById(R.id.d_btn);
        mE_Btn = (Button) findViewById(R.id.e_btn);
        mF_Btn = (Button) findViewById(R.id.f_btn);
        mTrue_Btn = (Button) findViewById(R.id.true_btn);
        mFalse_Btn = (Button) findViewById(R.id.false_btn);
        mPoint_Btn = (Button) findViewById(R.id.point_btn);
        mDelete_Btn = (Button) findViewById(R.id.delete_btn);

        // All ten keypad buttons are routed to this activity's onClick below.
        mA_Btn.setOnClickListener(this);
        mB_Btn.setOnClickListener(this);
        mC_Btn.setOnClickListener(this);
        mD_Btn.setOnClickListener(this);
        mE_Btn.setOnClickListener(this);
        mF_Btn.setOnClickListener(this);
        mDelete_Btn.setOnClickListener(this);
        mTrue_Btn.setOnClickListener(this);
        mFalse_Btn.setOnClickListener(this);
        mPoint_Btn.setOnClickListener(this);
        // Keeps the system keyboard hidden, so the answer field is filled only through the keypad
        // buttons.
        setUpEditTextNothingSoftKeyboard();

        mQuestionIdTv = (TextView) findViewById(R.id.question_id_tv);
        mQuestionPercentTv = (TextView) findViewById(R.id.question_percent_tv);
        mQuestionPercentTv.setText("离散率");
        // Clicking the id header re-sorts the shared list by question id, alternating direction on
        // each click.
        mQuestionIdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ObjectiveAnswerResultEntity> resultEntityList = mOARListViewAdapter.getResultEntityList();
                mOARListViewAdapter.mResultEntityList = getResultEntityListDataForId(resultEntityList);
                mOARListViewAdapter.notifyDataSetChanged();
            }
        });
        // Clicking the percent header re-sorts by percent, alternating direction on each click.
        mQuestionPercentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ObjectiveAnswerResultEntity> resultEntityList = mOARListViewAdapter.getResultEntityList();
                mOARListViewAdapter.mResultEntityList = getResultEntityListData(resultEntityList);
                mOARListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts the list in place and returns that same list. The direction flag flips even when the
     * list is empty.
     */
    private ArrayList<ObjectiveAnswerResultEntity> getResultEntityListData(ArrayList<ObjectiveAnswerResultEntity> resultEntityList) {
        if (!resultEntityList.isEmpty()) {
            Collections.sort(resultEntityList, new PercentComparator(mDirectionPercent));
        }
        mDirectionPercent = !mDirectionPercent;
        return resultEntityList;
    }

    private ArrayList<ObjectiveAnswerResultEntity> getResultEntityListDataForId(ArrayList<ObjectiveAnswerResultEntity> resultEntityList) {
        if (!resultEntityList.isEmpty()) {
            Collections.sort(resultEntityList, new IdComparator(mDirectionID));
        }
        mDirectionID = !mDirectionID;
        return resultEntityList;
    }

    @Override
    public void onClick(View v) {
        // Each letter or symbol key inserts its character at the cursor through editTextInputKey.
        switch (v.getId()) {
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
            case R.id.true_btn:
                editTextInputKey("√");
                break;
            case R.id.false_btn:
                editTextInputKey("×");
                break;
            case R.id.delete_btn:
                // Removes the character before the cursor; nothing happens when the cursor is at
                // the start.
                int index = mTeacherRightAnswerTv.getSelectionStart();
                if (index != 0) {
                    Editable editable = mTeacherRightAnswerTv.getText();
                    editable.delete(index-1, index);
                }
                break;
        }
    }

    /**
     * Inserts at the cursor, or appends when there is no selection (-1) or the cursor is at the
     * end. The LengthFilter set in onCreate limits the text to the question count.
     */
    private void editTextInputKey(String key){
        String text = key;
        Editable edit = mTeacherRightAnswerTv.getEditableText();
        int index = mTeacherRightAnswerTv.getSelectionStart();
        if (index < 0 || index >= edit.length()) {
            edit.append(text);
        } else {
            edit.insert(index, text);
        }
    }

    // EditText获取焦点时，让系统不调起软键盘
    private void setUpEditTextNothingSoftKeyboard() {
        // On API 10 and lower, TYPE_NULL alone stops keyboard input. Newer versions hide the
        // window's soft input and call setShowSoftInputOnFocus(false) through reflection. If that
        // lookup or call fails, the stack trace is printed and only the window setting applies.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            mTeacherRightAnswerTv.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mTeacherRightAnswerTv, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works out num1 as a percentage of num2, formatted with at most two decimals in US locale,
     * truncates it to an int and subtracts it from 100. With 2 of 3: 66.67 becomes 66, giving
     * "34".
     */
    private String percentageCalculation(int num1, int num2) {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        // 计算百分比
        String result = numberFormat.format((float) num1 / (float) num2 * 100);
        return String.valueOf(100 - (int) Float.parseFloat(result));
    }

    /**
     * Formats with the default locale, but with num2 fixed at 2 the value is always a multiple of
     * 50, and at most 250 here. So no decimal or grouping separator reaches Float.parseFloat; e.g.
     * 1/2 gives "50".
     */
    private String discreteRate(int num1, int num2) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // 计算百分比
        String result = numberFormat.format((float) num1 / (float) num2 * 100);
        return String.valueOf((int) Float.parseFloat(result));
    }

    /**
     * Missing extras fall back to -1 for the question id, 0 for the numbers, and null for the
     * strings.
     */
    private void getIntentUtil(){
        Intent intent = getIntent();
        mQuestionId = intent.getIntExtra("questionId", -1);
        mQuestionUrlImg = intent.getStringExtra("questionUrlImg");
        mQuestionSize = intent.getIntExtra("questionSize", 0);
        mAnswerQuestionsTime = intent.getStringExtra("answerQuestionsTime");
        mQuestionType = intent.getIntExtra("questionType", 0);
        mQuestionMode = intent.getIntExtra("questionMode", 0);
        mMaxStudentSize = intent.getIntExtra("maxStudentSize", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key builds a pipe-separated key=value remark describing the round, then sends
        // it as a course operation log.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            StringBuilder remake = new StringBuilder();
            if (mQuestionMode == 0){
                remake.append("答题模式=全体答题|");
            }else{
                remake.append("答题模式=全体抢答|");
            }
            remake.append("题目数量=" + mQuestionSize + "|");
            // A countdown of "0" means none was set, so both the countdown and voice prompt
            // entries are left out. Any other value is parsed as seconds for secToTime.
            String countdown = DataDictionary.singleton.getCountdown();
            if (!countdown.equals("0")){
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

            // A "0" anywhere in the records sets the teacher flag and a "1" sets the student flag.
            // The two flags joined pick the remark entry, and "00" adds nothing.
            String evaluationRecords = DataDictionary.singleton.getEvaluationRecords();
            String teacherEvaluation = "0";
            String studentEvaluation = "0";
            if (evaluationRecords.contains("0")) {
                teacherEvaluation = "1";
            }
            if (evaluationRecords.contains("1")) {
                studentEvaluation = "1";
            }
            switch (teacherEvaluation + studentEvaluation) {
                case "10":
                    remake.append("直接讲评=教师讲评");
                    break;
                case "01":
                    remake.append("直接讲评=学生讲评");
                    break;
                case "11":
                    remake.append("直接讲评=教师、学生讲评");
                    break;
                case "00":
                    remake.append("");
                    break;
            }
            // Sends the log, then clears the stored remark data before finishing.
            InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, getResources().getString(R.string.opertype_qtdt_pdt), remake.toString(), InsertCourseOperLog.singleton.getOperLogNumb(mContext),3);
            DataDictionary.singleton.clearRemake();
            finish();
        }
        // Returns false for every key, including back after finish has been called.
        return false;
    }

    @Override
    protected void onDestroy() {
        // The connection is null when bindService never returned one, and then there is nothing to
        // unbind.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }
}
