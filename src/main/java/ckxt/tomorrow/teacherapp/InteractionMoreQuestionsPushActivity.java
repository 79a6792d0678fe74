/*
 * Shows a settings screen for pushing questions: the user picks an answer mode and question type,
 * sets a question count from 1 to 20 and an optional time limit, then confirms. onCreate reads two
 * file paths from the launching intent, binds the views, then attaches the listeners. The
 * listeners share the mode, type, count and time fields and keep button states, colors and text in
 * step. Typed values are clamped by TextWatchers and normalized when a field loses focus, and a
 * Handler recolors the count controls after a type change. The send button packs every value plus
 * both paths into the result intent and finishes.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Returns its choices through setResult with RESULT_OK; the back button finishes without setting a
 * result.
 */
public class InteractionMoreQuestionsPushActivity extends Activity {

    /**
     * Value the time field is reset to when the checkbox toggles, when it is empty at a click or
     * at send, and when it loses focus holding empty text or 0.
     */
    private static final int DEFAULT_QUESTION_TIME = 30;
    /**
     * Upper bound for the time, 24*60*60 = 86400; the time TextWatcher replaces any larger typed
     * or stepped value with it.
     */
    private static final int MAX_QUESTION_TIME = 24 * 60 * 60;
    private static final int MIN_QUESTION_TIME = 1;
    /**
     * The question count range is 1..20; setSizebuttonEnabled greys out decrease at 1 and increase
     * at 20.
     */
    private static final int MAX_QUESTION_SIZE = 20;
    private static final int MIN_QUESTION_SIZE = 1;
    RadioButton mAllAnswered;
    RadioGroup mGroupMode;
    RadioGroup mGroupType;
    Button mQuestionSizeIncrease;
    Button mQuestionSizeDecrease;
    EditText mQuestionSize;
    Button mQuestionTimeIncrease;
    Button mQuestionTimeDecrease;
    EditText mQuestionTime;
    CheckBox mQuestionTimeCheckBox;
    /**
     * Set to the activity in initView and used to start the image viewer.
     */
    Context mContext;
    TextView mQuestionTimeTv;
    RadioButton mPreemptiveAnswered;
    String mFilePath; //本地路径
    String mUrlFilePath;
    private Button mBackBtn;
    private Button mSendBtn;
    /**
     * mModeResult and mQuestionType start at 0 and change only when a radio group reports a
     * change, so an untouched screen sends mode 0 and type 0.
     */
    private int mModeResult = 0;
    private int mQuestionType = 0;
    /**
     * mSizeResult and mTimeResult are filled only in the send handler, just before they go into
     * the result intent.
     */
    private int mSizeResult = 0;
    private int mTimeResult = 0;
    /**
     * Labels compared with the checked radio button's text in the type listener; each one maps to
     * a type code from 0 to 5 in the order of that switch.
     */
    private static final String MULTIPLE_CHOICE = "多选题";
    private static final String TRUE_OR_FALSE = "判断题";
    private static final String UP_THE_TOPIC = "填空题";
    private static final String SUBJECTIVE_TOPIC = "主观题";
    private static final String PHOTO_PROBLEM = "拍照题";
    private static final String SINGLE_TOPIC_SELECTION = "单选题";
    /**
     * Button that opens the URL file path in an image viewer.
     */
    private Button mLookImgBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_more_questions_setting);
        // Intent extras are read first, then views are bound. initView must run before the two
        // listener setup calls because those calls use the fields it assigns, which would still be
        // null otherwise.
        getIntentUtil();
        initView();
        checkedChangeListener();
        buttonOnClickListener();
    }

    /**
     * Reads the local and URL paths; getStringExtra gives null for a missing key. mUrlFilePath
     * feeds the image viewer, and both paths are echoed back in the result.
     */
    private void getIntentUtil() {
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("filePath");
        mUrlFilePath = intent.getStringExtra("urlFilePath");
    }


    private void buttonOnClickListener() {
        // An empty field is first treated as 1, so one click on empty text gives 2. Below 20 the
        // count rises by one and the buttons are updated; at 20 nothing changes.
        mQuestionSizeIncrease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQuestionSize.getText().toString().length() == 0) {
                    mQuestionSize.setText(String.valueOf(MIN_QUESTION_SIZE));
                }
                int size = Integer.parseInt(mQuestionSize.getText()
                        .toString());
                if (size < MAX_QUESTION_SIZE) {
                    size++;
                    mQuestionSize.setText(String.valueOf(size));
                    setSizebuttonEnabled(size);
                }
                // Runs on every click, even at a bound, so the field loses focus and the keyboard
                // closes.
                setFocus();
            }
        });
        // Mirrors the increase handler with a floor of 1: for example 2 becomes 1, and
        // setSizebuttonEnabled(1) disables the decrease button.
        mQuestionSizeDecrease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQuestionSize.getText().toString().length() == 0) {
                    mQuestionSize.setText(String.valueOf(MIN_QUESTION_SIZE));
                }
                int size = Integer.parseInt(mQuestionSize.getText()
                        .toString());
                if (size > MIN_QUESTION_SIZE) {
                    size--;
                    mQuestionSize.setText(String.valueOf(size));
                    setSizebuttonEnabled(size);
                }
                setFocus();

            }
        });
        // Steps by 5 only while the time limit is checked; otherwise the button disables itself.
        // Near the top, 86398 becomes 86403, and the time TextWatcher then rewrites it to 86400.
        mQuestionTimeIncrease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQuestionTimeCheckBox.isChecked()) {
                    if (mQuestionTime.getText().toString().length() == 0) {
                        mQuestionTime.setText(String.valueOf(DEFAULT_QUESTION_TIME));
                    }
                    int time = Integer.parseInt(mQuestionTime
                            .getText().toString());
                    if (time < MAX_QUESTION_TIME) {
                        time += 5;
                        mQuestionTime.setText(String.valueOf(time));
                        setTimebuttonEnabled(time);
                    }
                    setFocus();
                } else {
                    mQuestionTimeIncrease.setEnabled(false);
                }
            }
        });
        // Steps down by 5 but never shows less than 1. From 3 the computed -2 is replaced by 1 in
        // the field, while setTimebuttonEnabled still gets -2, which falls in its first branch and
        // disables decrease.
        mQuestionTimeDecrease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQuestionTimeCheckBox.isChecked()) {
                    if (mQuestionTime.getText().toString().length() == 0) {
                        mQuestionTime.setText(String.valueOf(DEFAULT_QUESTION_TIME));
                    }
                    int time = Integer.parseInt(mQuestionTime
                            .getText().toString());
                    if (time > MIN_QUESTION_TIME) {
                        time -= 5;
                        if (time < MIN_QUESTION_TIME) {
                            mQuestionTime.setText(String.valueOf(MIN_QUESTION_TIME));
                        } else {
                            mQuestionTime.setText(String.valueOf(time));
                        }
                        setTimebuttonEnabled(time);
                    }
                    setFocus();
                } else {
                    mQuestionTimeDecrease.setEnabled(false);
                }
            }
        });
    }

    /**
     * Moves focus onto the question_size view so whichever edit field held it loses focus and its
     * focus listener normalizes the text, then hides the soft keyboard using the decor view's
     * window token.
     */
    private void setFocus() {
        findViewById(R.id.question_size).setFocusable(true);
        findViewById(R.id.question_size).setFocusableInTouchMode(true);
        findViewById(R.id.question_size).requestFocus();
        findViewById(R.id.question_size).requestFocusFromTouch();
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window decor exists; the keyboard step is skipped
        // then.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Three states by value: at or below 1 only increase is active, at or above 20 only decrease
     * is, and anything between enables both. Enabled buttons get #1AA97B and disabled ones
     * #989898.
     */
    private void setSizebuttonEnabled(int size) {
        if (size < MIN_QUESTION_SIZE + 1) {
            mQuestionSizeIncrease.setEnabled(true);
            mQuestionSizeIncrease.setTextColor(Color.parseColor("#1AA97B"));
            mQuestionSizeDecrease.setEnabled(false);
            mQuestionSizeDecrease.setTextColor(Color.parseColor("#989898"));
        } else if (size > MAX_QUESTION_SIZE - 1) {
            mQuestionSizeIncrease.setEnabled(false);
            mQuestionSizeIncrease.setTextColor(Color.parseColor("#989898"));
            mQuestionSizeDecrease.setEnabled(true);
            mQuestionSizeDecrease.setTextColor(Color.parseColor("#1AA97B"));
        } else {
            mQuestionSizeIncrease.setEnabled(true);
            mQuestionSizeIncrease.setTextColor(Color.parseColor("#1AA97B"));
            mQuestionSizeDecrease.setEnabled(true);
            mQuestionSizeDecrease.setTextColor(Color.parseColor("#1AA97B"));
        }
    }

    /**
     * Same three-state rule for the time buttons with bounds 1 and 86400; out-of-range inputs such
     * as -2 from a decrease step still land in the first or second branch.
     */
    private void setTimebuttonEnabled(int time) {
        if (time < MIN_QUESTION_TIME + 1) {
            mQuestionTimeIncrease.setEnabled(true);
            mQuestionTimeIncrease.setTextColor(Color.parseColor("#1AA97B"));
            mQuestionTimeDecrease.setEnabled(false);
            mQuestionTimeDecrease.setTextColor(Color.parseColor("#989898"));
        } else if (time > MAX_QUESTION_TIME - 1) {
            mQuestionTimeIncrease.setEnabled(false);
            mQuestionTimeIncrease.setTextColor(Color.parseColor("#989898"));
            mQuestionTimeDecrease.setEnabled(true);
            mQuestionTimeDecrease.setTextColor(Color.parseColor("#1AA97B"));
        } else {
            mQuestionTimeIncrease.setEnabled(true);
            mQuestionTimeIncrease.setTextColor(Color.parseColor("#1AA97B"));
            mQuestionTimeDecrease.setEnabled(true);
            mQuestionTimeDecrease.setTextColor(Color.parseColor("#1AA97B"));
        }
    }


    /**
     * Binds every view and attaches the edit, checkbox, send, image and back listeners. The count
     * decrease button starts in the disabled color and increase in the active color.
     */
    private void initView() {
        mContext = this;
        mGroupMode = (RadioGroup) findViewById(R.id.mode);
        mAllAnswered = (RadioButton) findViewById(R.id.question_mode1);
        mPreemptiveAnswered = (RadioButton) findViewById(R.id.question_mode2);
        mGroupType = (RadioGroup) findViewById(R.id.type);
        mQuestionSizeIncrease = (Button) findViewById(R.id.size_increase);
        mQuestionSizeDecrease = (Button) findViewById(R.id.size_decrease);
        mQuestionSizeDecrease.setTextColor(Color.parseColor("#989898"));
        mQuestionSizeIncrease.setTextColor(Color.parseColor("#1AA97B"));
        mQuestionSize = (EditText) findViewById(R.id.question_size_ed);
        // This watcher clamps typed counts and, depending on mQuestionType, unlocks or locks the
        // count field and its buttons.
        mQuestionSize.addTextChangedListener(new QuestionSizeEditChangedListener());
        mQuestionSize.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // When the field loses focus, empty text or 0 becomes 1. Any other number is
                    // re-parsed to drop leading zeros, so "05" becomes "5".
                    if (mQuestionSize.getText()
                            .toString().length() == 0 || Integer.parseInt(mQuestionSize.getText().toString()) == 0) {
                        mQuestionSize
                                .setText(String.valueOf(MIN_QUESTION_SIZE));
                    } else {
                        mQuestionSize
                                .setText(String.valueOf(Integer.parseInt(mQuestionSize.getText().toString())));
                    }
                }

            }
        });
        mQuestionTimeIncrease = (Button) findViewById(R.id.time_increase);
        mQuestionTimeDecrease = (Button) findViewById(R.id.time_decrease);
        mQuestionTime = (EditText) findViewById(R.id.question_time_ed);
        mQuestionTime.addTextChangedListener(new QuestionTimeEditChangedListener());
        mQuestionTime.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the count field, empty text or 0 here becomes 30 rather than the minimum
                // of 1; other numbers are re-parsed so leading zeros drop.
                if (!hasFocus) {
                    if (mQuestionTime.getText()
                            .toString().length() == 0 || Integer.parseInt(mQuestionTime.getText().toString()) == 0) {
                        mQuestionTime
                                .setText(String.valueOf(DEFAULT_QUESTION_TIME));
                    } else {
                        mQuestionTime
                                .setText(String.valueOf(Integer.parseInt(mQuestionTime.getText().toString())));
                    }
                }

            }
        });
        mQuestionTimeTv = (TextView) findViewById(R.id.time_tv);
        mQuestionTimeCheckBox = (CheckBox) findViewById(R.id.question_time);
        // Either direction resets the time to 30. That setText runs the time TextWatcher first,
        // and the calls after it then override its button states: checking enables the field and
        // both buttons, while unchecking greys out and disables them.
        mQuestionTimeCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            mQuestionTime.setText(String.valueOf(DEFAULT_QUESTION_TIME));
                            setQuestionTimeColorAndEnabled("#333333", true);
                            // Replaces the #333333 that setQuestionTimeColorAndEnabled just gave
                            // both step buttons, so only the field, checkbox and label stay dark.
                            mQuestionTimeDecrease.setTextColor(Color.parseColor("#1AA97B"));
                            mQuestionTimeIncrease.setTextColor(Color.parseColor("#1AA97B"));
                        } else {
                            mQuestionTime.setText(String.valueOf(DEFAULT_QUESTION_TIME));
                            setQuestionTimeColorAndEnabled("#989898", false);
                        }

                    }
                });
        mSendBtn = (Button) findViewById(R.id.yes_button);
        mSendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Empty fields fall back to 1 and 30 before parsing, so the parses below always
                // see digits from these defaults.
                if (mQuestionSize.getText().toString().length() == 0) {
                    mQuestionSize.setText(String.valueOf(MIN_QUESTION_SIZE));
                }
                mSizeResult = Integer.parseInt(mQuestionSize.getText()
                        .toString());
                if (mQuestionTime.getText().toString().length() == 0) {
                    mQuestionTime.setText(String.valueOf(DEFAULT_QUESTION_TIME));
                }
                // The time is sent only while the checkbox is checked; otherwise 0 is sent
                // whatever the field shows.
                if (mQuestionTimeCheckBox.isChecked()) {
                    mTimeResult = Integer.parseInt(mQuestionTime
                            .getText().toString());
                } else {
                    mTimeResult = 0;
                }
                // The caller must read these exact extra keys.
                Intent intent = new Intent();
                intent.putExtra("mModeResult", mModeResult);
                intent.putExtra("mQuestionType", mQuestionType);
                intent.putExtra("mSizeResult", mSizeResult);
                intent.putExtra("mTimeResult", mTimeResult);
                intent.putExtra("mUrlFilePath", mUrlFilePath);
                intent.putExtra("mFilePath", mFilePath);
                setResult(RESULT_OK, intent); // 设置返回数据
                // finish after setResult, so the caller's onActivityResult gets RESULT_OK with
                // this intent.
                finish();
            }
        });
        mLookImgBtn = (Button) findViewById(R.id.lookImg);
        // Starts ImageDetailsActivity with a one-item list holding the URL path and a starting
        // index of 0.
        mLookImgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                ArrayList<String> array = new ArrayList<String>();
                array.add(mUrlFilePath);
                intent.putExtra("images", array);
                intent.putExtra("image_position", 0);
                mContext.startActivity(intent);
            }
        });
        mBackBtn = (Button) findViewById(R.id.no_button);
        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller the default canceled result.
                finish();
            }
        });
    }

    /**
     * Applies one color to the time field, checkbox, label and both step buttons, and sets the
     * enabled flag of the field and buttons only; the checkbox stays usable so the limit can be
     * switched back on.
     */
    private void setQuestionTimeColorAndEnabled(String color, boolean b) {
        mQuestionTime.setTextColor(Color.parseColor(color));
        mQuestionTimeCheckBox.setTextColor(Color.parseColor(color));
        mQuestionTimeTv.setTextColor(Color.parseColor(color));
        mQuestionTimeDecrease.setTextColor(Color.parseColor(color));
        mQuestionTimeIncrease.setTextColor(Color.parseColor(color));
        mQuestionTime.setEnabled(b);
        mQuestionTimeDecrease.setEnabled(b);
        mQuestionTimeIncrease.setEnabled(b);
    }

    /**
     * Attaches the two radio group listeners held in the fields below.
     */
    private void checkedChangeListener() {
        mGroupMode.setOnCheckedChangeListener(mGroupModeCheckedChangeListener);
        mGroupType
                .setOnCheckedChangeListener(mGroupTypeCheckedChangeListener);
    }

    /**
     * The exact label 全体答题 gives mode 0; any other checked label gives 1.
     */
    OnCheckedChangeListener mGroupModeCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            int radioButtonId = arg0.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) findViewById(radioButtonId);
            if (rb.getText().toString().equals("全体答题")) {
                mModeResult = 0;
            } else {
                mModeResult = 1;
            }
        }
    };
    /**
     * Sets mQuestionType from the label, then derives flag from the same label, with -1 for
     * unknown text, and uses flag to choose how the count behaves.
     */
    OnCheckedChangeListener mGroupTypeCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            int radioButtonId = arg0.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) findViewById(radioButtonId);
            // A label that matches none of the six cases leaves mQuestionType unchanged.
            switch (rb.getText().toString()) {
                case SINGLE_TOPIC_SELECTION:
                    mQuestionType = 0;
                    break;
                case MULTIPLE_CHOICE:
                    mQuestionType = 1;
                    break;
                case TRUE_OR_FALSE:
                    mQuestionType = 2;
                    break;
                case UP_THE_TOPIC:
                    mQuestionType = 3;
                    break;
                case SUBJECTIVE_TOPIC:
                    mQuestionType = 4;
                    break;
                case PHOTO_PROBLEM:
                    mQuestionType = 5;
                    break;
            }
            int flag;
            String s = rb.getText().toString();
            switch (s) {
                case SINGLE_TOPIC_SELECTION:
                    flag = 0;
                    break;
                case MULTIPLE_CHOICE:
                    flag = 1;
                    break;
                case TRUE_OR_FALSE:
                    flag = 2;
                    break;
                case UP_THE_TOPIC:
                    flag = 3;
                    break;
                case SUBJECTIVE_TOPIC:
                    flag = 4;
                    break;
                case PHOTO_PROBLEM:
                    flag = 5;
                    break;
                default:
                    flag = -1;
                    break;
            }
            // Types 0-2 keep the current count, but setting the same text re-runs the size
            // TextWatcher, which reads the just-updated mQuestionType and unlocks the count
            // controls. Types 3-5 force the count to 1, and the watcher locks the field and both
            // buttons. mQuestionType must be set before these setText calls for that to work; flag
            // -1 does nothing.
            switch (flag) {
                case 0:
                case 1:
                case 2:
                    // The message is queued, so its recoloring runs after this method and the
                    // watcher return, replacing the colors setSizebuttonEnabled set. For what=1 it
                    // also disables decrease whatever the count is.
                    Message message = Message.obtain();
                    message.what=1;
                    mTextColorHandler.sendMessage(message);
                    mQuestionSize
                            .setText(mQuestionSize.getText().toString());
                    break;
                case 3:
                case 4:
                case 5:
                    Message message2 = Message.obtain();
                    message2.what=2;
                    mTextColorHandler.sendMessage(message2);
                    mQuestionSize.setText(String.valueOf(1));
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is created, so messages
     * are handled on the main thread's looper.
     */
    private TextColorHandler mTextColorHandler = new TextColorHandler();

    /**
     * 题目数量edittext内容变化监听
     */
    class QuestionSizeEditChangedListener implements
            TextWatcher {

        /**
         * temp keeps the text passed to beforeTextChanged for parsing in afterTextChanged; editEnd
         * is the text length, reused as the cursor position after a clamp.
         */
        private CharSequence temp;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editEnd = mQuestionSize.getText().toString()
                    .length();
            // Empty text is skipped, so the user can clear the field while typing; the focus
            // listener and buttons later treat empty as 1.
            if (temp.length() > 0) {
                // Above 20 the text becomes 20. setText re-enters this watcher, which then sees 20
                // and does not clamp again. The cursor is capped by the new length: after typing
                // 100 it is at 3 and becomes 2.
                if (Integer.parseInt(temp.toString()) > MAX_QUESTION_SIZE) {
                    int tempSelection = editEnd;
                    mQuestionSize.setText(String
                            .valueOf(MAX_QUESTION_SIZE));
                    mQuestionSize
                            .setSelection(Math.min(tempSelection, mQuestionSize.getText().length()));
                }
                setSizebuttonEnabled(Integer.parseInt(temp
                        .toString()));
                // Every edit reapplies the lock or unlock from mQuestionType, so for types 3-5 the
                // count field and buttons stay disabled.
                switch (mQuestionType) {
                    case 0:
                    case 1:
                    case 2:
                        //可选择的题目数量
                        mQuestionSize.setEnabled(true);
                        mQuestionSizeIncrease.setEnabled(true);
                        mQuestionSizeDecrease.setEnabled(true);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        //不可选择的题目数量
                        mQuestionSize.setEnabled(false);
                        mQuestionSizeIncrease.setEnabled(false);
                        mQuestionSizeDecrease.setEnabled(false);
                        break;
                }
            }
        }
    }

    /**
     * 答题时间edittext内容变化监听
     */
    class QuestionTimeEditChangedListener implements
            TextWatcher {
        /**
         * Same temp and editEnd roles as in the count watcher, for the time field.
         */
        private CharSequence temp;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editEnd = mQuestionTime.getText().toString()
                    .length();
            // Empty text is skipped here as well; the focus listener later turns it into 30.
            if (temp.length() > 0) {
                // Typing 90000 exceeds 86400 and is replaced by 86400; the saved cursor position
                // of 5 stays valid for the 5-character result.
                if (Integer.parseInt(temp.toString()) > MAX_QUESTION_TIME) {
                    int tempSelection = editEnd;
                    mQuestionTime.setText(String
                            .valueOf(MAX_QUESTION_TIME));
                    mQuestionTime
                            .setSelection(Math.min(tempSelection, mQuestionTime.getText().length()));
                }
                // The button states follow the parsed value, so the arrows update while the user
                // types.
                setTimebuttonEnabled(Integer.parseInt(temp
                        .toString()));
            }

        }
    }

    /**
     * EditText字体颜色变化
     */
    class TextColorHandler extends Handler {
        public TextColorHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mQuestionSize.setTextColor(Color.parseColor("#333333"));
                    mQuestionSizeIncrease.setTextColor(Color.parseColor("#1AA97B"));
                    mQuestionSizeDecrease.setTextColor(Color.parseColor("#989898"));
                    mQuestionSizeDecrease.setEnabled(false);
                    break;
                case 2:
                    mQuestionSize.setTextColor(Color.parseColor("#989898"));
                    mQuestionSizeIncrease.setTextColor(Color.parseColor("#989898"));
                    mQuestionSizeDecrease.setTextColor(Color.parseColor("#989898"));
                    break;


            }
            // Messages with any other what value change nothing here and go on to the base Handler
            // method.
            super.handleMessage(msg);
        }
    }
}
