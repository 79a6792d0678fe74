/*
 * Shows the members of one group as a grid, with their online state taken from
 * InteractionServerService. Once the service is bound, initData copies its member list, attaches
 * the sockets of online members and fills the adapter and the two counters. A broadcast receiver
 * refreshes the grid and counters when a member joins or leaves. The refresh button fetches the
 * group from the web interface and pushes it into the service. It then diffs the new member list
 * against the snapshot from initData, closes the connections of members who are gone and runs
 * initData again.
 */
package ckxt.tomorrow.teacherapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.GroupDetailEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.webInterface.TeacherGroupInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.adapter.InteractionMemberAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InteractionMemberActivity extends InteractionActivityBase implements View.OnClickListener {
	private Context mContext;
	private InteractionMemberAdapter adapter;
	private List<InteractionMember> mMembers = new ArrayList<InteractionMember>();
	/**
	 * Snapshot taken in initData, used on refresh to find members who have left the group.
	 */
	private List<InteractionMember> mBeforeMemberList = new ArrayList<InteractionMember>();
	/**
	 * Scratch list that is filled and drained within a single refresh.
	 */
	private List<InteractionMember> mAfterMemberList = new ArrayList<InteractionMember>();
	private InteractionServerService mInteractionServer;
	private TextView mGroupMember;
	private TextView mOnlineMember;
	private ServiceConnection mServiceConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_member);
		mContext = this;
		// initData waits for the bound service, since every list and count comes from it.
		mServiceConnection = InteractionService.bindService(this, InteractionServerService.class, new InteractionService.OnBindResultListener() {
			@Override
			public void onResult(InteractionService service) {
			    mInteractionServer = (InteractionServerService)service;
			    initData();
			}			
		});
		IntentFilter filter = new IntentFilter();		
		filter.addAction(InteractionService.BROADCAST_ONLINE_MEMBER);
		// Registered here and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);	
	}
	
	@Override 
	protected void onDestroy(){
		unregisterReceiver(mReceiver);
		if(mServiceConnection!=null)unbindService(mServiceConnection);
		super.onDestroy();
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts until the service is bound and initData has created the adapter.
			if(intent.getAction().equals(InteractionService.BROADCAST_ONLINE_MEMBER) && mInteractionServer != null && adapter != null){
				InteractionMember imember = mInteractionServer.findMemberById(intent.getStringExtra("memberId"));
				if(imember!=null){
					// A null socket means the member has just left; otherwise they have joined.
					ToastMsg.show(imember.mName + (imember.mSocket == null?"离开互动":"加入互动")+ " 互动总数"+mInteractionServer.getOnlineMemberTotal());
					adapter.notifyDataSetChanged();
					mGroupMember.setText(String.valueOf(mInteractionServer.getMemberTotal()));
					mOnlineMember.setText(String.valueOf(mInteractionServer.getOnlineMemberTotal()));
				}
			}
		}
	};
	
	private void initData() {
		// Both lists are cleared first because initData runs again after every refresh.
		mMembers.clear();
		mBeforeMemberList.clear();
		List<InteractionMember> memberList = mInteractionServer.getAllMembers();		
		for(InteractionMember member : memberList){
			mMembers.add(member);
			mBeforeMemberList.add(member);
		}
		// Copies each online member's socket onto the entry with the same id. For example, if A
		// and C are online, the entries for A and C get their sockets and the others keep what
		// they had.
		ConcurrentLinkedQueue<InteractionMember> onlineMemberList = mInteractionServer.getAllOnlineMembers();
		for(InteractionMember member : onlineMemberList){
			for (int i = 0; i < mMembers.size(); i++){
				if(mMembers.get(i).mId.equals(member.mId)){
					mMembers.get(i).mSocket = member.mSocket;
				}
			}
		}
		ImageButton btnQuit = (ImageButton) findViewById(R.id.quit);
		ImageButton mRenovateMember = (ImageButton) findViewById(R.id.image_Renovate);
		GridView gridView = (GridView) findViewById(R.id.groupList_gridView);
		TextView textGroup = (TextView) findViewById(R.id.className);
		mGroupMember = (TextView) findViewById(R.id.groupMember);
		mOnlineMember = (TextView) findViewById(R.id.onlineMember);
		// A new adapter is built over mMembers on every call.
		adapter = new InteractionMemberAdapter(mContext,mMembers);
		gridView.setAdapter(adapter);
		String groupName = this.getIntent().getStringExtra("groupName");
		textGroup.setText(groupName);
		mGroupMember.setText(String.valueOf(mInteractionServer.getMemberTotal()));
		mOnlineMember.setText(String.valueOf(mInteractionServer.getOnlineMemberTotal()));
		btnQuit.setOnClickListener(this);
		mRenovateMember.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		   case R.id.quit:	   			 
			   this.finish(); 
			   break;
		   case R.id.image_Renovate:
			   String groupId = this.getIntent().getStringExtra("groupId");			 
			   // On success the service's members are updated, connections of vanished members are
			   // closed and the screen is rebuilt.
			   TeacherGroupInterface.getGroupDetail(groupId, new WebInterfaceGetResult(InteractionMemberActivity.this){
				@Override
				protected void onSuccess(WebInterfaceResult result) {
					GroupDetailEntity groupDetailEntity = result.ResultObject(GroupDetailEntity.class);	
					mInteractionServer.updateMembers(groupDetailEntity);
					List<InteractionMember> AfterMemberList = mInteractionServer.getAllMembers();	
						for(InteractionMember member : AfterMemberList){
							mAfterMemberList.add(member);
						}
						// Removes from the snapshot every member still present. With before
						// {A,B,C} and after {A,C,D}, only B remains to be disconnected.
						while (!mAfterMemberList.isEmpty()){
							InteractionMember AfterMember = mAfterMemberList.remove(0);
							for (InteractionMember BeforeMember : mBeforeMemberList){
								if (AfterMember.mId.equals(BeforeMember.mId)){
									mBeforeMemberList.remove(BeforeMember);
									// Leaving the loop right after the removal stops the for-each
									// from going on over a changed list, which would throw
									// ConcurrentModificationException.
									break;
								}
							}
						}
						// members no longer in the group get their connection closed
						if (!mBeforeMemberList.isEmpty()){
							for(int x=0;x<mBeforeMemberList.size();x++){
								mInteractionServer.closeInteract(mBeforeMemberList.get(x).mSocket);
							}
						}
						// initData also retakes the snapshot used by the next refresh.
						initData();
					}
				// On failure nothing is changed.
				@Override
				protected void onFailure(int code, String errInfo) {	
				}
			   });
			   break;
		}

	}
	
}
