/*
 * Supplies the rows of a choice list: each row shows one string from the list. A row is drawn
 * highlighted, with white text and the pressed background, when its string equals the chosen text
 * passed to the constructor; otherwise it uses the normal font colour and background. Inflated
 * rows are reused through a holder kept in the view tag, so the text view is looked up only once
 * per inflated view.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ckxt.tomorrow.teacherapp.R;

import java.util.ArrayList;

public class TeacherInfoCompleteDialogAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mChoiceList;
    /**
     * Compared with equals against every item on each bind; if it is null, no row matches and no
     * row is highlighted.
     */
    private String mChosenText;

    public TeacherInfoCompleteDialogAdapter(Context context, ArrayList<String> choiceList, String chosenText) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mChoiceList = choiceList;
        mChosenText = chosenText;
    }

    @Override
    public int getCount() {
        return mChoiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChoiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder;
        if (convertView == null) {
            holder = new AdapterHolder();
            convertView = mInflater.inflate(R.layout.adapter_teacherinfocomplete_choice, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its holder, so the lookup is skipped and only the text
            // and styling are reapplied.
            holder = (AdapterHolder) convertView.getTag();
        }
        holder.tvName.setText(mChoiceList.get(position));
        Resources resource = mContext.getResources();
        // Both branches set the colour and the background, because a recycled row keeps whatever
        // styling its last item gave it.
        if (mChoiceList.get(position).equals(mChosenText)) {
            ColorStateList csl = resource.getColorStateList(R.color.white);
            holder.tvName.setTextColor(csl);
            convertView.setBackgroundResource(R.drawable.teacher_choice_dialog_pressed);
        } else {
            ColorStateList teacherColor = resource
                    .getColorStateList(R.color.teacherinfocompletechoicedialogselectfontcolor);
            holder.tvName.setTextColor(teacherColor);
            convertView.setBackgroundResource(R.drawable.teacher_group_button_font_style);
        }
        return convertView;
    }

    private class AdapterHolder {
        public TextView tvName;
    }
}
