/*
 * Builds one row per single-choice question result from a list of entities, showing the question
 * number, the rate, how many picked each option A to F or left it blank, and the correct answer.
 * Rows are recycled through a ViewHolder kept in the view tag, so each getView call rewrites the
 * fields it uses. The correct-answer text carries the question number as its tag and passes clicks
 * to the listener given at construction. A progress bar, colored by the rate, shows it unless the
 * entity is marked hidden.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import ckxt.tomorrow.teacherapp.R;
import ckxt.tomorrow.teacherapp.common.ObjectiveAnswerResultEntity;

import java.util.ArrayList;

public class ObjectiveAnswerResultListViewAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Public and also returned by getResultEntityList, so callers can change entries in place;
	 * rows redraw only after notifyDataSetChanged.
	 */
	public ArrayList<ObjectiveAnswerResultEntity> mResultEntityList;
	/**
	 * Shared by every row's correct-answer view, which tells rows apart by the tag set in getView.
	 */
	private View.OnClickListener mOnClickListener;
	
	public ObjectiveAnswerResultListViewAdapter(Context context, ArrayList<ObjectiveAnswerResultEntity> resultEntityList, View.OnClickListener onClickListener){
		this.mInflater = LayoutInflater.from(context);
		this.mResultEntityList = resultEntityList;
		mOnClickListener = onClickListener;
	}
	public ArrayList<ObjectiveAnswerResultEntity> getResultEntityList(){
		return mResultEntityList;
	}
	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives no rows.
		return mResultEntityList.size();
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
		
		
		// Verbose log of each requested position and of the view offered for reuse, if any.
		Log.v("BaseAdapterTest", "getView " + position + " " + convertView);
		 
		ViewHolder holder = null;

		if(convertView == null)
		{
			// Inflated with a null parent, so the layout params on the item layout's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_layout, null);
			holder = new ViewHolder();
			holder.id = (TextView)convertView.findViewById(R.id.question_id_tv);
			holder.percent = (TextView)convertView.findViewById(R.id.question_percent_tv);
			holder.a_item = (TextView)convertView.findViewById(R.id.question_answer_a_tv);
			holder.b_item = (TextView)convertView.findViewById(R.id.question_answer_b_tv);
			holder.c_item = (TextView)convertView.findViewById(R.id.question_answer_c_tv);
			holder.d_item = (TextView)convertView.findViewById(R.id.question_answer_d_tv);
			holder.e_item = (TextView)convertView.findViewById(R.id.question_answer_e_tv);
			holder.f_item = (TextView)convertView.findViewById(R.id.question_answer_f_tv);
			holder.n_item = (TextView)convertView.findViewById(R.id.question_answer_n_tv);
			holder.right_ans = (TextView) convertView.findViewById(R.id.question_right_answer_tv);
			holder.red_progressbar = (ProgressBar) convertView.findViewById(R.id.red_progress_pro);
			holder.yellow_progressbar = (ProgressBar) convertView.findViewById(R.id.yellow_progress_pro);
			holder.green_progressbar = (ProgressBar) convertView.findViewById(R.id.green_progress_pro);
			convertView.setTag(holder);

			
		}
		else
		{
			holder = (ViewHolder ) convertView.getTag();
		}

		 
		// Ids are stored zero-based as strings, and adding one gives the number shown, e.g. id "0"
		// shows as 1; a non-numeric id throws NumberFormatException.
		holder.id.setText(String.valueOf(Integer.parseInt(mResultEntityList.get(position).getId())+1));
		holder.percent.setText(mResultEntityList.get(position).getPercent()+"%");
		holder.a_item.setText("A："+mResultEntityList.get(position).getA_item()+" 人");
		holder.b_item.setText("B："+mResultEntityList.get(position).getB_item()+" 人");
		holder.c_item.setText("C："+mResultEntityList.get(position).getC_item()+" 人");
		holder.d_item.setText("D："+mResultEntityList.get(position).getD_item()+" 人");
		holder.e_item.setText("E："+mResultEntityList.get(position).getE_item()+" 人");
		holder.f_item.setText("F："+mResultEntityList.get(position).getF_item()+" 人");
		holder.n_item.setText("未作答："+mResultEntityList.get(position).getN_item()+" 人");
		holder.right_ans.setText(mResultEntityList.get(position).getRight_ans());
		// The white background is set only for a non-empty answer; an empty one leaves whatever
		// background the view already had.
		if(mResultEntityList.get(position).getRight_ans().length()!=0)
		{
		holder.right_ans.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		// The tag holds the one-based question number, so the shared click listener can tell which
		// question's answer view was tapped.
		holder.right_ans.setTag(String.valueOf(Integer.parseInt(mResultEntityList.get(position).getId())+1));

		holder.right_ans.setOnClickListener(mOnClickListener);
		
		// Exactly one of A to F gets #108bff and the other counts, unanswered included, turn
		// white; any other value, such as an empty or multi-letter answer, matches no case and
		// leaves the text colors as they were.
		switch(mResultEntityList.get(position).getRight_ans())
		{
		case "A":
			
			holder.a_item.setTextColor(Color.parseColor("#108bff"));
			holder.b_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.c_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.d_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.e_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.f_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case "B":
			holder.a_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.b_item.setTextColor(Color.parseColor("#108bff"));
			holder.c_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.d_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.e_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.f_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case "C":
			holder.a_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.b_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.c_item.setTextColor(Color.parseColor("#108bff"));
			holder.d_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.e_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.f_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case "D":
			holder.a_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.b_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.c_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.d_item.setTextColor(Color.parseColor("#108bff"));
			holder.e_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.f_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case "E":
			holder.a_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.b_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.c_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.d_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.e_item.setTextColor(Color.parseColor("#108bff"));
			holder.f_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case "F":
			holder.a_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.b_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.c_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.d_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.e_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.f_item.setTextColor(Color.parseColor("#108bff"));
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		}
		
		
		// The percent string must be an integer: "30" selects green, "45" yellow, and "70" or
		// above red, with only that bar visible and filled to the value.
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
		
		// Runs after the bar choice, so a hidden entity overrides it and no bar shows.
		if(mResultEntityList.get(position).isShow()==false)
		{
			holder.green_progressbar.setVisibility(View.GONE);
			holder.yellow_progressbar.setVisibility(View.GONE);
			holder.red_progressbar.setVisibility(View.GONE);
			
		}
		
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, so a recycled row skips findViewById.
	 */
	public final class ViewHolder
	{
		public TextView id;
		public TextView percent;
		public TextView a_item;
		public TextView b_item;
		public TextView c_item;
		public TextView d_item;
		public TextView e_item;
		public TextView f_item;
		public TextView n_item;
		public TextView right_ans;
		public ProgressBar red_progressbar;
		public ProgressBar yellow_progressbar;
		public ProgressBar green_progressbar;
	}
}
