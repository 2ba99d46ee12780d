/*
 * Manages a car's list of handover addresses, capped at five. The list is loaded from the server
 * each time the screen resumes and shown through the adapter. The adapter's row actions set a
 * default, edit or delete an entry, and the add button opens a location picker. Adding and editing
 * both go through QucheWeizhiActivity2 with startActivityForResult, after which onActivityResult
 * posts the picked address and coordinates. Every successful change reloads the whole list, and
 * leaving by either back path finishes with the default entry as the result when one is flagged.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.JiaocheDidianAdapter;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.JiaocheDidian;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Receives row actions from JiaocheDidianAdapter through setDefault, edit and delete, and turns
 * each one into a server request.
 */
public class JiaocheDidianActivity extends UIParent implements JiaocheDidianAdapter.OnJiaocheDidianAdapterListener {
    /**
     * These request codes tell onActivityResult whether the picked location creates a new entry or
     * replaces the one recorded in mJiaocheDidianId.
     */
    public final static int REQUEST_CODE_JIAOCHE_DIDIAN_ADD = 1;
    public final static int REQUEST_CODE_JIAOCHE_DIDIAN_UPDATE = 2;
    @ViewInject(R.id.include_title_title)
    TextView mTitle;
    @ViewInject(R.id.activity_jiaoche_didian_listview)
    PullToRefreshListView mListView;
    /**
     * Starts empty, so before the first successful load the add limit counts zero entries and the
     * back action returns no default.
     */
    private List<JiaocheDidian> mList;
    private JiaocheDidianAdapter mAdapter;
    /**
     * Read from the starting intent only when the type is TYPE_GUANLI or TYPE_SHANGJIA; its car id
     * scopes both the list request and the add request.
     */
    private CarInfo mCarInfo;
    /**
     * Set in edit() and read later by updateJiaocheDidian once the picker returns, because the
     * picker's result carries only the address and coordinates, not which entry was being edited.
     */
    private String mJiaocheDidianId;
    /**
     * Holds the "type" extra, or 0 when it is absent; here it only decides whether carInfo is
     * read.
     */
    private int mType;
    public final static int TYPE_GUANLI = 1;
    public final static int TYPE_SHANGJIA = 2;

    @OnClick({R.id.include_title_back})
    private void back(View v) {
        setReturnResult();
    }

    @OnClick({R.id.activity_jiaoche_didian_tianjia})
    private void add(View v) {
        // The limit counts the list as last loaded. For example, with five entries loaded the
        // toast shows and the picker never opens.
        if (mList.size() >= 5) {
            Toast.makeText(this, "不能设置超过5个交车地址", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, QucheWeizhiActivity2.class);
            // Mode 2 is the same value edit() sends; add starts the picker at the current
            // location's city and gives it no initial address.
            intent.putExtra("mode", 2);
            intent.putExtra("initCity", LBSManager.getMyLocation().getCity());
            startActivityForResult(intent, REQUEST_CODE_JIAOCHE_DIDIAN_ADD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoche_didian);
        ViewUtils.inject(this);
        mType = getIntent().getIntExtra("type", 0);
        // Any other type value, including the default 0, leaves mCarInfo unset.
        if ((mType == TYPE_GUANLI) || (mType == TYPE_SHANGJIA)) {
            mCarInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
        }
        mTitle.setText("常用交车地点");
        mList = new ArrayList<JiaocheDidian>();
        mAdapter = new JiaocheDidianAdapter(this);
        mListView.setAdapter(mAdapter);
        // With the mode DISABLED the user cannot pull to refresh, so loading is driven by
        // onResume; the listener reloads through the same method if pulling is enabled.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getAllJiaocheDidian();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the front, including on return from the picker.
        // Android delivers onActivityResult before onResume, so this load may be sent before an
        // add or update finishes; that request's success handler then loads again.
        getAllJiaocheDidian();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key builds a result; the key event still goes on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setReturnResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setReturnResult() {
        // Takes the first entry whose isDefault is 1; for entries flagged 0, 1, 1 the second one
        // is returned. If the list is empty or nothing is flagged, no result is set, so the caller
        // receives RESULT_CANCELED with no data.
        JiaocheDidian defaultDidian = null;
        if (Utils.isNonEmptyList(mList)) {
            for (JiaocheDidian didian : mList) {
                if (didian.getIsDefault() == 1) {
                    defaultDidian = didian;
                    break;
                }
            }
            if (defaultDidian != null) {
                Intent intent = new Intent();
                intent.putExtra("address", defaultDidian.getAddress());
                // The coordinates become strings by concatenation with an empty string, matching
                // the string extras the picker itself returns.
                intent.putExtra("lat", defaultDidian.getLat() + "");
                intent.putExtra("lng", defaultDidian.getLng() + "");
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    // 获取交车地点列表
    private void getAllJiaocheDidian() {
        // The list is emptied when a successful response arrives and is only refilled from a
        // non-empty server list. The five-address limit in add() and the default lookup in
        // setReturnResult() both read mList.
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The server filters the returned addresses by this car id.
        map.put("carId", mCarInfo.getCarId());
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=car/getAddressList");
        // Every request on this screen shows a loading dialog while it runs.
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // Ends the refresh state before the status is checked, so it also stops when the
                // server reports an error.
                mListView.onRefreshComplete();
                if (res.getBoolean("status")) {
                    mList.clear();
                    // 解析数据
                    Type LIST_TYPE = new TypeToken<List<JiaocheDidian>>() {
                    }.getType();
                    try {
                        // The entries are expected as a JSON array under result.list and are
                        // parsed by Gson into JiaocheDidian objects through the TypeToken above.
                        String str = res.getJsonData().getJSONObject("result").getString("list");
                        List<JiaocheDidian> list = new Gson().fromJson(str, LIST_TYPE);
                        if (Utils.isNonEmptyList(list)) {
                            // mList now refers to the parsed list itself, and the adapter is built
                            // from that same list.
                            mList = list;
                            mAdapter.build(list);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the parsed list is null or empty, or when result.list is
                    // missing; the adapter is cleared and mList stays the emptied list.
                    mAdapter.build(null);
                } else {
                    // On a false status, the result object drives the handling. Code 0 clears the
                    // stored user info and opens the login screen, and the server's message is
                    // shown whenever a result is present.
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {// token失效
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(JiaocheDidianActivity.this, UILogin.class));
                        }
                        // The message is shown after the login screen starts, so it appears both
                        // for code 0 and for every other error code.
                        UHelper.showToast(JiaocheDidianActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            // A failed request shows a message and leaves mList as it was before the request.
            @Override
            public void onRequestFailure() {
                mListView.onRefreshComplete();
                UHelper.showToast(JiaocheDidianActivity.this, "交车地点加载失败");
            }
        });
        // The session token is sent with the mapped parameters, and the outcome arrives in the
        // listener above.
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    @Override
    public void setDefault(JiaocheDidian jiaocheDidian) {
        // Passes only the row's id. The server decides the new default, and the reload that
        // follows brings the updated isDefault flags into mList for setReturnResult.
        setDefault(jiaocheDidian.getDidianId());
    }

    @Override
    public void edit(JiaocheDidian jiaocheDidian) {
        // Must be recorded before the picker opens, because onActivityResult gives no other way to
        // know which entry the new location belongs to.
        mJiaocheDidianId = jiaocheDidian.getDidianId();
        Intent intent = new Intent(this, QucheWeizhiActivity2.class);
        intent.putExtra("mode", 2);
        // The picker opens at the entry's current city and address, so an unchanged pick resubmits
        // the same address.
        intent.putExtra("initCity", jiaocheDidian.getCityName());
        intent.putExtra("initAddress", jiaocheDidian.getAddress());
        startActivityForResult(intent, REQUEST_CODE_JIAOCHE_DIDIAN_UPDATE);
    }

    @Override
    public void delete(JiaocheDidian jiaocheDidian) {
        // The request is sent as soon as the adapter reports the row.
        deleteJiaocheDidian(jiaocheDidian.getDidianId());
    }

    // 设置默认交车地点
    private void setDefault(String didianId) {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Only the address id is sent; the car is not part of this request.
        map.put("addressId", didianId);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=car/setDefaultAddress");
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    Toast.makeText(JiaocheDidianActivity.this, "默认交车地点设置完成", Toast.LENGTH_SHORT).show();
                    // The reload refreshes mList so the newly flagged entry is the one returned on
                    // back.
                    getAllJiaocheDidian();
                } else {
                    // Same error handling as the list load: code 0 forces a new login, and the
                    // server message is shown.
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {// token失效
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(JiaocheDidianActivity.this, UILogin.class));
                        }
                        UHelper.showToast(JiaocheDidianActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            // A transport failure shows no message and triggers no reload, so the list stays as
            // last shown.
            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    // 删除交车地点
    private void deleteJiaocheDidian(String jiaocheDidianId) {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Deletion is keyed by address id alone.
        map.put("addressId", jiaocheDidianId);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=car/delHireAddress");
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    Toast.makeText(JiaocheDidianActivity.this, "交车地点删除成功", Toast.LENGTH_SHORT).show();
                    // Reloading after a delete lowers the count that add() checks against the
                    // five-entry limit.
                    getAllJiaocheDidian();
                } else {
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {// token失效
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(JiaocheDidianActivity.this, UILogin.class));
                        }
                        UHelper.showToast(JiaocheDidianActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the picker must carry address, lat and lng as string extras; any other
        // request code goes to the parent class.
        if (requestCode == REQUEST_CODE_JIAOCHE_DIDIAN_ADD) {
            if (resultCode == RESULT_OK) {
                // A cancelled pick returns a code other than RESULT_OK and sends nothing.
                String address = data.getStringExtra("address");
                String lat = data.getStringExtra("lat");
                String lng = data.getStringExtra("lng");
                addJiaocheDidian(address, lat, lng);
            }
        } else if (requestCode == REQUEST_CODE_JIAOCHE_DIDIAN_UPDATE) {
            if (resultCode == RESULT_OK) {
                String address = data.getStringExtra("address");
                String lat = data.getStringExtra("lat");
                String lng = data.getStringExtra("lng");
                // The update applies to the entry recorded in mJiaocheDidianId by the most recent
                // edit().
                updateJiaocheDidian(address, lat, lng);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 添加交车地点
    private void addJiaocheDidian(String address, String lat, String lng) {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // New entries belong to the current car, and the coordinates go under getCarLat and
        // getCarLng exactly as the picker returned them.
        map.put("carId", mCarInfo.getCarId());
        map.put("address", address);
        map.put("getCarLat", lat);
        map.put("getCarLng", lng);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=car/addHireAddress");
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    Toast.makeText(JiaocheDidianActivity.this, "交车地点添加成功", Toast.LENGTH_SHORT).show();
                    // The reload brings in the server-assigned id of the new entry, which edit and
                    // delete need for later requests.
                    getAllJiaocheDidian();
                } else {
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {// token失效
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(JiaocheDidianActivity.this, UILogin.class));
                        }
                        UHelper.showToast(JiaocheDidianActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    // 更新交车地点
    private void updateJiaocheDidian(String address, String lat, String lng) {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Unlike the add request, the update request names the entry by id and sends no car id.
        map.put("addressId", mJiaocheDidianId);
        map.put("address", address);
        map.put("getCarLat", lat);
        map.put("getCarLng", lng);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=car/updateHireAddress");
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    Toast.makeText(JiaocheDidianActivity.this, "交车地点更新成功", Toast.LENGTH_SHORT).show();
                    // After the reload, the adapter shows the new address in place of the old one.
                    getAllJiaocheDidian();
                } else {
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {// token失效
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(JiaocheDidianActivity.this, UILogin.class));
                        }
                        UHelper.showToast(JiaocheDidianActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }
}
