/*
 * Lists imported resources as rows with a type icon, a name and an open button whose look follows
 * the resource's status string. The host registers an OnOpenListener, and tapping the open button
 * hands that row's url, type and name to it. Taps made before a listener is set are dropped.
 * Status "1" shows an enabled open button, "0" shows a disabled loading image with the loading
 * text, and any other value hides the button and shows the failure text.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.entity.MyResourceMess;
import ckxt.tomorrow.teacherapp.R;

import java.util.List;

public class InteractionInputAdapter extends BaseAdapter {
    private List<MyResourceMess> mList;
    private Context mContext;
    /**
     * Optional. While it is null, open taps do nothing.
     */
    private OnOpenListener mListener;

    public InteractionInputAdapter(Context context, List<MyResourceMess> list) {
        mList = list;
        mContext = context;
    }

    public void setOpenListener(OnOpenListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the resource's id string rather than the entity itself, which is why this
        // override narrows the return type to String.
        return mList.get(position).id;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.activity_input_dialog_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image_icon = (ImageView) convertView.findViewById(R.id.image_input_icon);
            viewHolder.image_open = (ImageView) convertView.findViewById(R.id.image_input_open);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_input_name);
            viewHolder.tv_loading = (TextView) convertView.findViewById(R.id.tv_input_loading);
            viewHolder.tv_input_failed = (TextView) convertView.findViewById(R.id.tv_input_failed);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyResourceMess mess = mList.get(position);
        // Switching on a String throws NullPointerException when type is null. Types other than
        // the four listed clear the icon.
        switch (mess.type) {
            case "动态PPT":
                viewHolder.image_icon.setImageResource(R.mipmap.interaction_input_ppt);
                break;
            case "视频":
                viewHolder.image_icon.setImageResource(R.mipmap.interaction_input_video);
                break;
            case "音频":
                viewHolder.image_icon.setImageResource(R.mipmap.interaction_input_voice);
                break;
            case "文档":
                viewHolder.image_icon.setImageResource(R.mipmap.interaction_input_word);
                break;
            default:
                viewHolder.image_icon.setImageDrawable(null);
                break;
        }

        // The button's tag carries the whole entity for the row it currently shows and is replaced
        // on each rebind.
        viewHolder.image_open.setTag(mess);

        viewHolder.tv_name.setText(mess.name);

        // The listener captures these values at bind time, so it reports this row's data as it
        // stood when the row was last bound.
        final String url = mList.get(position).url;
        final String type = mList.get(position).type;
        final String name = mList.get(position).name;

        //实现view的点击事件
        viewHolder.image_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOpen(url, type, name);
                }
            }
        });

        // Like the type switch, this throws NullPointerException on a null status. Each branch
        // sets every visibility it depends on, so recycled rows do not show leftovers.
        switch (mess.status) {
            case "1":
                viewHolder.tv_loading.setVisibility(View.GONE);
                viewHolder.image_open.setVisibility(View.VISIBLE);
                viewHolder.tv_input_failed.setVisibility(View.GONE);
                // The image and enabled state are set again here because a recycled row may have
                // come from the loading state, which disables the button.
                viewHolder.image_open.setImageResource(R.drawable.interaction_input_open_bg_selector);
                viewHolder.image_open.setEnabled(true);
                break;
            case "0":
                viewHolder.tv_loading.setVisibility(View.VISIBLE);
                viewHolder.image_open.setVisibility(View.VISIBLE);
                viewHolder.tv_input_failed.setVisibility(View.GONE);
                viewHolder.image_open.setImageResource(R.mipmap.interaction_input_loading);
                viewHolder.image_open.setEnabled(false);
                break;
            // The failure branch leaves the button's image and enabled state alone because the
            // button is hidden; the "1" and "0" branches restore them when the status changes.
            default:
                viewHolder.tv_loading.setVisibility(View.GONE);
                viewHolder.image_open.setVisibility(View.GONE);
                viewHolder.tv_input_failed.setVisibility(View.VISIBLE);
                break;

        }
        return convertView;

    }


    private class ViewHolder {
        private ImageView image_icon, image_open;
        private TextView tv_name, tv_loading, tv_input_failed;
    }

    /**
     * Implemented by the host to open a resource; it receives the values captured when the row was
     * bound.
     */
    public interface OnOpenListener {
        public void onOpen(String url, String type, String name);
    }
}
