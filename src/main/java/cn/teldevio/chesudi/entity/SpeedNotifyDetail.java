/*
 * Holds one notice entry: rental period and times, pickup address and distance, rent, car name,
 * status and the related CarInfo. It is Serializable so it can be passed as one object.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;

public class SpeedNotifyDetail implements Serializable{

    public String rentDay;//	租车天数
    public String noticeId;//	通知Id
    public boolean notrent;
    public int changespeedType;
    public double distance;//		两点之间的距离
    public String address;//	取车地址
    public String startTime;//取车时间
    public String endTime;//还车时间
    public String rentMoney;//	租金
    public String rentDateStr;  //租车期间的时间字符串
    public String carName;
    public int status;

	public CarInfo car;
}
