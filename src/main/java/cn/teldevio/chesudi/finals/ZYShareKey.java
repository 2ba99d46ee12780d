/*
 * Defines the string keys used to store and look up per-user values such as login details,
 * location and four car photo paths, so that code writing a value and code reading it share exact
 * spellings.
 */
package cn.teldevio.chesudi.finals;

public class ZYShareKey {

	public static final String LAST_PHONE_NUM = "last_phone_num";// 上次登录手机号码

	public static final String LOCATION_LONGITUDE = "longitude";// 当前定位经度

	public static final String LOCATION_LATITUDE = "latitude";// 当前定位纬度

	public static final String HEADIMAGE = "headImage";// 头像

	public static final String SETTING = "setting";

	/**
	 * Keys are short generic words like "name" and "phone"; they must stay distinct within the
	 * store that uses them, and renaming one means values saved under the old string are no longer
	 * found.
	 */
	public static final String USERNAME = "name";

	public static final String USERPHONE = "phone";

	public static final String USERID = "userid";

	public static final String PASSWORD = "pwd";

	public static final String TOKEN = "token";

	public static final String SECRET = "secret";

	public static final String ISAUTOLOGIN = "isautologin";

	public static final String STATE = "state";

	public static final String RES_STRING = "res";

	public static final String PATH_CHEWEI = "path_chewei";

	public static final String PATH_YUOCE = "path_yuoce";

	public static final String PATH_ZUOCE = "path_zuoce";

	public static final String PATH_CHETOU = "path_chetou";

	public static final String LOCATION_CITY = "city";

	public static final String KEFU = "kefu";

	public static final String KEFU_PHONE = "kefu_phone";

	public static final String ISLOCATION = "islocation";

	public static final String SHENFEN_TYPE = "shenfen_type";// 1租客,2车主

	public static final String OWERISACTIVED = "owerIsActived";

	public static final String RENTERISACTIVED = "renterIsActived";


}
