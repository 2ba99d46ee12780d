/*
 * Collects the fixed addresses of static help pages, grouped by the comments into help guides,
 * common questions and an about page. Each address is a public constant with no logic, so screens
 * can refer to one page by name. Some constants point to the same page, so editing one of them
 * does not move the others.
 */
package cn.teldevio.chesudi.finals;

/**
 * url
 */
public class CoCarUrl {

    //帮助
    public static final String URL_ZUKE_BANGZHU = "http://help.carshare.example/app/zkbz.html";
    public static final String URL_CHEZHU_BANGZHU = "http://help.carshare.example/app/czbz.html";
    public static final String URL_ZUCHE_LIUCHENG = "http://help.carshare.example/app/zclc.html";
    public static final String URL_YGWZKF = "http://help.carshare.example/app/ygwzkf.html";
    public static final String URL_WYGZCZ = "http://help.carshare.example/app/wygzcz.html";
    public static final String URL_WYGZZK = "http://help.carshare.example/app/wygzzk.html";
    //    常见问题
    public static final String URL_WEIZHANG_ACCOUNT_YUE = "http://help.carshare.example/app/wzzhye.html";
    public static final String URL_DONGJIE_MONEY = "http://help.carshare.example/app/djje.html";
    public static final String URL_XIANJIN_ACCOUNT = "http://help.carshare.example/app/xjzh.html";
    public static final String URL_ORDER_YAJIN = "http://help.carshare.example/app/ddyj.html";
    public static final String URL_WEIZHANG_YAJIN = "http://help.carshare.example/app/wzyj.html";
    public static final String URL_ZNHZ = "http://help.carshare.example/app/znhz.html";
    public static final String URL_CLCF = "http://help.carshare.example/app/clcf.html";
    public static final String URL_BAOXIAN_TIAOKUAN = "http://help.carshare.example/app/bx.html";
    /**
     * Points to the same page as URL_BAOXIAN_TIAOKUAN. Changing either constant leaves the other
     * unchanged.
     */
    public static final String URL_ZUJIN_PAY = "http://help.carshare.example/app/bx.html";
    public static final String URL_WEIZHANG_ACCOUNT = "http://help.carshare.example/app/wzzh.html";
    public static final String URL_TIAOKUAN = "http://help.carshare.example/app/tk.html";
    /**
     * Points to the same page as URL_CLCF. The two constants must be edited separately.
     */
    public static final String URL_CHAOLICHENGFEI = "http://help.carshare.example/app/clcf.html";
    public static final String URL_YOUGZ = "http://help.carshare.example/app/gz.html";
    public static final String URL_FUWU = "http://help.carshare.example/app/fw.html";
    public static final String URL_CHANGJIAN_WENTI = "http://help.carshare.example/app/cjwt.html";
    public static final String URL_ZHENGCHE_FAGUI = "http://help.carshare.example/app/zcfg.html";
    public static final String URL_FASHENG_GUZHANG = "http://help.carshare.example/app/fsgz.html";
    public static final String URL_HUANCHE_SHIXIANG = "http://help.carshare.example/app/hcsx.html";
    //    关于我们
    public static final String URL_GUANYU = "http://help.carshare.example/app/about.html";
}
