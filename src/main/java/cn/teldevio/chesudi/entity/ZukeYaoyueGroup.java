/*
 * Groups one or more XiaoXiList messages under a type and a state. Callers create groups through
 * buildSingle (one message, type 0) or buildEmptyBatch (given type, messages added later with
 * addBatch). The two batch checks scan the message statuses and also overwrite state, and
 * getJisuCounter then turns type and state into either a negative code or the first message's
 * notice count. The order in which these methods are called therefore changes the result.
 */
package cn.teldevio.chesudi.entity;

import java.util.ArrayList;
import java.util.List;

public class ZukeYaoyueGroup {


    private int state;
    private int type;
    private List<XiaoXiList> list;

    private ZukeYaoyueGroup() {
        list = new ArrayList<>();
    }

    private ZukeYaoyueGroup(int type, List<XiaoXiList> list) {
        this.type = type;
        this.list = list;
        this.state = 0;
    }

    private ZukeYaoyueGroup(XiaoXiList xiList, int state) {
        this.type = 0;
        this.list = new ArrayList<>();
        list.add(xiList);
        this.state = state;
    }

    /**
     * A single group has type 0, so its getJisuCounter always gives -1.
     */
    public static ZukeYaoyueGroup buildSingle(XiaoXiList xiList, int state) {
        return new ZukeYaoyueGroup(xiList, state);
    }

    private ZukeYaoyueGroup(int type) {
        this.type = type;
        this.list = new ArrayList<>();
    }

    public static ZukeYaoyueGroup buildEmptyBatch(int type) {
        return new ZukeYaoyueGroup(type);
    }

    public void addBatch(XiaoXiList xiList) {
        // Null messages are skipped, so the scans below never see a null entry.
        if (xiList != null) {
            list.add(xiList);
        }
    }

    /**
     * 是否有状态为5的消息，有则状态置为2
     *
     * @return
     */
    public boolean isZukeWanchengBatch() {
        // Sets state to 2 only when a status-5 message is found. Otherwise the existing state is
        // left as it was.
        boolean ret = false;
        for (XiaoXiList xiList : list) {
            if (xiList.getXi().getStatus() == 5) {
                ret = true;
                break;
            }
        }
        if (ret) {
            state = 2;
        }
        return ret;
    }

    /**
     * 是否有租客的待处理
     *
     * @return
     */
    public boolean isZukeDaichuliBatch() {
        // Always overwrites state: 0 if any message has status 0 or 1, else 1. Calling this after
        // isZukeWanchengBatch replaces a state of 2.
        boolean ret = false;
        for (XiaoXiList xiList : list) {
            int status = xiList.getXi().getStatus();
            if (status == 0 || status == 1) {
                ret = true;
                break;
            }
        }
        if (ret) {
            state = 0;
        } else {
            state = 1;
        }
        return ret;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<XiaoXiList> getList() {
        return list;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setList(List<XiaoXiList> list) {
        this.list = list;
    }

    /**
     * 类型不为5时返回-1，状态1返回-2，状态2返回-3，否则返回第一条消息的通知数
     */
    public int getJisuCounter() {
        int ret;
        // The local copy shadows the field but holds the same value.
        int type = getType();
        // Example: type 5, state 0, first message notice count 3 gives 3. Type 5 with state 2
        // gives -3.
        if (type != 5) {
            ret = -1;
        } else if (state == 1) {
            ret = -2;
        } else if (state == 2) {
            ret = -3;
        } else {
            // When type is 5 and state is neither 1 nor 2, the list must be non-empty, or get(0)
            // throws IndexOutOfBoundsException.
            XiaoXiList xiList = list.get(0);
            ret = xiList.getNoticeNum();
        }
        return ret;
    }
}
