/*
 * Shows the user's uploaded resources in a pull-to-refresh list fetched page by page from
 * ResourceInterface. The user can pick a ready item to hand its url and type back to the caller,
 * delete an item by long press, or choose a local file to upload. The paging state (mMaxId,
 * mPageIndex, mPageSize, mAllCount) is shared by the refresh, load-more, delete and upload-return
 * paths. Every reset path zeroes mMaxId, sets page 1, clears mMyResourceList and then calls
 * setParams. Picking an item sets RESULT_OK with "url" and "type" extras, logs the operation and
 * finishes.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import ckxt.tomorrow.publiclibrary.common.FileUtil;
import ckxt.tomorrow.publiclibrary.common.InsertCourseOperLog;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.MyResourceEntity;
import ckxt.tomorrow.publiclibrary.entity.MyResourceMess;
import ckxt.tomorrow.publiclibrary.webInterface.ResourceInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.adapter.InteractionInputAdapter;
import ckxt.tomorrow.teacherapp.common.OpenFileDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionInputDialogActivity extends Activity {
	private PullToRefreshListView mDataListView;

	private InteractionInputAdapter mInputAdapter;
	/**
	 * The adapter is built on this same list object in initView, so adding or clearing items here
	 * and then calling notifyDataSetChanged is how the list view gets updated.
	 */
	private List<MyResourceMess> mMyResourceList = new LinkedList<MyResourceMess>();
	private Button mBtnInput;

	/**
	 * Total record count from the last response; onPullUpToRefresh compares it with the list size
	 * to decide whether another page exists.
	 */
	private int mAllCount;
	/**
	 * Taken from each response and sent with the next page request; resetting it to 0 asks the
	 * server to start a fresh listing.
	 */
	private int mMaxId;
	private int mPageSize;
	private int mPageIndex = 1;
	/**
	 * Request code for InteractionInputConfirmActivity; onActivityResult reloads the list whenever
	 * this code comes back.
	 */
	private static final int RESULT_CONFIRM = 0;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_dialog);
		mContext = InteractionInputDialogActivity.this;
		// initView must run first because initListView uses mInputAdapter and mDataListView, which
		// initView creates.
		initView();
		initListView();
		mMaxId = 0;// 默认 最大ID值为0
		mPageSize = 10;
		setParams();
	}

	private View.OnClickListener mOnFreshClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMaxId = 0;// 默认 最大ID值为0
			mPageIndex = 1;// 默认 第一页
			mMyResourceList.clear();
			setParams();
			// Runs right away, before the asynchronous response arrives, so the list scrolls to
			// the top of the old rows.
			mDataListView.getRefreshableView().setSelection(0);
		}
	};

	/**
	 * 按当前页、每页记录条数和最大ID请求资源列表
	 */
	private void setParams() {
		String pageSize = String.valueOf(mPageSize);// 每页记录条数
		String pageIndex = String.valueOf(mPageIndex);// 当前页
		String maxId = String.valueOf(mMaxId);
		getMyResource(pageIndex, pageSize, maxId);
	}

	private void getMyResource(String pageIndex, String pageSize, String maxId) {
		ResourceInterface.getMyResource(pageIndex, pageSize, maxId, new WebInterfaceGetResult(InteractionInputDialogActivity.this) {
			@Override
			protected void onSuccess(WebInterfaceResult result) {
				MyResourceEntity object = result.ResultObject(MyResourceEntity.class);

				// Both fields are parsed with Integer.parseInt, so a non-numeric maxid or total
				// throws here and no rows are added.
				mMaxId = Integer.parseInt(object.maxid);
				mAllCount = Integer.parseInt(object.total);
				List<MyResourceMess> list = new ArrayList<MyResourceMess>();
				// Reads at most mPageSize entries. A JSONException from any entry, such as a
				// missing "status" key, is caught and printed, so that entry is skipped and the
				// loop goes on to the next.
				for (int i = 0; i < mPageSize; i++) {
					try {
						JSONObject jsonObject = (JSONObject) object.jsonArray.get(i);
						MyResourceMess myResourceMess = new MyResourceMess();
						String id = jsonObject.getString("id");
						String name = jsonObject.getString("name");
						String url = jsonObject.getString("url");
						String type = jsonObject.getString("type");
						String status = jsonObject.getString("status");
						myResourceMess.setId(id);
						myResourceMess.setName(name);
						myResourceMess.setType(type);
						myResourceMess.setUrl(url);
						myResourceMess.setStatus(status);
						list.add(myResourceMess);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Rows are appended so that load-more pages accumulate; the reset paths clear the
				// list before requesting page 1.
				mMyResourceList.addAll(list);
				mInputAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh spinner. onFailure ends it as well.
				mDataListView.onRefreshComplete();
			}

			@Override
			protected void onFailure(int code, String errInfo) {
				ToastMsg.show(errInfo);
				// Undoes the increment made in onPullUpToRefresh so the next pull retries the same
				// page, e.g. a failed page 3 sets the index back to 2 and the next pull-up asks
				// for 3 again; page 1 is never lowered.
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				mDataListView.onRefreshComplete();
			}
		});
	}

	private void initListView() {
		// Opening through the adapter does the same as tapping a ready row: it returns url and
		// type, logs the name and type, and finishes.
		mInputAdapter.setOpenListener(new InteractionInputAdapter.OnOpenListener() {
			@Override
			public void onOpen(String url, String type, String name) {
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("type", type);
				setResult(Activity.RESULT_OK, intent);
				String remake = "文件名称=" + name + "|文件类型=" + type;
				String courseOperLogType = getResources().getString(R.string.opertype_zldr_yzy);
				InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, courseOperLogType, remake, InsertCourseOperLog.singleton.getOperLogNumb(mContext), 3);
				finish();
			}
		});

		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Status is compared as a string. "1" returns the resource, "0" shows the "still
				// transcoding" toast, and any other value shows the "transcoding failed" toast.
				switch (mMyResourceList.get(position).status) {
				case "1":
					Intent intent = new Intent();
					intent.putExtra("url", mMyResourceList.get(position).url);
					intent.putExtra("type", mMyResourceList.get(position).type);
					setResult(Activity.RESULT_OK, intent);
					String remake = "文件名称=" + mMyResourceList.get(position).name + "|文件类型=" + mMyResourceList.get(position).type;
					String type = getResources().getString(R.string.opertype_zldr_yzy);
					InsertCourseOperLog.singleton.sendInsertCourseOperLog(mContext, type, remake, InsertCourseOperLog.singleton.getOperLogNumb(mContext), 3);
					finish();
					break;
				case "0":
					ToastMsg.show("当前资源正在转码中...");
					break;

				default:
					ToastMsg.show("您访问的资源转码失败，不可访问");
					break;
				}
			}
		});

		mDataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
				mMyResourceList.clear();
				// 最大的id设置为0
				mMaxId = 0;
				mPageIndex = 1;
				setParams();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 上拉加载
				// Example: with a total of 25 and 20 loaded, the page index goes to 3 and a
				// request is made; once 25 or more are loaded, only a toast appears and the
				// spinner is stopped here, since no request will stop it.
				if (mAllCount <= mMyResourceList.size()) {
					ToastMsg.show("已到达最后一页！");
					mInputAdapter.notifyDataSetChanged();
					mDataListView.onRefreshComplete();
				} else {
					mPageIndex++;
					setParams();
				}
			}
		});
		mDataListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(InteractionInputDialogActivity.this).setTitle("确定删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The adapter's getItem yields the id string that is sent to
						// deleteResource; it is looked up when the user confirms, not when the
						// dialog opens.
						final String resourceId = mInputAdapter.getItem(position);
						ResourceInterface.deleteResource(resourceId, new WebInterfaceGetResult(InteractionInputDialogActivity.this) {
							@Override
							protected void onSuccess(WebInterfaceResult result) {
								// After a successful delete the whole list is reloaded from page 1
								// so that the totals and the max id match the server again.
								mMaxId = 0;
								mPageIndex = 1;
								mMyResourceList.clear();
								setParams();
							}

							@Override
							protected void onFailure(int code, String errInfo) {
								ToastMsg.show(errInfo);
							}
						});

					}
				}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so a normal item click is not also
				// fired.
				return true;
			}
		});
	}

	private void initView() {
		mBtnInput = (Button) findViewById(R.id.btn_dialog_input);
		ImageView imageView_fresh = (ImageView) findViewById(R.id.image_fresh);
		mDataListView = (PullToRefreshListView) findViewById(R.id.input_listview);
		mInputAdapter = new InteractionInputAdapter(InteractionInputDialogActivity.this, mMyResourceList);
		mDataListView.setAdapter(mInputAdapter);
		mBtnInput.setOnClickListener(mOnInputClick);

		Button btnInputFileType = (Button) findViewById(R.id.btn_dialog_input_type_specification);
		btnInputFileType.setOnClickListener(mOnInputTypeSpecificationClick);
		imageView_fresh.setOnClickListener(mOnFreshClick);
	}

	private View.OnClickListener mOnInputClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// showPPTList only builds and shows the file dialog and then returns, so the button is
			// enabled again within this same click.
			mBtnInput.setEnabled(false);
			showPPTList();
			mBtnInput.setEnabled(true);
		}
	};

	private View.OnClickListener mOnInputTypeSpecificationClick = new View.OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(InteractionInputDialogActivity.this).setTitle("目前支持以下文件类型").setMessage("视频类型：\nmp4、mkv、wmv、flv、f4v、avi、mov、asf、navi、rmvb、3gp、mpg、mpeg\n\n文本类型：\nppt、pptx、doc、docx、xls、xlsx、txt、pdf\n\n音频类型：\nmp3\n\n温馨提示：本地上传文件大小不能大于100M").setPositiveButton("确定", null).show();
		}
	};

	private void showPPTList() {
		// Maps a key to the icon resource passed to OpenFileDialog: "/", "..", "." and "" get
		// folder-style icons, and each allowed extension without its dot gets a type icon. The
		// string extra collects the same extensions joined by ";" as the file filter.
		Map<String, Integer> images = new HashMap<String, Integer>();
		images.put("/", R.mipmap.file_dialog_root);
		images.put("..", R.mipmap.file_dialog_folder_up);
		images.put(".", R.mipmap.file_dialog_folder);
		String extra = "";
		String[] videoTypes = new String[] { ".mp4", ".mkv", ".wmv", ".flv", ".f4v", ".avi", ".mov", ".asf", ".navi", ".rmvb", ".3gp", "mpg", "mpeg" };
		for (String type : videoTypes) {
			// Removes the dot to form the icon key, e.g. ".mp4" becomes "mp4", while extra keeps
			// ".mp4;".
			images.put(type.replace(".", ""), R.mipmap.interaction_input_video);
			extra += type + ";";
		}
		String[] pptTypes = new String[] { ".ppt", ".pptx" };
		for (String type : pptTypes) {
			images.put(type.replace(".", ""), R.mipmap.interaction_input_ppt);
			extra += type + ";";
		}
		String[] wordTypes = new String[] { ".doc", ".docx", ".xls", ".xlsx", ".txt", ".pdf" };
		for (String type : wordTypes) {
			images.put(type.replace(".", ""), R.mipmap.interaction_input_word);
			extra += type + ";";
		}
		String[] htmlTypes = new String[] { ".html" };
		for (String type : htmlTypes) {
			// HTML files reuse the PPT icon.
			images.put(type.replace(".", ""), R.mipmap.interaction_input_ppt);
			extra += type + ";";
		}
		String[] voiceType = new String[] { ".mp3" };
		for (String type : voiceType) {
			images.put(type.replace(".", ""), R.mipmap.interaction_input_voice);
			extra += type + ";";
		}
		images.put("", R.mipmap.file_dialog_root);

		Dialog dialog = OpenFileDialog.createDialog(InteractionInputDialogActivity.this, "打开文件", new OpenFileDialog.CallbackBundle() {
			@Override
			public void callback(Bundle bundle) {
				String path = bundle.getString("path");
				if (path != null && path.contains(".html")) {// 加载本地HTML5文件
					Intent intent = new Intent();
					// The dialog gives the full path under external storage, e.g. "<storage>/a/b.html".
					intent.putExtra("url", "file://" + path);
					intent.putExtra("type", "动态PPT");
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (FileUtil.getFileOrFilesSize(path, FileUtil.SIZETYPE_MB) > 100) {
					AlertDialog.Builder normalDialog = new AlertDialog.Builder(InteractionInputDialogActivity.this);
					normalDialog.setTitle("温馨提示");
					normalDialog.setMessage("本地上传文件大小不能大于100M");
					normalDialog.setPositiveButton("返回", null);
					normalDialog.show();
				} else {
					Intent intent = new Intent(InteractionInputDialogActivity.this, InteractionInputConfirmActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, RESULT_CONFIRM);
				}

			}
		}, extra, images);

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads for this request code whatever the result code is, so a cancelled
		// confirm also refreshes from page 1.
		switch (requestCode) {
		case RESULT_CONFIRM:
			mMaxId = 0;// 默认 最大ID值为0
			mPageIndex = 1;// 默认 第1页
			mMyResourceList.clear();
			setParams();
			mDataListView.getRefreshableView().setSelection(0);
			break;
		}
	}
}
