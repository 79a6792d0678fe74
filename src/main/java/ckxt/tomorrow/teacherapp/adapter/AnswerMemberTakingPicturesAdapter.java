/*
 * Fills a grid with photo answers. Each cell shows the sender's name, a 1-based sequence number
 * and the answer image fetched through ImageAsyncHelper. The sender is looked up in the
 * interaction service by id during every bind. The image load needs the ImageView's size, so
 * unmeasured cells wait for their first layout pass through a self-removing global-layout
 * listener. Cells whose answer path appears in the externally set mSelected list get the
 * highlighted frame.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.teacherapp.R;

import java.util.List;

public class AnswerMemberTakingPicturesAdapter extends BaseAdapter{
	
	/**
	 * Public and read on every call, so the order of this list decides each cell's number.
	 */
	public List<QuestionAnsMsg> mMsgList;

	/** Image paths of the answers chosen for comparison; their cells are marked. */
	public List<String> mSelected;
	
	private Context mContext;
	
	private InteractionServerService mService;
	
	private ImageAsyncHelper mImageAsyncHelper;
	
	int mRefreshType;

	public AnswerMemberTakingPicturesAdapter(Context context, InteractionServerService service, 
			List<QuestionAnsMsg> msgList, int refreshtype){
		mContext = context;
		mService = service;
		mMsgList = msgList;
		mRefreshType = refreshtype;
		
		mImageAsyncHelper = new ImageAsyncHelper(mContext);
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder;

		if (convertView == null){
			//初始化
			holder = new AdapterHolder();
			//转化
			convertView = View.inflate(mContext, R.layout.adapter_answer_member_taking_pictures, null);
			holder.imgAnswer = (ImageView) convertView.findViewById(R.id.imgAnswer);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvId = (TextView) convertView.findViewById(R.id.tvId);
			
			convertView.setTag(holder);
		}
		else holder = (AdapterHolder) convertView.getTag();

		//设值
		final QuestionAnsMsg msg = mMsgList.get(position);
		// Looking the member up per bind keeps the shown name tied to the service's current member
		// data rather than a copy.
		InteractionMember member = mService.findMemberById(msg.mSenderId);
		
		holder.tvName.setText(member.mName);
		// Despite the field name, this shows the 1-based position, not a member id; position 2
		// shows "3".
		holder.tvId.setText((position + 1) + "");

		// The final copy and final url let the deferred listener reach this cell's views and path
		// after getView has returned.
		final AdapterHolder finalHolder = holder;
		
		final String url = msg.mAnswer;
		
		// Width 0 marks a view that has not been measured yet, as with a newly inflated cell. Its
		// size is only known after layout, so the load is deferred until then.
		if (holder.imgAnswer.getWidth() == 0){
			ViewTreeObserver vto2 = holder.imgAnswer.getViewTreeObserver(); 
			vto2.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override
				public void onGlobalLayout() { 
					// Deregistering before loading makes the listener one-shot; otherwise every
					// later layout pass would trigger another load.
					finalHolder.imgAnswer.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
					mImageAsyncHelper.display(finalHolder.imgAnswer, url, finalHolder.imgAnswer.getWidth(), finalHolder.imgAnswer.getHeight());
				} 
			});
		}
		else 
			mImageAsyncHelper.display(holder.imgAnswer, url, holder.imgAnswer.getWidth(), holder.imgAnswer.getHeight());
		
		// The tag records which answer path the view currently shows, replaced on each rebind.
		holder.imgAnswer.setTag(url);
		// Set on every bind so recycled cells lose any stale highlight. When mSelected is null,
		// every cell gets the plain frame.
		holder.imgAnswer.setBackgroundResource(mSelected != null && mSelected.contains(url)
				? R.drawable.shape_questionselector_imageview : R.drawable.shape_question_imageview);
		
        return convertView;
	}

	private class AdapterHolder{
		public ImageView imgAnswer;
		public TextView tvName;
		public TextView tvId;
	}
	
}
