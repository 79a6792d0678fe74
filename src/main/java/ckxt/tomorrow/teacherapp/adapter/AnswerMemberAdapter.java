/*
 * Shows each interaction member as a grid cell with the member's name. The cell uses one
 * background when the member has a message in the answer list and another when not. The adapter
 * keeps the two lists it is given and reads both on every bind, matching a member to an answer by
 * scanning the messages for the member's id. A caller that changes either list has to notify the
 * adapter before cells rebind with the new state.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.teacherapp.R;

import java.util.Iterator;
import java.util.List;

public class AnswerMemberAdapter extends BaseAdapter
{
    private Context mContext;

    private List<InteractionMember> mMemberList;
    private List<QuestionAnsMsg> mMsgList;

    public AnswerMemberAdapter(Context context, List<InteractionMember> memberList, List<QuestionAnsMsg> msgList)
    {
        mContext = context;
        mMemberList = memberList;
        mMsgList = msgList;
    }

    public int getCount()
    {
        // The count follows the members, not the messages. A member with no answer still gets a
        // cell, and a message whose sender is not in the member list never appears.
        return mMemberList.size();
    }

    public Object getItem(int position)
    {
        return mMemberList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Scans in list order and returns the first message whose mSenderId equals memberId, or null
     * if none does. If one sender has several messages, the earliest wins. Each bind costs one
     * pass over all messages, and a message with a null mSenderId throws here.
     */
    private QuestionAnsMsg findAnswerByMember(String memberId){
    	Iterator<QuestionAnsMsg> iter = mMsgList.iterator();
    	QuestionAnsMsg msg;
    	while (iter.hasNext()) {
    		msg = iter.next();
    		if (msg.mSenderId.equals(memberId))
    			return msg;
		}
    	return null;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        AdapterHolder holder;

        // A fresh cell is inflated only when there is no view to recycle; its holder rides in the
        // view's tag so recycled cells skip findViewById.
        if (convertView == null)
        {
            //初始化
            holder = new AdapterHolder();

            //转化
            convertView = View.inflate(mContext, R.layout.adapter_answer_member, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

            convertView.setTag(holder);

        }
        else
            holder = (AdapterHolder) convertView.getTag();

        //设值
        InteractionMember member = mMemberList.get(position);
        QuestionAnsMsg answer = findAnswerByMember(member.mId);
        
        holder.tvName.setText(member.mName);
        
        // The background is set in both branches because a recycled cell may still carry the other
        // state from its previous position.
        if (answer == null){
        	holder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.interaction_choice_gridview1));
        }
        else {
        	holder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.interaction_choice_gridview2));
        }

        return convertView;
    }

    private class AdapterHolder
    {
        public TextView tvName;
    }
}
