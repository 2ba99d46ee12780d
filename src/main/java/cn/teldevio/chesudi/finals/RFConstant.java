/*
 * Holds the app's fixed configuration as static constants: server base addresses, the route of
 * every backend call, image and paging limits, and settings for a social login and sharing
 * integration. Each endpoint is the base R followed by a route such as "user/login", which becomes
 * the value of the r query parameter. Nothing here has state or methods, so the only coupling is
 * that other code must use the exact strings the server expects.
 */
package cn.teldevio.chesudi.finals;

import java.io.File;

/**
 * Every String field built only from literals and other constants is a compile-time constant, so
 * the compiler copies its value into each class that reads it; after changing one, those classes
 * must be recompiled too.
 */
public class RFConstant {

	/**
	 * BETA, DEV and R differ only in host, and each ends in "index.php?r=" so a route can be
	 * appended directly with no separator.
	 */
	public static final String BETA = "https://betaapi.rental-service.example/index.php?r=";
	public static final String DEV = "https://devapi.rental-service.example/index.php?r=";
	public static final String R = "https://api.rental-service.example/index.php?r=";
	public static final String TEST_BASE_1_5 = "http://192.168.15.247:88/index.php?r=";
	/**
	 * BASE_SERVICE_URL is an alias of R, but the endpoint fields below concatenate R itself, so
	 * pointing them at another host means changing R.
	 */
	public static final String BASE_SERVICE_URL = R;

	public static final String TAG = "CoCar";

	public static final int BITMAP_SIZE = 480;// 图片最大分辨率

	/**
	 * This is not a compile-time constant, because File.separator is read when the class
	 * initializes; where the separator is "/" the value is "upload/image/", a relative path whose
	 * trailing separator lets a file name be appended directly.
	 */
	public static final String UPLOAD_DIR_IMAGE = "upload" + File.separator + "image" + File.separator;

	/**
	 * The strings "code", "msg" and "result" are matched by exact spelling, so they must agree
	 * with the field names that callers look up.
	 */
	public static final String SERVICE_CODE = "code";

	public static final String SERVICE_MSG = "msg";

	public static final String PARENT_KEY = "result";

	/**
	 * Routes are grouped by a prefix such as user/, order/, car/ or notice/, and a field's name
	 * does not always match its group; URN_USER_GET_RENTSERIALNUMBER, for example, points at
	 * order/.
	 */
	public static final String URN_USER_LOGIN = R + "user/login";// 登录

	public static final String URN_USER_LOGIN_SMSCODE = R + "user/fastLogin";// 短信验证码登录

	public static final String URN_USER_FORGETPWD = R + "user/forgetPwd";// 忘记密码

	public static final String URN_USER_RESETPWD = R + "user/resetPwd";// 重置密码

	public static final String URN_USER_LOGOUT = R + "user/logout";// 退出登录

	public static final String URN_USER_GETCODE = R + "user/getCode";// 发送验证码

	public static final String URN_USER_CLIENTINFO = R + "user/clientInfo";// 添加设备号

	public static final String URN_USER_GETTOKEN = R + "user/getToken";// 获取token

	public static final String URN_USER_RENTER_ID_VERTIFY = R + "user/checkID";// 身份验证

	public static final String URN_USER_REGISTER = R + "user/register";// 注册

	public static final String URN_USER_OWNREGISTER = R + "user/ownRegister";// 车主注册

	public static final String URN_USER_RENTREGISTER = R + "user/rentRegister";// 租客注册

	public static final String URN_USER_ACCOUT_LIST = R + "user/accountList";// 账户列表

	public static final String URN_USER_GET_RENTSERIALNUMBER = R + "order/getRentSerialNumber"; // 获取租金流水号

	public static final String URN_ORDER_GET_EARNESTSERILNUMBER = R + "order/getEarnestSerialNumber"; // 获取押金流水号

	public static final String URN_ORDER_GETCARPOSITION = R + "order/getCarPosition";// 获取车辆位置

	public static final String URN_ORDER_PETROLPAYTYPE = R + "order/petrolPayType";// 加油支付类型

	public static final String URN_ORDER_CARCURRENTPIC = R + "order/carCurrentPic";// 车辆状态照片

	public static final String URN_ORDER_CARPETROLPOSITIONPIC = R + "order/carPetrolPositionPic";// 交车加油并定位上传

	public static final String URN_ORDER_GETLIST = R + "order/getList";// 订单列表

	public static final String URN_ORDER_GETORDERDETAIL = R + "order/getOrderDetail";// 订单详情

	public static final String URN_ORDER_GETORDERPICBYTYPE = R + "order/getOrderPicByType";// 获取指定订单图片

	public static final String URN_ORDER_GETORDERPIC = R + "order/getOrderPic";// 获取所有订单图片

	public static final String URN_ORDER_CARRETURNBACK = R + "order/carReturnBack";// 交车

	public static final String URN_ORDER_CANCELORDER = R + "order/cancelOrder";// 取消订单

	public static final String URN_ORDER_GETORDERCOMMENT = R + "order/getOrderComment";// 获取订单评论

	public static final String URN_ORDER_CAROPENDOOR = R + "order/carOpenDoor";// 车主远程开关门

	public static final String URL_ORDER_SEARCH_CARBRAND = R + "car/searchOnlyCarType";// 搜索车型

	public static final String URL_ORDER_CAR_BRAND_LIST = R + "car/getOnlyCarType";// 获取车型

	public static final String URN_REQUEST_CONFIRM = R + "request/confirm";// 确认车源

	public static final String URN_REQUEST_RENCAR = R + "request/rentCar";// 立即租车

	public static final String URN_REQUEST_GETNOTICELIST = R + "notice/getNoticeList";// 租客申请详情

	/**
	 * This route equals URN_JISU_ZUCHE_LIST, and the next field's route equals
	 * URN_JISU_ZUCHE_STATUS; the twins are separate fields, so editing one leaves the other
	 * unchanged.
	 */
	public static final String URN_REQUEST_HAST = R + "notice/hasteRentalList";// 匹配成功车列表

	public static final String URN_REQUEST_HAST_NO_BITCHID = R + "notice/hasteRentalStatus";// 急速租车状态

	public static final String URN_REQUEST_CARRETURNDELAY = R + "request/carReturnDelay";// 拖欠租金

	public static final String URN_REQUEST_OWNERWARN = R + "request/ownerWarn";// 预警说明

	public static final String URN_NOTICE_GETNEWNOTICENUMBER = R + "notice/getNewNoticeNumber";// 获取新消息数量

	public static final String URN_SET_FEEDBACK = R + "set/feedback";// 意见反馈

	public static final String URN_SET_HEADER = R + "set/userHead";// 修改头像

	public static final String URN_SET_PWD = R + "set/password";// 修改密码

	public static final String URN_NOTICE_RENTERDELNOTICE = R + "notice/renterDelNotice";// 租客删除邀请

	public static final String URN_NOTICE_OWNERDELNOTICE = R + "notice/ownerDelNotice";// 车主删除邀约

	public static final String URN_CAR_GET_SEARCHLIST = R + "car/getSearchList";// 获取车主车辆搜索信息

	/**
	 * The capitals in "GetMycarsV15" are part of the route sent, as are those in "searChCarType"
	 * below, so altering their case changes the request.
	 */
	public static final String URN_CAR_GET_MYCARS = R + "car/GetMycarsV15";// 获取我的车辆信息1.5

	public static final String URN_CAR_ADDCAR = R + "car/addCar";// 添加车辆

	public static final String ADD_CAR = R + "car/releaseCarInfo";// 发布车辆信息

	/**
	 * Same route as URN_GET_CARINFO further down; editing either field leaves the other as it was.
	 */
	public static final String URN_CAR_GETCARINFO = R + "car/getCarInfo";// 获取我的车辆信息

	public static final String URN_CAR_GETCARCOMMENT = R + "car/getCarComment";// 获取车辆评价

	public static final String URN_CAR_MODIFYCARINFO = R + "car/modifyCarInfo";// 修改车辆信息

	public static final String URN_CAR_NEWMODIFYCARINFO = R + "car/modifyReleaseInfo";// 修改发布信息

	public static final String URN_MODIFY_CAR_RELEASE_LICENSE = R + "car/modifyReleaseLicense";// 上传行驶证

	public static final String URN_CAR_SELECTRENTER = R + "request/selectRenter";

	public static final String URN_CAR_GETPETROCONSUME = R + "car/getPetroConsume";// 获取车辆油耗

	public static final String URN_CAR_IMAGE_UPLOAD = R + "car/imageUpload";

	public static final String URN_CAR_CHECK_NUMBER = R + "car/checkCarNumber";

	public static final String URN_CAR_APPOINT_INSTALL = R + "car/carInstall";

	public static final String URN_CAR_BORROW = R + "order/carBorrow";

	public static final String URN_CAR_CARANSWERDELAY = R + "request/carAnswerDelay";

	public static final String URI_ELECSETINT = R + "car/setFence";// 设置电子围栏

	public static final String URN_CAR_HOT = R + "car/recommendType";// 热门车型

	public static final String URN_GET_SCENE_TYPE_LIST = R + "car/sceneType";

	public static final String URN_GET_SCENE_CAR_LIST = R + "car/sceneCarList";

	public static final String URN_GET_SCENE_CAR_MAP = R + "car/sceneMapList";

	public static final String URN_GET_CARBRAND = R + "car/brandList";

	public static final String URN_SEARCH_CARBRAND = R + "car/searChCarType";

	public static final String URN_GET_AD = R + "ad/getAdList";

	public static final String URN_JIAOCHE_DIZHI_UPDATE = R + "car/updateHireAddress";

	public static final String URN_JIAOCHE_DIZHI_DELETE = R + "car/delHireAddress";

	public static final String URN_JIAOCHE_DIZHI_GET_ALL = R + "car/getAddressList";

	public static final String URN_JIAOCHE_DIZHI_ADD = R + "car/addHireAddress";

	public static final String URN_JIAOCHE_DIZHI_SET_DEFAULT = R + "car/setDefaultAddress";

	public static final String URN_VERSION_UPDATE = R + "app/getAppVersions";

	public static final String URN_GET_ACCOUT = R + "user/getAccount";

	public static final String URN_QIANZAI_USER = R + "user/saveCollectUser";

	public static final String URN_BILL_PAY = R + "bill/pay";

	public static final String URN_GET_CITY = R + "city/getCity";

	public static final String URN_CAR_GET_SEARCHLIST_JINGXUAN = R + "car/recommendCarList";

	public static final String URN_YOUHUIQUAN_JIHUO = R + "user/activateCoupon";

	public static final String URN_COMMENT_CARTENANTEVALUTION = R + "comment/carTenantEvaluation";

	public static final String URN_COMMENT_CAROWNEREVALUATION = R + "comment/carOwnerEvaluation";

	public static final String URN_CITY_GETROLPRICE = R + "city/getPetrolPrice";

	public static final String URN_APP_GETCUSTOMERINFO = R + "app/getCustomerInfo";

	public static final String MAP_CAR_GET_SEARCHLIST = R + "car/getCarMapList";

	public static final String MAP_CAR_GET_SEARCHLIST_JINGXUAN = R + "car/recommendCarMapList";

	public static final String URN_USER_PREFERENTIALLIST = R + "order/getPreferential";

	public static final String URN_JISU_ZUCHE_LIST = R + "notice/hasteRentalList";
	
	public static final String URN_JISU_ZUCHE_STATUS = R + "notice/hasteRentalStatus";//急速租车状态

	public static final String URN_USER_WITHDRAW = R + "user/withdraw";

	public static final String URN_GET_CARINFO = R + "car/getCarInfo";// 获取租客我的车辆信息

	public static final String URN_GET_CARTYPE = R + "car/getCarType";// 获取车型列表

	public static final String URN_GET_NEAR_BY_CAR_NUMBER = R + "car/nearbyCarNum";// 获取附近一定范围内的车辆数量

	public static final String URN_GET_USERSTATUS = R + "user/getUserStatus";

	public static final int WEIZHANG_YAJIN = 2000;

	public static final int PAGE_SIZE = 20;

	/**
	 * Identifiers read by the social login and sharing code; each must match the value registered
	 * with its service.
	 */
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	
	public static final String WEICHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * In an OAuth flow the redirect address sent with the authorization request has to equal the
	 * one registered for the app key, or the authorization is refused.
	 */
	public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * The pieces join into one comma-separated list of eight scope names with no spaces and no
	 * trailing comma; adding a scope means putting a comma at the end of the piece before it.
	 */
	public static final String SINA_SCOPE = "email,"
            + "direct_messages_read,"
            + "direct_messages_write,"
            + "friendships_groups_read,"
            + "friendships_groups_write,"
            + "statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";

}
