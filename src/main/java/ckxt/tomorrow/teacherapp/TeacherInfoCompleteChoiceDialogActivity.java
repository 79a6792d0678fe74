/*
 * Shows a titled list of names for one choice and returns the tapped name to the caller. onCreate
 * reads the dialog type and current choice from the intent first, then finds the views, then fills
 * the list, because setData needs both mResultType and the views. A tap puts the name under "data"
 * in the result intent, sets the result code to the dialog type and finishes.
 */
package ckxt.tomorrow.teacherapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ckxt.tomorrow.teacherapp.adapter.TeacherInfoCompleteDialogAdapter;

import java.util.ArrayList;

/**
 * 老师完善信息dialog activity
 */
public class TeacherInfoCompleteChoiceDialogActivity extends InteractionActivityBase {

	private TextView mDialogType;
	private ListView mListView;
	/**
	 * Dialog type 0 to 3, parsed from the "dialogtype" extra. It selects the title and is also
	 * used as the result code.
	 */
	private int mResultType = -1;
	private String mChosenText;
	private ArrayList<String> mChoiceList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_infocompletechoice);
		getTeacherInfoCompleteChoiceIntent();

		initView();
		setData();
	}

	/**
	 * Each known type sets its title and copies the "list" extra into mChoiceList. Any other type
	 * leaves mChoiceList null when it reaches the adapter.
	 */
	private void setData() {
		switch (mResultType) {
		case 0:
			mDialogType.setText("学段");
			mChoiceList = new ArrayList<String>();
			ArrayList<String> list = this.getIntent().getExtras().getStringArrayList("list");
			if (list != null) {
				for(int i=0;i<list.size();i++){
					mChoiceList.add(list.get(i));
				}
			}
			break;
			
		case 1:
			mDialogType.setText("学科");
			mChoiceList = new ArrayList<String>();
			ArrayList list2 = this.getIntent().getExtras().getParcelableArrayList("list");
			if (list2 != null) {
				for(int i=0;i<list2.size();i++){
					mChoiceList.add((String) list2.get(i));
				}
			}
			break;
		case 2:
			mDialogType.setText("职称");
			mChoiceList = new ArrayList<String>();
			ArrayList list3 = this.getIntent().getExtras().getParcelableArrayList("list");
			if (list3 != null) {
				for(int i=0;i<list3.size();i++){
					mChoiceList.add((String) list3.get(i));
				}
			}
			break;
		case 3:
			mDialogType.setText("年级");
			mChoiceList = new ArrayList<String>();
			ArrayList list4 = this.getIntent().getExtras().getParcelableArrayList("list");
			if (list4 != null) {
				for(int i=0;i<list4.size();i++){
					mChoiceList.add((String) list4.get(i));
				}
			}
			break;
		}
		// mChosenText is the caller's current text, and it is handed to the adapter along with the
		// list.
		TeacherInfoCompleteDialogAdapter mAdapter = new TeacherInfoCompleteDialogAdapter(this,
				mChoiceList, mChosenText);
		mListView.setAdapter(mAdapter);
	}

	private void initView() {
		mDialogType = (TextView) findViewById(R.id.teacherinfo_complete_name);
		mListView = (ListView) findViewById(R.id.teacherinfo_complete_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				// position indexes mChoiceList, the same list the adapter was given, so the
				// returned name is the row that was tapped.
				mIntent.putExtra("data", mChoiceList.get(position));

				TeacherInfoCompleteChoiceDialogActivity.this.setResult(mResultType,mIntent);
				TeacherInfoCompleteChoiceDialogActivity.this.finish();
			}
		});
	}

	private void getTeacherInfoCompleteChoiceIntent() {
		Intent intent = getIntent();
		// A missing or non-numeric "dialogtype" makes parseInt throw, so the caller has to send it
		// as a digit string.
		mResultType = Integer.parseInt(intent.getStringExtra("dialogtype"));
		mChosenText = intent.getStringExtra("choicePosition");
	}
}
