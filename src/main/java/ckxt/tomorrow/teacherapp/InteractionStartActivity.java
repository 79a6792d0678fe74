/*
 * Lets the teacher pick one of their groups from a grid and hands the choice back to the caller.
 * onCreate inflates the layout, initView looks up the grid, tip text and refresh image, and
 * getGroupListData asks TeacherGroupInterface.getMyGroups for the groups. The asynchronous success
 * callback stores the list in mGroups, builds the adapter and shows either the grid or the tip. A
 * tap reads mGroups by position and finishes with RESULT_OK plus groupId and groupName extras,
 * while the refresh image repeats the lookup and the request.
 */
package ckxt.tomorrow.teacherapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.entity.GroupEntity;
import ckxt.tomorrow.publiclibrary.webInterface.TeacherGroupInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.adapter.GroupGridViewAdapter;

import java.util.List;

public class InteractionStartActivity extends InteractionActivityBase {

	/**
	 * Set by the success callback and read by the item click listener, so clicks index the same
	 * list the adapter was built from.
	 */
	private List<GroupEntity> mGroups;
	
	private GridView mGridView = null;
	private TextView mTip = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_grideview);
		initView();
		getGroupListData();
	}

	private void getGroupListData() {
		String type = "0";
		String pageIndex = "0";
		String pageSize = "20";
		// All arguments are strings: type "0", page index "0" and page size "20", so at most the
		// first 20 groups are fetched.
		TeacherGroupInterface.getMyGroups(type,pageIndex,pageSize,new WebInterfaceGetResult(InteractionStartActivity.this) {

					@Override
					protected void onSuccess(WebInterfaceResult result) {
						mGroups = result.ResultList(GroupEntity.class);
						initGridView(mGroups);
						// An empty list still gets an adapter, but the grid is hidden and the tip
						// is shown in its place.
						if (mGroups.size() == 0) {
							mGridView.setVisibility(View.GONE);
							mTip.setVisibility(View.VISIBLE);
							mTip.setText("您还没有加入班级，赶紧维护吧！");
						} else {
							mTip.setVisibility(View.GONE);
							mGridView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					protected void onFailure(int code, String errInfo) {
						// On failure the grid is hidden whatever it showed before, and the error
						// text goes only to the log.
						mGridView.setVisibility(View.GONE);
						mTip.setVisibility(View.VISIBLE);
						mTip.setText("网络错误无法获取群组信息，请稍候重试");
						Log.e("教师端获取群组数据错误","errInfo："+errInfo);
					}
		});
	}

	private void initGridView(List<GroupEntity> mGroupList) {
		GroupGridViewAdapter mAdapter = new GroupGridViewAdapter(this, mGroupList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle groupData = new Bundle();
				// position comes from the grid backed by mGroups, so it is a valid index into the
				// same list.
				groupData.putString("groupId",mGroups.get(position).id);
				groupData.putString("groupName",mGroups.get(position).name);
				intent.putExtras(groupData);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	private void initView(){
		mGridView = (GridView) findViewById(R.id.gridview);
		ImageView mImageViewBtn = (ImageView)findViewById(R.id.group_fresh);
		mImageViewBtn.setOnClickListener(mOnImageViewClick);
		mTip = (TextView) findViewById(R.id.dialog_mygroups_tip_tv);
	}

	private View.OnClickListener mOnImageViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Looks the views up again and reattaches the click listener before refetching, so the
			// refresh runs the same path as onCreate.
			initView();
			getGroupListData();
		}
	};
}
