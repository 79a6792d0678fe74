/*
 * Shows per-question answer statistics for a multi-question objective quiz the teacher has already
 * sent, and lets the teacher enter an answer key to turn those statistics into error rates.
 * onCreate reads the intent extras, then binds to InteractionServerService. When the bind returns,
 * it looks up the sent QuestionMsg and turns each student's answer string into one column per
 * question. It then counts options A–F and N in each column and fills the list adapter. A built-in
 * A–F/delete keypad types the key into an EditText whose system keyboard is suppressed. Header
 * taps re-sort the rows, and the back key writes an operation log before finishing.
 */
package ckxt.tomorrow.teacherapp;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import ckxt.tomorrow.teacherapp.adapter.ObjectiveAnswerResultListViewAdapter;
import ckxt.tomorrow.teacherapp.common.ObjectiveAnswerResultEntity;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class InteractionMoreQuestionsObjectiveAnswerResultActivity extends InteractionActivityBase implements View.OnClickListener {


    Context mContext;

    ObjectiveAnswerResultListViewAdapter mOARListViewAdapter;   // ListView适配器
    private String mQuestionUrlImg = "";         // 题目图片
    /**
     * A value of 1 makes onCreate keep only the first received answer; any other value keeps all
     * answers.
     */
    private int mQuestionMode = 0;    // 答题模式 （0全体）（1抢答）
    /**
     * Read from the "questionId" extra (-1 if absent) and used to find this question in the
     * service's send history.
     */
    private int mQuestionId = 0;
    /**
     * Number of sub-questions: it sets how many rows are built and the exact length the answer key
     * must have.
     */
    private int mQuestionSize = 0;    //  题目数量
    private int mQuestionType = 0;


    private String mAnswerQuestionsTime = "";    //答题用时
    /**
     * Total students expected to answer; anyone who did not submit is added to each row's N count.
     */
    private int mMaxStudentSize = 0;     // 选答人数


    ListView mObjectiveAnswerResultListView;
    private EditText mTeacherRightAnswerTv;
    private Button mTeacherRightAnswerSendBtn;
    private Button mQuestionImgBtn;

    private Button mA_Btn;
    private Button mB_Btn;
    private Button mC_Btn;
    private Button mD_Btn;
    private Button mE_Btn;
    private Button mF_Btn;
    private Button mDelete_Btn;

    private TextView mQuestionIdTv;
    private TextView mQuestionPercentTv;


    // 答案输入完整时，点击题目把光标移到对应位置
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The adapter must tag each clickable item with the question index as a String, or the
            // cast and parse throw.
            int num = Integer.parseInt((String) v.getTag());

            // The cursor only moves when the key is complete, so num (0..mQuestionSize-1) is
            // always a valid position; selection num places the cursor before that question's
            // letter.
            if (mTeacherRightAnswerTv.getText().toString().length() == mQuestionSize) {
                // 让这个EditText能够获取焦点
                mTeacherRightAnswerTv.setFocusable(true);
                mTeacherRightAnswerTv.setFocusableInTouchMode(true);
                // 获取焦点
                mTeacherRightAnswerTv.requestFocus();
                mTeacherRightAnswerTv.requestFocusFromTouch();

                // 设置光标到对应题目位置
                mTeacherRightAnswerTv.setSelection(num);
            }

        }
    };

    /**
     * Stays null until the service callback finds the question; it is only read inside that
     * callback.
     */
    private QuestionMsg mQuestionMsg;//本题目（我发送的）的详细信息

    /**
     * Kept so onDestroy can unbind the same connection.
     */
    private ServiceConnection mServiceConnection;//互动服务的链接
    private InteractionServerService mInteractionServer;

    // 删除按钮的处理对象
    private Handler mDeleteHandler = new DeleteHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局
        setContentView(R.layout.activity_interaction_more_questions_objective_answer_result);
        // Must run before the bind below, because the bind callback reads mQuestionId,
        // mQuestionSize, mQuestionMode and mMaxStudentSize.
        getIntentUtil();
        // Must run before the bind so the callback finds the list view and EditText already set.
        initView(); // 初始化



        //当互动服务被连接的时候调用
        mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
            @Override
            public void onResult(final InteractionService service) {
                mInteractionServer = (InteractionServerService) service;

                //根据id找到我发送的这个问题
                mQuestionMsg = (QuestionMsg) mInteractionServer.findHistoryById(InteractionService.HistoryType.send, mQuestionId);
                if (mQuestionMsg == null) {
                    ToastMsg.show("未找到相关问题");
                    InteractionMoreQuestionsObjectiveAnswerResultActivity.this.finish();
                } else {
            /*如果找到了*/
                    ArrayList<String> msgAnswersList = new ArrayList<String>();
                    // Each entry becomes "<answer letters> <sender id>", for example "ABN 17". The
                    // "&DFJY&" marker is removed first, and GetMap later splits on the space, so
                    // the letters must not contain one.
                    for (int i = 0; i < new ArrayList(mQuestionMsg.mAnswers).size(); i++) {
                        String ans = ((QuestionAnsMsg) new ArrayList(mQuestionMsg.mAnswers).get(i)).mAnswer.replace("&DFJY&", "");
                        msgAnswersList.add(ans + " " + ((QuestionAnsMsg) new ArrayList(mQuestionMsg.mAnswers).get(i)).mId);
                    }

                    // 这里判断 （全体 抢答）
                    if (mQuestionMode == 1) {
                        for (int i = 0; i < msgAnswersList.size(); i++) {
                            if (i == 1) {
                                msgAnswersList.remove(i);
                                i = -1;
                            }
                        }
                    }
                    // The sender id of the first (or only) answer is passed on to the details
                    // screen; "0" when nobody answered.
                    String sendId;
                    if (msgAnswersList.size() != 0) {
                        String[] als = msgAnswersList.get(0).split(" ");
                        sendId = als[1];
                    } else {
                        sendId = "0";
                    }

                    // 得到整个答案的哈希以及题目数量
                    HashMap<String, String> msgAnswersHashMap;
                    // GetMap reads the first entry to learn the column count, so it is only called
                    // on a non-empty list.
                    if (msgAnswersList.size() != 0) {
                        msgAnswersHashMap = GetMap(msgAnswersList);
                    } else {
                        msgAnswersHashMap = new HashMap<>();
                    }
                    int questionsSize = mQuestionSize;

                    // 得到本道题的总个数以及每个选项的人数以及百分比
                    int subCountA;    // A 选项的人数
                    int subCountB;    // B 选项的人数
                    int subCountC;    // C 选项的人数
                    int subCountD;    // D 选项的人数
                    int subCountE;    // E 选项的人数
                    int subCountF;    // F 选项的人数
                    int sumCount;          // 有人选的选项个数

                    ArrayList<ObjectiveAnswerResultEntity> objectiveAnswerResultList = new ArrayList<>();

                    // Builds one row per question index, whose id is the index as text. Each row
                    // reads the column string for that index from the transposed map.
                    for (int i = 0; i < questionsSize; i++) {
                        if (msgAnswersHashMap.size() != 0) {

                            String msgAnswers = msgAnswersHashMap.get(i + "");

                            // 解析得到各个数据的数据
                            ObjectiveAnswerResultEntity objectiveAnswerResultEntity = new ObjectiveAnswerResultEntity();
                            objectiveAnswerResultEntity.setId(String.valueOf(i));

                            sumCount = 0;

                            subCountA = getSubCount(msgAnswers, "A");
                            subCountB = getSubCount(msgAnswers, "B");
                            subCountC = getSubCount(msgAnswers, "C");
                            subCountD = getSubCount(msgAnswers, "D");
                            subCountE = getSubCount(msgAnswers, "E");
                            subCountF = getSubCount(msgAnswers, "F");

                            // 总和只关注 有人选的选项（除去N）
                            if (subCountA != 0)
                                sumCount++;
                            if (subCountB != 0)
                                sumCount++;
                            if (subCountC != 0)
                                sumCount++;
                            if (subCountD != 0)
                                sumCount++;
                            if (subCountE != 0)
                                sumCount++;
                            if (subCountF != 0)
                                sumCount++;
                            // Clamped to 1 so the sumCount - 1 passed on below is never negative.
                            if (sumCount == 0)
                                sumCount = 1;


                            // Spread of choices over six options: picked options minus one, out of
                            // 6. Example: 3 options used → 2/6*100 = 33.33 → "33"; a single option
                            // → "0"; all six → "83".
                            String percent = String.valueOf(discreteRate(sumCount - 1, 6));
                            objectiveAnswerResultEntity.setPercent(percent);

                            objectiveAnswerResultEntity.setA_item(String.valueOf(subCountA));
                            objectiveAnswerResultEntity.setB_item(String.valueOf(subCountB));
                            objectiveAnswerResultEntity.setC_item(String.valueOf(subCountC));
                            objectiveAnswerResultEntity.setD_item(String.valueOf(subCountD));
                            objectiveAnswerResultEntity.setE_item(String.valueOf(subCountE));
                            objectiveAnswerResultEntity.setF_item(String.valueOf(subCountF));

                            // N counts blank answers in this column. noSend uses the untrimmed
                            // answer count. Example: 40 students, 35 answers, 2 N → "7".
                            int subCountN = getSubCount(msgAnswers, "N");
                            int noSend = mMaxStudentSize - (new ArrayList(mQuestionMsg.mAnswers).size());
                            objectiveAnswerResultEntity.setN_item(String.valueOf(subCountN + noSend));

                            // No key has been entered yet, so the right answer is blank and the
                            // row starts with setShow(false). The send button later fills the key
                            // and sets show true.
                            objectiveAnswerResultEntity.setRight_ans("");

                            objectiveAnswerResultEntity.setShow(false);

                            objectiveAnswerResultList.add(objectiveAnswerResultEntity);
                        } else {
                            ObjectiveAnswerResultEntity objectiveAnswerResultEntity = new ObjectiveAnswerResultEntity();
                            objectiveAnswerResultEntity.setId(String.valueOf(i));
                            objectiveAnswerResultEntity.setPercent("0");
                            objectiveAnswerResultEntity.setA_item("0");
                            objectiveAnswerResultEntity.setB_item("0");
                            objectiveAnswerResultEntity.setC_item("0");
                            objectiveAnswerResultEntity.setD_item("0");
                            objectiveAnswerResultEntity.setE_item("0");
                            objectiveAnswerResultEntity.setF_item("0");
                            objectiveAnswerResultEntity.setN_item(mMaxStudentSize + "");
                            objectiveAnswerResultEntity.setRight_ans("");

                            objectiveAnswerResultEntity.setShow(false);

                            objectiveAnswerResultList.add(objectiveAnswerResultEntity);
                        }
                    }


                    // The adapter gets mOnClickListener so taps on question items inside rows can
                    // move the key cursor.
                    mOARListViewAdapter = new ObjectiveAnswerResultListViewAdapter(mContext, objectiveAnswerResultList, mOnClickListener);
                    mObjectiveAnswerResultListView.setAdapter(mOARListViewAdapter);


                    // Copied to a final local so the anonymous item listener can read it.
                    final String answerSendId = sendId;
                    // 点击条目事件
                    mObjectiveAnswerResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The question index is read back from the row's text rather than from
                            // position, because sorting can change which row sits at a position.
                            TextView testIdTv = (TextView) view.findViewById(R.id.question_id_tv);
                            String testId = testIdTv.getText().toString();

                            Intent intent = new Intent();
                            intent.setClass(mContext, InteractionStatisticsChoiceMoreQuestionsDeatilsActivity.class);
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

                    // 限制输入的个数
                    mTeacherRightAnswerTv.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(mOARListViewAdapter.getCount())
                    });


                }
            }
        });


    }

    // 计算个数
    public static int getSubCount(String str, String subStr) {
        int count = 0, index = 0;
        while ((index = str.indexOf(subStr, index)) != -1) {
            index = index + subStr.length();
            count++;
        }
        return count;
    }

    // 将得到的多个答案整合到一起
    public static HashMap<String, String> GetMap(ArrayList<String> ll) {
        HashMap<String, String> ma = new HashMap<String, String>();
        int makCount = ll.get(0).split(" ")[0].length();
        String rol;
        for (int i = 0; i < makCount; i++) {
            rol = "";
            for (String string : ll) {
                rol += string.split(" ")[0].substring(i, i + 1);
            }
            ma.put(i + "", rol);
        }
        return ma;
    }


    /**
     * 初始化
     */
    private void initView() {
        // Rows are built later by the service callback, so the buttons wired below work on the
        // adapter created there.
        mContext = this;
        mObjectiveAnswerResultListView = (ListView) findViewById(R.id.answer_result_list);
        mTeacherRightAnswerTv = (EditText) findViewById(R.id.teacher_right_answer_edt);
        mTeacherRightAnswerSendBtn = (Button) findViewById(R.id.teacher_right_answer_send_btn);
        mTeacherRightAnswerSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<ObjectiveAnswerResultEntity> resultEntityList = mOARListViewAdapter.getResultEntityList();

                // Upper-cased so typed letters match the option keys A–F used by getitemForKey.
                String right = mTeacherRightAnswerTv.getText().toString().toUpperCase();
                if (right.length() != mQuestionSize) {
                    ToastMsg.show("答案数量与题目数量不符");
                } else {
                    String[] rightArr = new String[right.length()];
                    for (int i = 0; i < right.length(); i++) {
                        rightArr[i] = String.valueOf(right.charAt(i));
                    }
                    for (int i = 0; i < rightArr.length; i++) {
                        if ("".equals(rightArr[i])) {
                        }
                    }

                    // Rows are matched by id, not by position, because header taps may have
                    // re-sorted the list.
                    for (int i = 0; i < rightArr.length; i++) {
                        for (int j = 0; j < resultEntityList.size(); j++) {

                            if (resultEntityList.get(j).getId().equals("" + i)) {
                                // num1 is the count of students who chose the key letter for this
                                // row and num2 the row's total from getCount.
                                // percentageCalculation turns them into an error rate.
                                String num1 = resultEntityList.get(j).getitemForKey(rightArr[i]);
                                int num2 = resultEntityList.get(j).getCount();

                                String percent = String.valueOf(percentageCalculation(Integer.parseInt(num1), num2));
                                resultEntityList.get(j).setPercent(percent);
                                resultEntityList.get(j).setRight_ans(rightArr[i]);

                                resultEntityList.get(j).setShow(true);
                            }
                        }
                    }

                    // Forces the next percent sort to descend (highest error rate first).
                    // getResultEntityListData then flips the flag, so the next header tap sorts
                    // ascending.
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
                // Records that the question image was viewed; onKeyDown writes this flag into the
                // operation log.
                DataDictionary.singleton.setTestQuestionsImg(true);
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                ArrayList<String> imagesPaht = new ArrayList<>();
                imagesPaht.add(mQuestionUrlImg);
                intent.putExtra("images", imagesPaht);
                intent.putExtra("image_position", 0);
                mContext.startActivity(intent);

            }
        });


        // 初始化键盘
        mA_Btn = (Button) findViewById(R.id.a_btn);
        mB_Btn = (Button) findViewById(R.id.b_btn);
        mC_Btn = (Button) findViewById(R.id.c_btn);
        mD_Btn = (Button) findViewById(R.id.d_btn);
        mE_Btn = (Button) findViewById(R.id.e_btn);
        mF_Btn = (Button) findViewById(R.id.f_btn);
        mDelete_Btn = (Button) findViewById(R.id.delete_btn);
        mA_Btn.setOnClickListener(this);
        mB_Btn.setOnClickListener(this);
        mC_Btn.setOnClickListener(this);
        mD_Btn.setOnClickListener(this);
        mE_Btn.setOnClickListener(this);
        mF_Btn.setOnClickListener(this);
        mDelete_Btn.setOnClickListener(this);
        // Schedules one extra backspace 500 ms after the long press. Returning false leaves the
        // press unconsumed, so the normal click handler can also delete on release.
        mDelete_Btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                mDeleteHandler.sendMessageDelayed(msg, 500);
                return false;
            }
        });
        // The EditText keeps its cursor for the custom keypad while the system keyboard stays
        // hidden.
        setUpEditTextNothingSoftKeyboard(); // 设置无软键盘


        mQuestionIdTv = (TextView) findViewById(R.id.question_id_tv);
        mQuestionPercentTv = (TextView) findViewById(R.id.question_percent_tv);
        mQuestionPercentTv.setText("离散率");
        // Each tap sorts rows by question number, alternating ascending and descending.
        mQuestionIdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ObjectiveAnswerResultEntity> resultEntityList = mOARListViewAdapter.getResultEntityList();
                mOARListViewAdapter.mResultEntityList = getResultEntityListDataForId(resultEntityList);
                mOARListViewAdapter.notifyDataSetChanged();
            }
        });
        // Each tap sorts rows by the current percent column (spread rate, or error rate once a key
        // is sent), alternating direction.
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
     * Direction used by the next sort, not the current order; each sort flips it after use.
     */
    private boolean mDirectionPercent = true;// true是升序，false是降序
    private boolean mDirectionID = true;// true是升序，false是降序

    /**
     * Sorts the adapter's own list in place and returns that same list, flipping mDirectionPercent
     * even when the list is empty.
     */
    private ArrayList<ObjectiveAnswerResultEntity> getResultEntityListData(ArrayList<ObjectiveAnswerResultEntity> resultEntityList) {

        if (!resultEntityList.isEmpty()) {
            Collections.sort(resultEntityList, new PercentComparator(mDirectionPercent));
        }
        mDirectionPercent = !mDirectionPercent;

        return resultEntityList;
    }

    /**
     * Same in-place sort and flip as above, but by numeric question id with mDirectionID.
     */
    private ArrayList<ObjectiveAnswerResultEntity> getResultEntityListDataForId(ArrayList<ObjectiveAnswerResultEntity> resultEntityList) {

        if (!resultEntityList.isEmpty()) {
            Collections.sort(resultEntityList, new IdComparator(mDirectionID));
        }
        mDirectionID = !mDirectionID;

        return resultEntityList;
    }

    // 按题号升序或降序排列
    static class IdComparator implements Comparator<ObjectiveAnswerResultEntity> {
        boolean mDirection = true;

        public IdComparator(boolean direction) {
            super();
            this.mDirection = direction;
        }

        /**
         * Ids are compared as integers, so "10" sorts after "9"; a non-numeric id throws
         * NumberFormatException.
         */
        public int compare(ObjectiveAnswerResultEntity m1, ObjectiveAnswerResultEntity m2) {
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

    // 给错误率按降序升序来排列
    static class PercentComparator implements Comparator<ObjectiveAnswerResultEntity> {
        boolean mDirection = true;

        public PercentComparator(boolean direction) {
            super();
            this.mDirection = direction;
        }

        /**
         * Percent strings are compared as integers; both discreteRate and percentageCalculation
         * produce whole-number text, and rows with no answers hold "0".
         */
        public int compare(ObjectiveAnswerResultEntity m1, ObjectiveAnswerResultEntity m2) {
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


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Backspace removes the character before the cursor; at position 0 nothing is deleted.
            case R.id.delete_btn:
                int index = mTeacherRightAnswerTv.getSelectionStart();
                if (index != 0) {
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
            default:
                break;
        }
    }

    /**
     * 插入当前位置
     */
    private void editTextInputKey(String mA) {

        // 得到当前光标位置
        int index = mTeacherRightAnswerTv.getSelectionStart();
        // Letters go in at the cursor. A cursor at the end or no selection (-1) appends instead.
        // The length filter still applies, so extra letters are dropped once the key is full.
        String text = mA;

        Editable edit = mTeacherRightAnswerTv.getEditableText();
        if (index < 0 || index >= edit.length()) {
            edit.append(text);
        } else {
            edit.insert(index, text);
        }
    }


    /**
     * Ignores msg.what and repeats the same one-character backspace as the delete button.
     */
    class DeleteHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int index = mTeacherRightAnswerTv.getSelectionStart();
            if (index != 0) {
                Editable editable = mTeacherRightAnswerTv.getText();
                editable.delete(index - 1, index);
            }
        }

    }

    /**
     * 设置EditText 获焦时不弹出软键盘
     */
    private void setUpEditTextNothingSoftKeyboard() {
        // On API 10 and below, TYPE_NULL stops the keyboard. Newer versions hide it for the window
        // and call setShowSoftInputOnFocus(false) reflectively. A failure there is only printed.
        if (Build.VERSION.SDK_INT <= 10) {
            mTeacherRightAnswerTv.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mTeacherRightAnswerTv, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns the error rate as 100 minus the truncated percentage of correct answers. Locale.US
     * keeps the decimal point a '.' so Float.parseFloat can read it back. Example: 30 of 40
     * correct → 75 → "25".
     */
    private String percentageCalculation(int num1, int num2) {
        //创建一个数值格式化对象
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        //设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        String result = numberFormat.format((float) num1 / (float) num2 * 100);
        int ii = 100 - (int) Float.parseFloat(result);
        return String.valueOf(ii);
    }


    /**
     * Returns the truncated whole-number percentage of num1 over num2, rounded to two decimals
     * first. Example: (2, 6) → "33.33" → "33".
     */
    private String discreteRate(int num1, int num2) {
        //创建一个数值格式化对象
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        //设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        String result = numberFormat.format((float) num1 / (float) num2 * 100);
        float ii = Float.parseFloat(result);
        return String.valueOf((int) ii);
    }


    /**
     * 接收Intent传递过来的值
     */
    private void getIntentUtil() {
        // Absent int extras default to 0, except questionId, which defaults to -1; absent string
        // extras are null.
        Intent intent = getIntent();
        mQuestionId = intent.getIntExtra("questionId", -1);
        mQuestionUrlImg = intent.getStringExtra("questionUrlImg");
        mQuestionSize = intent.getIntExtra("questionSize", 0);

        mAnswerQuestionsTime = intent.getStringExtra("answerQuestionsTime");
        mQuestionType = intent.getIntExtra("questionType", 0);
        mQuestionMode = intent.getIntExtra("questionMode", 0);
        mMaxStudentSize = intent.getIntExtra("maxStudentSize", 0);
    }


    /**
     * 复写手机实体按键接口--回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here. It builds a "key=value|" log entry, submits it,
        // clears the shared log state and finishes. Every other key returns false as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //答题日志记录
            StringBuilder remake = new StringBuilder();
            //答题模式
            if (mQuestionMode == 0) {
                remake.append("答题模式=全体答题" + "|");
            } else {
                remake.append("答题模式=全体抢答" + "|");
            }
            //题目数量
            remake.append("题目数量=" + mQuestionSize + "|");

            String countdown = DataDictionary.singleton.getCountdown();
            // A countdown of "0" means none was set, so both the countdown and the sound setting
            // are left out of the log.
            if (!countdown.equals("0")) {
                //开启倒计时
                remake.append("倒计时=" + DateUtil.secToTime(Integer.parseInt(countdown)) + "|");

                //提示声
                boolean voicePrompt = DataDictionary.singleton.getVoicePrompt();
                if (voicePrompt == true) {
                    remake.append("提示声=开启" + "|");
                } else {
                    remake.append("提示声=未开启" + "|");
                }
            }

            //答题用时
            remake.append("答题用时=" + mAnswerQuestionsTime + "|");
            //试题查看
            boolean testQuestionsImg = DataDictionary.singleton.getTestQuestionsImg();
            if (testQuestionsImg == true) {
                remake.append("试题查看=查看" + "|");
            } else {
                remake.append("试题查看=未查看" + "|");
            }

            //直接评讲
            String evaluationRecords = DataDictionary.singleton.getEvaluationRecords();
            // Records which review types appear in the shared evaluation string, where "0" and "1"
            // mark the two kinds. Nothing is appended if neither is present.
            if (evaluationRecords.contains("0") && evaluationRecords.contains("1")) {
                //直接评讲值为：教师讲评、学生讲评
                remake.append("直接讲评=教师、学生讲评");
            } else if (evaluationRecords.contains("0")) {
                //直接评讲值为：教师讲评
                remake.append("直接讲评=教师讲评");
            } else if (evaluationRecords.contains("1")) {
                //直接评讲值为：学生讲评
                remake.append("直接讲评=学生讲评");
            }

            // 题目日志提交
            InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, this.getResources().getString(R.string.opertype_qtdt_danxt), remake.toString(), InsertCourseOperLog.singleton.getOperLogNumb(mContext), 3);
            DataDictionary.singleton.clearRemake();

            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Only unbinds when the bind call returned a connection.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }
}
