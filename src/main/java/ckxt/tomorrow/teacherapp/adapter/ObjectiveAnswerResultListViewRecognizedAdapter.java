/*
 * Shows one row per true/false question result, with counts for √, × and no answer, plus the rate
 * and the correct answer. Rows are recycled through a ViewHolder in the view tag. The
 * correct-answer view is tagged with the one-based question number and passes clicks to the
 * listener given at construction. The rate picks a green, yellow or red progress bar unless the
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

public class ObjectiveAnswerResultListViewRecognizedAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	public ArrayList<ObjectiveAnswerResultEntity> mResultEntityList;
	private View.OnClickListener mOnClickListener;
	
	public ObjectiveAnswerResultListViewRecognizedAdapter(Context context, ArrayList<ObjectiveAnswerResultEntity> resultEntityList, View.OnClickListener onClickListener){
		this.mInflater = LayoutInflater.from(context);
		this.mResultEntityList = resultEntityList;
		mOnClickListener = onClickListener;
	}
	public ArrayList<ObjectiveAnswerResultEntity> getResultEntityList(){
		return mResultEntityList;
	}
	@Override
	public int getCount() {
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
		
		
		Log.v("BaseAdapterTest", "getView " + position + " " + convertView);
		 
		ViewHolder holder = null;

		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_layout_recognized, null);
			holder = new ViewHolder();
			holder.id = (TextView)convertView.findViewById(R.id.question_id_tv);
			holder.percent = (TextView)convertView.findViewById(R.id.question_percent_tv);
			holder.a_item = (TextView)convertView.findViewById(R.id.question_answer_a_tv);
			holder.b_item = (TextView)convertView.findViewById(R.id.question_answer_b_tv);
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

		 
		// The zero-based string id is shown one-based, e.g. "4" shows as 5.
		holder.id.setText(String.valueOf(Integer.parseInt(mResultEntityList.get(position).getId())+1));
		holder.percent.setText(mResultEntityList.get(position).getPercent()+"%");
		// The entity's A and B counts are shown as the √ and × counts.
		holder.a_item.setText("√："+mResultEntityList.get(position).getA_item()+" 人");
		holder.b_item.setText("×："+mResultEntityList.get(position).getB_item()+" 人");

		holder.n_item.setText("未作答："+mResultEntityList.get(position).getN_item()+" 人");
		String answer=mResultEntityList.get(position).getRight_ans();
		// Answers stored as 对 or 错 are shown as √ or ×; other text, such as a value already stored
		// as a symbol, passes through unchanged.
		answer=answer.replace("对", "√");
		answer=answer.replace("错", "×");
		holder.right_ans.setText(answer);
		// The emptiness check reads the entity's raw answer, not the converted text, and an empty
		// answer leaves the existing background.
		if(mResultEntityList.get(position).getRight_ans().length()!=0)
		{
		holder.right_ans.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		// The tag lets the shared listener know which question's answer view was tapped.
		holder.right_ans.setTag(String.valueOf(Integer.parseInt(mResultEntityList.get(position).getId())+1));

		holder.right_ans.setOnClickListener(mOnClickListener);
		
		// The switch reads the entity's unconverted answer, so a row is highlighted only when the
		// answer is stored as √ or ×; any other value leaves the text colors as the recycled view
		// had them.
		switch(mResultEntityList.get(position).getRight_ans())
		{
		case "√":
			
			holder.a_item.setTextColor(Color.parseColor("#108bff"));
			holder.b_item.setTextColor(Color.parseColor("#FFFFFF"));
	
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case "×":
			holder.a_item.setTextColor(Color.parseColor("#FFFFFF"));
			holder.b_item.setTextColor(Color.parseColor("#108bff"));
		
			holder.n_item.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		
		}
		
		
		// Up to 30 selects green, 31 to 69 yellow, and anything else red; e.g. 75 fills the red
		// bar to 75.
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
		
		// Applied last, so a hidden entity shows no bar whatever the percentage.
		if(mResultEntityList.get(position).isShow()==false)
		{
			holder.green_progressbar.setVisibility(View.GONE);
			holder.yellow_progressbar.setVisibility(View.GONE);
			holder.red_progressbar.setVisibility(View.GONE);
			
		}
		
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation and reused through the view tag.
	 */
	public final class ViewHolder
	{
		public TextView id;
		public TextView percent;
		public TextView a_item;
		public TextView b_item;

		public TextView n_item;
		public TextView right_ans;
		public ProgressBar red_progressbar;
		public ProgressBar yellow_progressbar;
		public ProgressBar green_progressbar;
	}
}
