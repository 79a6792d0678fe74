/*
 * Plain data holder for one participant in an interaction: identity and profile strings, its
 * socket, its team, and a message history list that starts empty.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;

import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

public class InteractionMember {
    public String mName;
    public String mId;
    public String mIp;
    public String mSex;
    public String mPic;
    public Socket mSocket;
    public List<InteractionMsgBase> mHistory;
    public InteractionTeam mTeam;


    public InteractionMember() {
        mHistory = new LinkedList<>();
    }
}
