/*
 * Holds a team's id, name and members, filled by updateMembers from group detail data.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import java.util.LinkedList;
import java.util.List;

/**
 * 分班信息（由groupDetail接口数据生成，不随便修改）
 */

public class InteractionTeam {
    public String mId;
    public String mName;
    public List<InteractionMember> mMembers = new LinkedList<>();
}
