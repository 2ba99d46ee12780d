/*
 * Acts as the process-wide Application: at startup it sets up the map SDK, the disk cache folder,
 * the bitmap loader, the database and push, then restores a saved user into SessionManager. It
 * also serves as a key-value store over the default SharedPreferences for login, token, location
 * and service-phone data. Screens talk to each other through it: a screen registers a listener
 * with a setter, and other code calls the matching dispatch method, which does nothing if no
 * listener is set. The static wasInBackground flag is set by the screen-off broadcast and by
 * UI-hidden trim events, and is cleared when an activity is created or destroyed.
 */
package cn.teldevio.chesudi;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.database.DBHelper;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.project.utils.FileUtils;
import cn.teldevio.project.utils.Installation;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class ClientApp extends Application implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Registered for ACTION_SCREEN_OFF in onCreate; its only effect is to set wasInBackground.
     */
    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    /**
     * Both preferences and editor stay null until onCreate assigns them, so every getter and saver
     * here depends on onCreate having run.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Static so code without a Context can reach the application context; it is null before
     * onCreate.
     */
    public static Context sContext;
    /**
     * Filled lazily by getClientUUID and kept for the life of the process.
     */
    private String clientUUID;
    /**
     * Each callback field holds at most one listener, so a later setter call replaces the earlier
     * listener rather than adding to it.
     */
    private LoginSucceedCallBack callback;//登录成功回调
    private LocationSucceedcallBack locationCallBack;//定位成功回调
    private TakeYouWeiPhotoSucceedCallBack takePhotoCallBack;//用于回调拍照页面
    private CZPingJiaZKCallBack pjCallBack;//评价回调
    private ReturnCarSucceedCallBack rc_callBack;//还车回调
    private AddressCallBack mAddressCallBack;//更新用户地址回调
    private CheckForUpdateCallBack mCheckForUpdateCallBack;//更新版本
    /**
     * Read by other code to tell whether the app went to the background; it is written only by the
     * lifecycle hooks, onTrimMemory and ScreenOffReceiver below.
     */
    public static boolean wasInBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册Activity生命周期回调
        registerActivityLifecycleCallbacks(this);
        // 注册屏幕关闭广播
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        sContext = getApplicationContext();

        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext  注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is made here and shared by every save method, each of which ends with a
        // synchronous commit.
        editor = preferences.edit();

        String mDiskCachePath = initDiskCache();
        // The cache root returned by initDiskCache is stored in SessionManager, where other code
        // can read it.
        SessionManager.getInstance().setDiskCachePath(mDiskCachePath);
        BitmapHelper.init(getApplicationContext());
        DBHelper.init(getApplicationContext());

        // 用户信息
        initUserInfo();

        JPushInterface.setDebugMode(true);
        // Debug mode is switched on before push is initialised.
        JPushInterface.init(this);
    }

    // --------------------------------------------------------------
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Creating any activity counts as the app being in the foreground again.
        wasInBackground = false;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }
    @Override
    public void onActivityPaused(Activity activity)
    {
    }
    @Override
    public void onActivityStopped(Activity activity)
    {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // Destroying an activity also clears the flag, just as creation does.
        wasInBackground = false;
    }
    @Override
    public void onTrimMemory(int level) {
        // Other trim levels leave the flag unchanged; only UI_HIDDEN, which is sent once all of
        // the app's UI is out of view, sets it.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 界面已隐藏，视为进入后台
            wasInBackground = true;
        }
        super.onTrimMemory(level);
    }
    @Override
    public void onLowMemory() {
        // Frees in-memory bitmaps before the system handles low memory.
        BitmapHelper.getBaseBitmapUtils().clearMemoryCache();
        super.onLowMemory();
    }
    // --------------------------------------------------------------


    public String initDiskCache() {
        String strDiskPahtTemp = "";
        String strDiskPath = "";

        // Uses external storage when it is mounted and falls back to the app's internal cache dir,
        // giving a root such as external root + "/CoCar/".
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            strDiskPath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "CoCar" + File.separator;
        } else {
            strDiskPath = getCacheDir().getPath() + File.separator + "CoCar"
                    + File.separator;
        }

        // The root is created first so the folders below can be made inside it.
        FileUtils.createDirectory(strDiskPath);
        // 先删除上传目录
        strDiskPahtTemp = strDiskPath
                + "upload/";
        File tempUpLoad = new File(strDiskPahtTemp);
        // The upload folder under the root is deleted on every start, which removes files left
        // from an earlier run.
        FileUtils.deleteFile(tempUpLoad);
        strDiskPahtTemp = strDiskPath + RFConstant.UPLOAD_DIR_IMAGE;
        FileUtils.createDirectory(strDiskPahtTemp);
        // The returned path always ends with a separator, so callers can append names to it
        // directly.
        return strDiskPath;
    }


    // 获取客户端UUID
    public String getClientUUID() {
        // An empty cache counts as missing, so Installation.id is called again until it returns a
        // non-empty id.
        if (TextUtils.isEmpty(clientUUID)) {
            clientUUID = Installation.id(this);
        }
        return clientUUID;
    }

    /**
     * With isAutoLogin true, it sets the session user and stores name, password, head image, both
     * active flags, res and the flag. With false, it only clears the session user and leaves any
     * stored values in place. The phone number is not written here; initUserInfo reads it from the
     * key that saveUserPhone sets.
     */
    public void saveLoginUser(User user, String res, boolean isAutoLogin) {
        // 自动登录
        if (isAutoLogin) {
            SessionManager.getInstance().setUser(user);
            editor.putString("name", user.getName());
            editor.putString("pwd", user.getPassword());
            editor.putString("headImage", user.getHeadImage());
            editor.putInt("renterIsActived", user.getRenterIsActived());
            editor.putInt("owerIsActived", user.getOwerIsActived());
            editor.putString("res", res);
            editor.putBoolean("isautologin", isAutoLogin);
            editor.commit();
        } else {
            // 非自动登录
            clearUserInfo();
        }
    }

    /**
     * This overload never writes "pwd" or "isautologin", so those keys keep whatever value they
     * held before.
     */
    public void saveLoginUser(User user, String res) {

        SessionManager.getInstance().setUser(user);
        editor.putString("name", user.getName());
        editor.putString("headImage", user.getHeadImage());
        editor.putInt("renterIsActived", user.getRenterIsActived());
        editor.putInt("owerIsActived", user.getOwerIsActived());
        editor.putString("res", res);
        editor.commit();
    }

    /**
     * Rebuilds the session user from preferences at startup. res is read only so it can be logged.
     */
    public void initUserInfo() {
        String pwd = preferences.getString("pwd", "");
        String phone = preferences.getString("phone", "");
        String name = preferences.getString("name", "");
        String headImage = preferences.getString("headImage", "");
        String res = preferences.getString("res", "");
        int renterIsActived = preferences.getInt("renterIsActived", 0);
        int owerIsActived = preferences.getInt("owerIsActived", 0);

        // The stored phone alone decides whether a user is restored. For example, phone "" or the
        // literal text "null" sets the session user to null, while any other value builds a User
        // even if name and pwd are empty.
        if (TextUtils.isEmpty(phone) || "null".equals(phone)) {
            SessionManager.getInstance().setUser(null);
            clearUserInfo();
        } else {
            User user = new User();
            user.setPhone(phone);
            user.setPassword(pwd);
            user.setName(name);
            user.setHeadImage(headImage);
            user.setRenterIsActived(renterIsActived);
            user.setOwerIsActived(owerIsActived);
            SessionManager.getInstance().setUser(user);
            LogUtils.i("login User-> username: " + user.getName() + "  headImage: " + headImage + "  renterIsActived:" + renterIsActived
                    + "  owerIsActived:  " + owerIsActived + " res: " + res);
        }

    }

    /**
     * This "phone" key is the one initUserInfo checks on the next start.
     */
    public void saveUserPhone(String phone) {
        //保存登录Phone
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getUserPhone() {
        //获取登录Phone
        return preferences.getString("phone", "");
    }

    /**
     * Returns false until saveYunXuDingWei stores a value.
     */
    public boolean isLocation() {
        //返回是否允许定位
        return preferences.getBoolean("islocation", false);
    }

    public void saveYunXuDingWei(boolean isLocation) {
        //保存允许定位
        editor.putBoolean("islocation", isLocation);
        editor.commit();
    }

    public String getRes() {
        //返回属性
        return preferences.getString("res", "");
    }

    /**
     * Returns false unless the auto-login branch of saveLoginUser has stored true.
     */
    public boolean IsAutoLogin() {
        return preferences.getBoolean("isautologin", false);
    }

    public void saveToken(String token) {

        editor.putString("token", token);
        editor.commit();
    }

    public String getToKen() {

        // Returns an empty string when no token has been saved.
        return preferences.getString("token", "");
    }

    public void saveUserPwd(String pwd) {

        editor.putString("pwd", pwd);
        editor.commit();
    }

    public String getUserPwdFromSp() {

        return preferences.getString("pwd", "");
    }

    /**
     * Only the in-memory user is cleared. The stored phone remains, so initUserInfo will restore
     * the user again on the next start.
     */
    public void clearUserInfo() {
        SessionManager.getInstance().setUser(null);
    }

    public void saveLocation(double latitude, double longitude) {
        // The listener is notified before the values are persisted, so a getLatitude call made
        // inside the callback still returns the previous value.
        if (locationCallBack != null) {
            locationCallBack.locationSucceed(latitude, longitude);
        }
        // Coordinates are stored as strings through concatenation, so 39.9 becomes "39.9". The
        // getters return "" until a value has been saved.
        editor.putString("latitude", latitude + "");
        editor.putString("longitude", longitude + "");
        editor.commit();

    }

    public void saveLocation(double latitude, double longitude, String address) {
        if (locationCallBack != null) {
            locationCallBack.locationSucceed(latitude, longitude, address);
        }
        editor.putString("latitude", latitude + "");
        editor.putString("longitude", longitude + "");
        // The address is stored under the "city" key. Because of the concatenation, a null address
        // is stored as "null".
        editor.putString("city", address + "");
        editor.commit();
    }

    public String getLatitude() {
        return preferences.getString("latitude", "");
    }

    public String getCity() {
        return preferences.getString("city", "");
    }

    public String getLongitude() {
        return preferences.getString("longitude", "");
    }


    public void saveLastPhone(String last_phone_num) {
        editor.putString("last_phone_num", last_phone_num);
        editor.commit();
    }

    public String returnLastPhoneNum() {
        // Returns "" until saveLastPhone has stored a number.
        return preferences.getString("last_phone_num", "");
    }

    /**
     * The method body is empty, so a call has no effect.
     */
    public void reLogin(Context mContext) {
    }

    public void checkUpdate() {
        // Like the other dispatch methods, this is a no-op when no listener is registered.
        if (mCheckForUpdateCallBack != null) {
            mCheckForUpdateCallBack.checkForUpdate();
        }
    }
    public void setOnCheckForUpdateCallBack(CheckForUpdateCallBack callBack) {
        mCheckForUpdateCallBack = callBack;
    }
    //--------------------------------------------------------------------------------

    /**
     * 定位成功回调函数
     */
    public interface LocationSucceedcallBack {
        void locationSucceed(double latitude, double longitude);
        /**
         * The two overloads match the two saveLocation variants, and the one with the address is
         * used only when an address is given.
         */
        void locationSucceed(double latitude, double longitude, String address);
    }

    /**
     * 登录成功回调函数
     */
    public interface LoginSucceedCallBack {
        void succeedLogin();
    }

    public void setCallback(LoginSucceedCallBack callback) {
        this.callback = callback;
    }

    /**
     * Calls the listener stored by setCallback, if there is one.
     */
    public void LoginSucceed() {
        if (callback != null) {
            callback.succeedLogin();
        }
    }

    /**
     * Despite the name, this replaces the single stored location listener instead of adding
     * another.
     */
    public void addLocationCallBack(LocationSucceedcallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
    }

    // --------------------------------------------------------------------
    //    修改头画面callBack

    /**
     * 拍照成功回调函数
     */
    public interface TakeYouWeiPhotoSucceedCallBack {
        void takePhotoSucceed(int requestCode, int resultCode, Intent data, Context ctx);
    }

    public void setTakePhotoCallBack(TakeYouWeiPhotoSucceedCallBack takePhotoCallBack) {
        this.takePhotoCallBack = takePhotoCallBack;
    }

    public void takePhotoSucceed(int requestCode, int resultCode, Intent data) {
        if (takePhotoCallBack != null) {
            // The application itself is passed as the Context, not the activity that received the
            // result.
            takePhotoCallBack.takePhotoSucceed(requestCode, resultCode, data, ClientApp.this);
        }
    }
    // --------------------------------------------------------------------

    public interface CheckForUpdateCallBack {
        void checkForUpdate();
    }

    // --------------------------------------------------------------------
    /**
     * 评价回调
     */
    public interface CZPingJiaZKCallBack {
        void CZPingJiaZK();
    }

    public void setPjCallBack(CZPingJiaZKCallBack pjCallBack) {
        this.pjCallBack = pjCallBack;
    }

    /**
     * Invokes the rating listener set through setPjCallBack.
     */
    public void addPJCall() {
        if (pjCallBack != null) {
            pjCallBack.CZPingJiaZK();
        }
    }
    // --------------------------------------------------------------------

    // --------------------------------------------------------------------
    /**
     * 还车成功回调
     */
    public interface ReturnCarSucceedCallBack {
        void returnCarSucceed();
    }

    public void setRc_callBack(ReturnCarSucceedCallBack rc_callBack) {
        this.rc_callBack = rc_callBack;
    }

    /**
     * Invokes the return-car listener set through setRc_callBack.
     */
    public void addReturnCarCallBack() {
        if (rc_callBack != null) {
            rc_callBack.returnCarSucceed();
        }
    }
    // --------------------------------------------------------------------

    // --------------------------------------------------------------------

    /**
     * 地址变更回调函数
     */
    public interface AddressCallBack {
        void addressBack(Intent data);
    }

    public void setAddressCallBack(AddressCallBack callBack) {
        mAddressCallBack = callBack;
    }

    /**
     * Hands the result Intent unchanged to the address listener.
     */
    public void addAddressCallBack(Intent data) {
        if (mAddressCallBack != null) {
            mAddressCallBack.addressBack(data);
        }
    }
    // --------------------------------------------------------------------


    // --------------------------------------------------------------------
    public void saveKeFuNum(String kefuPhone) {
        editor.putString("kefu_phone", kefuPhone);
        editor.commit();
    }

    public String getKeFuNum() {
        // Returns "" until saveKeFuNum has been called.
        return preferences.getString("kefu_phone", "");
    }

    // --------------------------------------------------------------------

    /**
     * 接收到推送订单取消消息时，取消本地订单
     */
    public interface OrderForceCancelListener {
        void orderForceCancel(int safecode, String orderId, int cancelstatus);
    }

    /**
     * Holds one listener at a time, set through setOrderForceCancelListener.
     */
    private OrderForceCancelListener ofc_listener;

    public void setOrderForceCancelListener(OrderForceCancelListener ofc_listener) {
        this.ofc_listener = ofc_listener;
    }

    /**
     * Passes the three values unchanged to the registered listener, if any.
     */
    public void addOrderForceCancelListener(int safecode, String orderId, int cancelstatus) {
        if (ofc_listener != null) {
            ofc_listener.orderForceCancel(safecode, orderId, cancelstatus);
        }
    }

    // --------------------------------------------------------------------


    // --------------------------------------------------------------------
    /**
     * 百度统计
     *
     * @param mContext 上下文
     * @param event_id 事件ID
     */
    public void EventTongJIActivity(Context mContext, String event_id) {
        // Skips the event when the context is null. Otherwise it records one occurrence with the
        // label "pass", while EventTongJIFragment uses "eventLabel".
        if (mContext != null) {
            StatService.onEvent(mContext, event_id, "pass", 1);
        }
    }

    public void EventTongJIFragment(Context mContext, String event_id) {
        if (mContext != null) {
            StatService.onEvent(mContext, event_id, "eventLabel", 1);
        }
    }
    // --------------------------------------------------------------------

    /**
     * 广播接收者 监听屏幕关闭
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off counts as going to the background, whichever activity is showing.
            wasInBackground = true;
        }
    }

    /**
     * The version code and name are fixed constants here and are not read from the package.
     */
    public static final int versioncode = 130;
    public static final String versionName = "1.5.1";
}
