/*
 * Binds each submitted answer message to a grid cell that shows the sender's name, a 1-based order
 * number and the answer image. Names are looked up in the interaction service by sender id on
 * every bind. Images load through ImageAsyncHelper at the ImageView's measured size, so a cell
 * that has not been laid out yet defers its load to a one-shot global-layout listener. The public
 * mSelected list, set from outside, decides which cells get the highlighted frame; the message
 * list is also public and is read directly on each call.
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

public class AnswerMemberSubjectiveTopicAdapter extends BaseAdapter{
	
	/**
	 * List order sets the order numbers shown in the cells, so reordering this list renumbers the
	 * cells on the next bind.
	 */
	public List<QuestionAnsMsg> mMsgList;

	/** Image paths of the answers chosen for comparison; their cells are marked. */
	public List<String> mSelected;
	
	private Context mContext;
	
	private InteractionServerService mService;
	
	ImageAsyncHelper mImageAsyncHelper;
	
	int mRefreshType;

	public AnswerMemberSubjectiveTopicAdapter(Context context, InteractionServerService service, 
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
			convertView = View.inflate(mContext, R.layout.adapter_answer_member_subjective_topic, null);

			holder.imgAnswer = (ImageView) convertView.findViewById(R.id.imgAnswer);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvOrder = (TextView) convertView.findViewById(R.id.tvOrder);
			
			convertView.setTag(holder);
		}
		else holder = (AdapterHolder) convertView.getTag();

		//设值
		final QuestionAnsMsg msg = mMsgList.get(position);
		// The member is resolved at bind time from the service rather than stored, so the name
		// follows whatever the service holds when the cell is drawn.
		InteractionMember member = mService.findMemberById(msg.mSenderId);
		
		holder.tvName.setText(member.mName);
		// The shown number is position + 1, so the first cell shows "1".
		holder.tvOrder.setText((position + 1) + "");

		// The anonymous listener can capture only final locals, hence this copy of the holder and
		// the final url below.
		final AdapterHolder finalHolder = holder;
		
		final String url = msg.mAnswer;
		
		// A freshly inflated view reports width 0 until its first layout pass. Loading then waits
		// for that pass so that display receives the real target size instead of 0 by 0.
		if (holder.imgAnswer.getWidth() == 0) {
			ViewTreeObserver vto2 = holder.imgAnswer.getViewTreeObserver(); 
			vto2.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override
				public void onGlobalLayout()
				{ 
					// The listener removes itself first because global layout fires on every
					// layout pass, and staying registered would reload the image each time.
					finalHolder.imgAnswer.getViewTreeObserver().removeGlobalOnLayoutListener(this); 

					mImageAsyncHelper.display(finalHolder.imgAnswer, url, finalHolder.imgAnswer.getWidth(), finalHolder.imgAnswer.getHeight());
				} 
			});
		}
		else {
			mImageAsyncHelper.display(holder.imgAnswer, url, holder.imgAnswer.getWidth(), holder.imgAnswer.getHeight());
		}
		
		// The tag holds the answer path of the cell's current message and is overwritten whenever
		// a recycled view is rebound.
		holder.imgAnswer.setTag(url);
		// Both outcomes set a background, so a recycled cell drops a highlight left over from its
		// previous position. A null mSelected means no cell is highlighted.
		holder.imgAnswer.setBackgroundResource(mSelected != null && mSelected.contains(url)
				? R.drawable.shape_questionselector_imageview : R.drawable.shape_question_imageview);

        return convertView;
	}

	private class AdapterHolder{
		public TextView tvName;
		public TextView tvOrder;
		public ImageView imgAnswer;
	}
	
}
