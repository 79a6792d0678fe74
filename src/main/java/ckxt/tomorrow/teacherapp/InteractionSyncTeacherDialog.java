/*
 * Shows the online interaction members in a grid so the teacher can pick a student, or themselves,
 * for a comment, and returns that choice to the caller. onCreate binds InteractionServerService
 * through InteractionService.bindService. initData runs only once the bind listener fires, because
 * it reads members from mInteractionServer. initData chooses the member list by the "activityid"
 * extra, fills the grid, and wires a student tap and the teacher button; each of these finishes
 * with RESULT_OK and id, name and comment extras. onDestroy unbinds with the stored connection.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.adapter.InteractionSyncAdapter;

import java.util.ArrayList;
import java.util.List;

public class InteractionSyncTeacherDialog extends Activity {
	
	/**
	 * Null until the bind callback runs; initData and getMembersArrayList dereference it, so they
	 * must not be called before then.
	 */
	private InteractionServerService mInteractionServer;
	
	/**
	 * Starts empty so the size check in initData still works when activityid matches no case.
	 */
	private List<InteractionMember> mMembers = new ArrayList<InteractionMember>();
	
	private ServiceConnection mServiceConnection;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sync_grid);

		mServiceConnection = InteractionService.bindService(this,
				InteractionServerService.class,
				new InteractionService.OnBindResultListener() {
					public void onResult(InteractionService service) {
						mInteractionServer = (InteractionServerService) service;
						initData();
					}
				});
	}

	private void initData() {
		TextView tv = (TextView) findViewById(R.id.tvSync);
		Button btnComment = (Button) findViewById(R.id.btnComment);
		TextView toastnull = (TextView)findViewById(R.id.toastnull);
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");// ID
		int activityid = intent.getIntExtra("activityid",-1);
		// 0 takes every online member, and 1 or 2 also change the heading and go through
		// getMembersArrayList. Any other value, including the default -1 when the extra is
		// missing, leaves the list empty.
		switch (activityid) {
			case 0:
				// Wrapped in a new ArrayList so the grid holds its own list rather than the
				// service's collection.
				mMembers = new ArrayList<InteractionMember>(mInteractionServer.getAllOnlineMembers());
				break;
			case 1:
			case 2:
				tv.setText("人员列表");
				mMembers = getMembersArrayList(id);
				break;
			default:
				break;
		}
		GridView gridView = (GridView) findViewById(R.id.gridSync);
		// The empty notice is only made visible here; the grid is still given an adapter over the
		// empty list.
		if (mMembers.size() == 0){
			toastnull.setVisibility(View.VISIBLE);
		}
		InteractionSyncAdapter SyncAdapter = new InteractionSyncAdapter(this,mMembers, id);
		gridView.setAdapter(SyncAdapter);
		btnComment.setOnClickListener(new commentOnClickListener());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				// The tapped position indexes mMembers, the same list that was passed to the
				// adapter.
				intent.putExtra("id", mMembers.get(position).mId);// 学生id
				intent.putExtra("name", mMembers.get(position).mName);
				intent.putExtra("comment", "学生讲评");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private ArrayList<InteractionMember> getMembersArrayList(String id) {
		ArrayList<InteractionMember> members = new ArrayList<>(mInteractionServer.getAllOnlineMembers());
		String[] listid = new String[members.size() > 1 ? members.size() - 1 : 1];
		return members;
	}

	class commentOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Reads the logged-in account from the DataDictionary singleton and returns its user
			// id, with a fixed name and comment label marking a teacher comment.
			AccountEntity account = DataDictionary.singleton.getAccount();
			Intent intent = new Intent();
	        intent.putExtra("id",account.userid);//教师id
			intent.putExtra("name","老师");
			intent.putExtra("comment","教师讲评");
			setResult(RESULT_OK, intent);
	        finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when bindService returned a connection.
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
		}
		super.onDestroy();
	}
}
