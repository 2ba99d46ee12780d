/*
 * Turns order status codes and timestamp strings into display text: a bracketed state label, a
 * month-day-time string with the year dropped, a start-to-end range joined by 至, and a duration
 * map from the date helper. The string methods reshape the helper's formatted date by cutting it
 * at its first and last hyphens.
 */
package cn.teldevio.chesudi.utils;

import cn.teldevio.project.utils.DateUtil;

import java.util.HashMap;

public class OrderUtils {
    /**
     * @return <br>
     *         0:订单未支付，1:等待租客应答，2:等待车主应答,3:已被租客拒绝，4:已被车主拒绝<br>
     *         5:已被租客同意,6:已被车主同意，7:租客强行取消,8:车主强行取消，9:超时取消
     * @Description 不用
     */
    @Deprecated
    public static String getCurrentOrderStateString(int info_id, int order_nows) {
        String orderState = "";
        // A current status of 4 selects the second code table and every other status uses the
        // first. A code missing from the chosen table, such as 7 under the first table, yields an
        // empty string.
        if (order_nows != 4) {
            switch (info_id) {
            case 0:
                orderState = "(申请)";
                break;
            case 1:
                orderState = "(已被车主同意)";
                break;
            case 2:
                orderState = "(已被车主拒绝)";
                break;
            case 3:
                orderState = "(车主过期无应答)";
                break;
            case 4:
                orderState = "(租客过期无应答)";
                break;
            case 5:
                orderState = "(已被租客确认)";
                break;
            case 6:
                orderState = "(已被租客拒绝)";
                break;
            case 9:
                orderState = "(已取消)";
                break;

            }
        } else {
            switch (info_id) {
            case 0:
                orderState = "(订单未支付)";
                break;
            case 1:
                orderState = "(等待租客应答)";
                break;
            case 2:
                orderState = "(等待车主应答)";
                break;
            case 3:
                orderState = "(已被租客拒绝)";
                break;
            case 4:
                orderState = "(已被车主拒绝)";
                break;
            case 5:
                orderState = "(已被租客同意)";
                break;
            case 6:
                orderState = "(已被车主同意)";
                break;
            case 7:
                orderState = "(租客强行取消订单)";
                break;
            case 8:
                orderState = "(车主强行取消订单)";
                break;
            case 9:
                orderState = "(超时取消)";
                break;

            }
        }
        return orderState;
    }

    /**
     * @param chuo
     * @return 05月15日14:29:00
     */
    public static String getFormattedTime(String chuo) {
        String time = DateUtil.getDateByShiJianChuo(chuo, "yyyy-MM-ddHH:mm:ss");

        // For a value shaped yyyy-MM-ddHH:mm:ss, the first hyphen sits at index 4 and the last at
        // 7. The cuts give MM-dd and HH:mm:ss, which join as MM-dd日HH:mm:ss, and replacing the
        // remaining hyphen then gives MM月dd日HH:mm:ss.
        int kang2 = time.indexOf("-");

        String tenacy = null;

        tenacy = time.substring(kang2 + 1,
                time.lastIndexOf("-") + 3)
                + "日"
                + time.substring(time.lastIndexOf("-") + 3);
        tenacy = tenacy.replaceAll("-", "月");
        return tenacy;
    }

    /**
     * @param start_time
     * @param end_time
     * @return 05月15日14:29  至  06月15日14:29
     */
    public static String getTenacy(String start_time, String end_time) {
        start_time = DateUtil.getDateByShiJianChuo(start_time,
                "yyyy-MM-ddHH:mm");
        end_time = DateUtil.getDateByShiJianChuo(end_time, "yyyy-MM-ddHH:mm");

        // Both ends go through the same cut-and-relabel steps as getFormattedTime, but the pattern
        // stops at minutes. Each side becomes MM月dd日HH:mm, and the two are joined with two spaces
        // on either side of 至.
        int kang1 = start_time.indexOf("-");
        int kang2 = end_time.indexOf("-");

        String stm = null;
        String ltm = null;

        stm = start_time.substring(kang1 + 1,
                start_time.lastIndexOf("-") + 3)
                + "日"
                + start_time.substring(start_time.lastIndexOf("-") + 3);
        stm = stm.replaceAll("-", "月");

        ltm = end_time.substring(kang2 + 1,
                end_time.lastIndexOf("-") + 3)
                + "日"
                + end_time.substring(end_time.lastIndexOf("-") + 3);
        ltm = ltm.replaceAll("-", "月");

        String tenacy = stm + "  至  " + ltm;
        return tenacy;



    }


    /**
     * 计算开始与结束时间戳之间的时间差
     *
     * @param start_time
     * @param end_time
     * @return
     */
    public static HashMap<String, Object> getTenacy2(String start_time,
                                                     String end_time) {
        // Both timestamps are first turned into date strings by the one-argument helper; the map's
        // keys and units come from DateUtil.timeDifference.
        HashMap<String, Object> datetime = DateUtil.timeDifference(DateUtil.getDateByShiJianChuo(
                start_time), DateUtil.getDateByShiJianChuo(end_time));
        return datetime;
    }
}
