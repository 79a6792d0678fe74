/*
 * Shows what changed in a new version. The title and info extras become a heading and a body text,
 * and each "[br]" marker in the body becomes a blank line. The close control finishes the screen.
 * Each opening also sets isFirstInTipNewVersion to false in the "ckxt_teacher_app_data"
 * preferences.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.CircleView;

public class NewVersionFunctionPromptsActivity extends Activity {
    /**
     * Marker in the info text that stands for a paragraph break.
     */
    private String mLineBreak = "[br]";
    private CircleView mCircleView;
    private RelativeLayout mClose;
    private TextView mTitleTv;
    private TextView mInfoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_version_tip);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String info = intent.getStringExtra("info");
        mClose = (RelativeLayout) findViewById(R.id.close);
        mTitleTv = (TextView) findViewById(R.id.version_title);
        mInfoTv = (TextView) findViewById(R.id.version_info);
        mCircleView = (CircleView) findViewById(R.id.close_tv);
        mCircleView.setBackgroundColor(Color.parseColor("#999999"));

        String titleStr = "互动课堂(教师端)" + title + "版本更新内容";
        mTitleTv.setText(titleStr);
        // A trailing marker is cut first so the text does not end in blank lines. For "a[br]b[br]"
        // the last four characters are "[br]", leaving "a[br]b", which becomes "a\n\nb". The check
        // needs more than four characters, so an info of exactly "[br]" is kept and turns into
        // "\n\n".
        if (info.length() > 4) {
            String b = info.substring(info.length() - 4, info.length());
            if (b.equals(mLineBreak)) {
                info = info.substring(0,info.length() - 4);
            }
        }
        String infoStr = info.replace(mLineBreak,"\n\n");
        mInfoTv.setText(infoStr);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Written on every opening, after the texts are set, not only on the first one.
        SharedPreferences sharedPrefs = getSharedPreferences("ckxt_teacher_app_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("isFirstInTipNewVersion", false);
        editor.apply();
    }
}
