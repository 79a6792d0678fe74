/*
 * Shows one row per multiple-choice question result: question number, rate, correct answer, a grid
 * with one cell per choice and its count, and a progress bar chosen by the rate. Each row builds a
 * fresh nested AnswerAdapter for its grid from the entity's list of choices and its map from
 * choice to count. Two listeners are passed in: the first goes to every grid cell and the second
 * to each row's correct-answer text, and both kinds of view carry the question number as their
 * tag.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import ckxt.tomorrow.teacherapp.R;
import ckxt.tomorrow.teacherapp.common.ObjectiveMultipleChoiceAnswerResultEntity;
import ckxt.tomorrow.teacherapp.common.SodukuGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectiveAnswerResultListViewMultipleChoiceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	public ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> mResultEntityList;
	private Context mContext;
	/**
	 * Given to every answer cell in every row's grid.
	 */
	private View.OnClickListener mClickListener;
	/**
	 * Given to each row's correct-answer view.
	 */
	private View.OnClickListener mOnClickListener;
	
	public ObjectiveAnswerResultListViewMultipleChoiceAdapter(Context context, ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> resultEntityList, View.OnClickListener clickListener, View.OnClickListener onclickListener){
		this.mInflater = LayoutInflater.from(context);
		mResultEntityList = resultEntityList;
		mContext = context;
		mClickListener=clickListener;
		mOnClickListener=onclickListener;
	}
	public ArrayList<ObjectiveMultipleChoiceAnswerResultEntity> getResultEntityList(){
		return mResultEntityList;
	}
	@Override
	public int getCount() {
		return mResultEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mResultEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 
		ViewHolder holder = null;

		if(convertView == null)
		{
			// Inflated with a null parent, so the root layout params of the item layout are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_layout_multiple_choice, null);

			holder = new ViewHolder();
			holder.id = (TextView)convertView.findViewById(R.id.question_id_tv);
			holder.percent = (TextView)convertView.findViewById(R.id.question_percent_tv);
			holder.gridview = (SodukuGridView)convertView.findViewById(R.id.gridView1);		
			holder.right_ans = (TextView) convertView.findViewById(R.id.question_right_answer_tv);
			holder.red_progressbar = (ProgressBar) convertView.findViewById(R.id.red_progress_pro);
			holder.yellow_progressbar = (ProgressBar) convertView.findViewById(R.id.yellow_progress_pro);
			holder.green_progressbar = (ProgressBar) convertView.findViewById(R.id.green_progress_pro);
			convertView.setTag(holder);			
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		 
		// One-based number from the zero-based string id; this text is later passed to the grid
		// adapter as the tag for its cells.
		holder.id.setText(String.valueOf(Integer.parseInt(mResultEntityList.get(position).getId())+1));
		holder.percent.setText(mResultEntityList.get(position).getPercent()+"%");
		holder.right_ans.setText(mResultEntityList.get(position).getRight_ans());
		if(mResultEntityList.get(position).getRight_ans().length()!=0)
		{
		holder.right_ans.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		holder.right_ans.setTag(String.valueOf(Integer.parseInt(mResultEntityList.get(position).getId())+1));
		holder.right_ans.setOnClickListener(mOnClickListener);
		// The grid gets a new adapter only when the entity lists at least one choice; otherwise it
		// keeps whatever adapter it already had.
		if(mResultEntityList.get(position).getAnswer_item().size()!=0)
		{
		AnswerAdapter adapter=new AnswerAdapter(mContext, mResultEntityList.get(position).getAnswer_item(), mResultEntityList.get(position).getAnswer_item_size(), mResultEntityList.get(position).getRight_ans(), holder.id.getText().toString(),mClickListener);
		holder.gridview.setAdapter(adapter);

	}
		// The grid's view id becomes the one-based question number, e.g. id "2" gives view id 3.
		holder.gridview.setId(Integer.parseInt(mResultEntityList.get(position).getId())+1);
		// The thresholds match the other result adapters: up to 30 is green, 31 to 69 yellow, and
		// 70 and above red; a hidden entity then hides all three bars.
		int percent = Integer.parseInt(mResultEntityList.get(position).getPercent());
		if(percent<30 || percent==30)
		{
			holder.green_progressbar.setVisibility(View.VISIBLE);
			holder.green_progressbar.setProgress(percent);
			holder.yellow_progressbar.setVisibility(View.GONE);
			holder.red_progressbar.setVisibility(View.GONE);
		}
		else if(percent>30 && percent<70)
		{
			holder.green_progressbar.setVisibility(View.GONE);
			holder.yellow_progressbar.setVisibility(View.VISIBLE);
			holder.yellow_progressbar.setProgress(percent);
			holder.red_progressbar.setVisibility(View.GONE);
		}
		else
		{
			holder.green_progressbar.setVisibility(View.GONE);
			holder.yellow_progressbar.setVisibility(View.GONE);
			holder.red_progressbar.setVisibility(View.VISIBLE);
			holder.red_progressbar.setProgress(percent);
		}
		
		if(mResultEntityList.get(position).isShow()==false)
		{
			holder.green_progressbar.setVisibility(View.GONE);
			holder.yellow_progressbar.setVisibility(View.GONE);
			holder.red_progressbar.setVisibility(View.GONE);
			
		}
		
		return convertView;
	}
	/**
	 * Fills one question's answer grid: each cell shows a choice with its count, and the cell
	 * equal to the correct answer is highlighted.
	 */
	class AnswerAdapter extends BaseAdapter
	{

		private ArrayList<String> mAnswer_item;
		/**
		 * Maps each choice label listed in mAnswer_item to the count shown for it, as text.
		 */
		private HashMap<String, String> mAnswer_item_size;
		private LayoutInflater mInflater;
		private String mRightAns;
		/**
		 * Question number text, set on every cell as its tag for the shared click listener.
		 */
		private String mId;
		private View.OnClickListener mClickListener;
		public AnswerAdapter(Context context, ArrayList<String> answer_item,HashMap<String, String> answer_item_size, String rightAns,String id, View.OnClickListener clickListener){
			mInflater=LayoutInflater.from(context);
			mAnswer_item = answer_item;
			mAnswer_item_size = answer_item_size;
			mRightAns=rightAns;
			mId=id;
			mClickListener=clickListener;
		
		}
		
		@Override
		public int getCount() {
			return mAnswer_item.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_layout_multiple_choice_item, null);
				
				holder = new ViewHolder();
				holder.answer=(TextView)convertView.findViewById(R.id.id);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder ) convertView.getTag();
			}
			String m =mAnswer_item_size.get(mAnswer_item.get(position));
			String answer_item=mAnswer_item.get(position);
			// The label "N" means no answer and is shown as 未作答, while its count is still looked
			// up under "N".
			if(answer_item.equals("N"))
			{
				answer_item="未作答";
			}
			holder.answer.setText(answer_item+"："+m+" 人");
			holder.answer.setTag(mId);
			holder.answer.setOnClickListener(mClickListener);
		// Compares the raw label with the whole correct answer, so an answer such as "AC"
		// highlights only a cell labelled exactly "AC"; all other cells are white.
		if(!(mAnswer_item.get(position).equals(mRightAns)))
		{
			holder.answer.setTextColor(Color.parseColor("#ffffff"));
		}
		else
		{
			
			holder.answer.setTextColor(Color.parseColor("#108bff"));
		}
			
			return convertView;
		}
		public final class ViewHolder
		{
			public TextView answer;
			
		}
		
	}

	/**
	 * Child views of one question row, cached in the row's tag.
	 */
	public final class ViewHolder
	{
		public TextView id;
		public TextView percent;
		public TextView right_ans;
		public SodukuGridView gridview;
		public ProgressBar red_progressbar;
		public ProgressBar yellow_progressbar;
		public ProgressBar green_progressbar;
	}
}
