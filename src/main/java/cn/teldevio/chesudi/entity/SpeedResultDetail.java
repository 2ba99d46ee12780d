/*
 * Holds the counts, the wait in seconds and the notice list. The list starts empty rather than
 * null, so it can be iterated without a null check.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpeedResultDetail implements Serializable {
    
    public int noticeNum;//	车辆总数量
    public int noticeSendNum;//	可查看总数量
    public int toTime;//	距可查看时间的秒数
    public List<SpeedNotifyDetail> noticeList = new ArrayList<SpeedNotifyDetail>();    //车辆数组对象

}
