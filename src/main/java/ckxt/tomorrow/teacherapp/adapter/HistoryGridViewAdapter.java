/*
 * Shows one direction of interaction history, either sent or received, as grid cells with a
 * thumbnail, a direction label, a name and an HH:mm time. The adapter holds no list of its own.
 * Count, item lookup and bind each fetch the collection from InteractionServerService by the
 * stored type and index into a fresh toArray() copy, so cells follow whatever the service holds
 * when the grid asks. Thumbnails are decoded synchronously on the calling thread from
 * CKApplication.ImagePath plus the file-name part of the message's image path. Long-pressing a
 * thumbnail opens a dialog with one action for sent history and two for received history.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.PictureMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.teacherapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryGridViewAdapter extends BaseAdapter {
    /**
     * A field shared across binds rather than a local: each bind writes it from the current
     * message and reads it immediately to derive the file name.
     */
    String imgUrl = null;
    private Context context;
    private InteractionServerService mServer;
    /**
     * Decides which history collection is read and whether cells show a receiver or a sender.
     */
    private InteractionService.HistoryType mType;

    public HistoryGridViewAdapter(Context context, InteractionService.HistoryType type, InteractionServerService InteractionServer) {
        this.context = context;
        mType = type;
        mServer = InteractionServer;
    }

    @Override
    public int getCount() {
        // Asks the service on every call, so the count is whatever the history holds at that
        // moment.
        return mServer.getHistory(mType).size();
    }

    @Override
    public Object getItem(int postion) {
        // toArray copies the whole collection on each call, so position follows the collection's
        // iteration order and every lookup costs O(n).
        return mServer.getHistory(mType).toArray()[postion];
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int i, View view, ViewGroup viewGroup) {
        AdapterHolder holder;

        if (view == null) {
            //初始化
            holder = new AdapterHolder();
            //转化
            view = View.inflate(context, R.layout.historyfragment_item, null);

            holder.grid_img = (ImageView) view.findViewById(R.id.image);
            holder.questionLabel = (TextView) view.findViewById(R.id.shiti);
            holder.directionLabel = (TextView) view.findViewById(R.id.jieshou);
            holder.nameText = (TextView) view.findViewById(R.id.xingming);
            holder.timeText = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (AdapterHolder) view.getTag();
        }

        //设值
        InteractionMsgBase itemMsg = (InteractionMsgBase) mServer.getHistory(mType).toArray()[i];

        // A question's image comes from mDescribe and a picture's from mPicture. Only questions
        // show the question label, and it is hidden again for pictures because views are recycled.
        if (itemMsg instanceof QuestionMsg) {
            QuestionMsg msg = (QuestionMsg) itemMsg;
            imgUrl = msg.mDescribe;
            holder.questionLabel.setVisibility(View.VISIBLE);
        } else if (itemMsg instanceof PictureMsg) {
            PictureMsg msg = (PictureMsg) itemMsg;
            imgUrl = msg.mPicture;
            holder.questionLabel.setVisibility(View.GONE);
        }

        // Keeps the text after the last backslash; for example, "dir\sub\q1.png" gives "q1.png".
        // With no backslash, lastIndexOf returns -1 and the whole string is kept.
        String fileName = imgUrl.substring(imgUrl.lastIndexOf('\\') + 1, imgUrl.length());

        // Decoding runs on the calling thread at full size. When the file cannot be decoded,
        // BitmapFactory returns null and the cell's image is cleared.
        Bitmap bmp = BitmapFactory.decodeFile(CKApplication.ImagePath + fileName);
        holder.grid_img.setImageBitmap(bmp);


        // Sent history labels the other party as receiver and received history as sender; the name
        // chosen below matches that label.
        if (mType == InteractionService.HistoryType.send)
            holder.directionLabel.setText("接收人:");
        else
            holder.directionLabel.setText("发送人:");
        // A received message names its sender, a member of the running interaction.
        String name = mType == InteractionService.HistoryType.send ? itemMsg.mReceiver : mServer.findMemberById(itemMsg.mSenderId).mName;
        holder.nameText.setText(name);

        // Formats the message time with timeUtil, for example 14:05.
        holder.timeText.setText(timeUtil(itemMsg.mTime));

        // The click listener is replaced on each bind, so a recycled cell never keeps the listener
        // set for its previous position.
        holder.grid_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Like the click listener, this is replaced on every bind, and mType decides which dialog
        // it builds.
        holder.grid_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (mType == InteractionService.HistoryType.send) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("提示");
                    dialog.setMessage("选择你要执行的操作");
                    dialog.setCancelable(true);
                    dialog.setPositiveButton("再次推送",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int arg1) {
                                }
                            });

                    dialog.show();


                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("提示");
                    dialog.setMessage("选择你要执行的操作");
                    dialog.setCancelable(true);
                    dialog.setPositiveButton("加入比较",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int arg1) {
                                }
                            });
                    dialog.setNegativeButton("保存本地",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int arg1) {
                                }
                            });
                    dialog.show();
                }
                // Returning false leaves the long press unconsumed, so the view's normal handling
                // of the gesture continues.
                return false;
            }
        });

        return view;
    }

    /**
     * Builds a new SimpleDateFormat per call in the default time zone; HH gives 24-hour time, so
     * 2:05 pm shows as 14:05.
     */
    private String timeUtil(Date mTime) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        return df.format(mTime);
    }

    public class AdapterHolder {
        public ImageView grid_img;
        public TextView questionLabel;
        public TextView directionLabel;
        public TextView nameText;
        public TextView timeText;
    }
}
