/*
 * Keeps two static caches keyed by scene: the list of rental scenes and one filter object per
 * scene id. getZucheSceneList fills the scene cache lazily, first from the JSON saved in the
 * private "LocalPrefs" file and, if that gives nothing, from four built-in scenes.
 * getZucheSceneListFromHttp posts a request, and on a successful, non-empty reply it replaces the
 * cache and saves the list as JSON. Later reads then return the new list, and the next cold start
 * gets it from prefs. The lookup helpers all go through getZucheSceneList, so they work before any
 * request finishes.
 */
package cn.teldevio.chesudi.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZucheSceneManager {

    /**
     * Shared by the getters and the request callback. A null or empty value makes the next
     * getZucheSceneList reload from prefs.
     */
    private static ArrayList<ZucheScene> sSceneList;
    private static SharedPreferences sPrefs;
    /**
     * Maps sceneId to its filter object. A key can hold null after a reset, and that counts as
     * "not yet created".
     */
    private static final SparseArray<Shaixuan> SHAIXUAN_ARRAY = new SparseArray<>();

    /**
     * 获取筛选条件
     *
     * @param sceneId
     * @return
     */
    public static Shaixuan getShaixuan(int sceneId) {
        // Creates and caches a filter on first use, or after a reset, so callers always get a
        // non-null object for that id.
        Shaixuan ret = SHAIXUAN_ARRAY.get(sceneId);
        if (ret == null) {
            ret = new Shaixuan();
            ret.init(sceneId);
            SHAIXUAN_ARRAY.put(sceneId, ret);
        }
        return ret;
    }

    public static void resetShaixuan(int sceneId) {
        // Writes null instead of removing the key. The next getShaixuan for this id sees null and
        // builds a fresh filter.
        SHAIXUAN_ARRAY.put(sceneId, null);
    }

    public static void resetAllShaixuans() {
        // Clears every value while keeping the keys, so each scene gets a newly initialised filter
        // on its next getShaixuan.
        for (int i = 0; i < SHAIXUAN_ARRAY.size(); i++) {
            SHAIXUAN_ARRAY.setValueAt(i, null);
        }
    }

    public static void saveShaixuan(int sceneId, Shaixuan shaixuan) {
        // Stores the result of clone() rather than the caller's instance.
        SHAIXUAN_ARRAY.put(sceneId, (Shaixuan) shaixuan.clone());
    }

    /**
     * Requires ClientApp.sContext to be set before the first call. The same "LocalPrefs" file is
     * used when the HTTP callback saves the list.
     */
    private static SharedPreferences getPrefs() {
        if (sPrefs == null) {
            sPrefs = ClientApp.sContext.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    /**
     * 根据场景ID获取
     *
     * @param sceneId
     * @return
     */
    public static ZucheScene getZucheScene(int sceneId) {
        // Linear search by id. Returns null when no scene in the current list, fallback or
        // fetched, has that id.
        List<ZucheScene> list = getZucheSceneList();
        for (ZucheScene scene : list) {
            if (scene.getSceneId() == sceneId) {
                return scene;
            }
        }
        return null;
    }
    public static boolean isXinchunXinche(int sceneId) {
        ZucheScene zucheScene = getZucheScene(sceneId);
        // True when the scene's name contains "新车". In the fallback list that is only scene 3.
        return zucheScene.getName().contains("新车");
    }

    public static ArrayList<ZucheScene> getZucheSceneList() {
        // Reloads only when the cache is null or empty. A non-empty cache is returned as is, even
        // if prefs have changed since.
        if (Utils.isEmptyList(sSceneList)) {
            Type LIST_TYPE = new TypeToken<List<ZucheScene>>() {
            }.getType();
            // With the "" default, Gson returns null, which sends control to the fallback below.
            sSceneList = new Gson().fromJson(
                    getPrefs().getString("SceneList", ""),
                    LIST_TYPE);
            // The built-in scenes are cached in memory but not written to prefs, so a later cold
            // start still tries prefs first.
            if (Utils.isEmptyList(sSceneList)) {
                ArrayList<ZucheScene> fixedList = new ArrayList<>();
                fixedList.add(new ZucheScene(1, "首租0元", "没错，就是白送", "http://www.carshare.example/themes/image/icon1.png", null));
                fixedList.add(new ZucheScene(2, "特价优选", "折扣低至50%", "http://www.carshare.example/themes/image/icon2.png", null));
                fixedList.add(new ZucheScene(3, "新春新车", "租辆新车出去玩", "http://www.carshare.example/themes/image/icon3.png", null));
                fixedList.add(new ZucheScene(4, "郊游踏青", "周末和朋友一起嗨", "http://www.carshare.example/themes/image/icon4.png", null));
                sSceneList = fixedList;
            }
        }
        return sSceneList;
    }

    public static void getZucheSceneListFromHttp() {

        RFRequestManager httpManager = RFRequestManager.getInstance();

        String url = "https://api.carshare.example/index.php?r=car/sceneType";

        RFRequestCallBack callback = new RFRequestCallBack(ClientApp.sContext, url);

        HashMap<String, Object> map = new HashMap<>();

        callback.setLoadingDialogEnable(false);
        callback.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                // Nothing changes unless "status" is true and the "sceneType" list under "result"
                // is non-empty. A failed or empty reply keeps the current cache.
                boolean isOk = res.getBoolean("status");
                if (isOk) {
                    ArrayList<ZucheScene> list = (ArrayList) res.getList("result", "sceneType",
                            new ZucheScene());
                    if (Utils.isNonEmptyList(list)) {
                        sSceneList = list;
                        SharedPreferences prefs = ClientApp.sContext.getSharedPreferences(
                                "LocalPrefs", Context.MODE_PRIVATE);
                        // commit() writes synchronously. The saved JSON is what getZucheSceneList
                        // reads after the cache is emptied, for example on the next launch.
                        prefs.edit().putString("SceneList", new Gson().toJson(sSceneList)).commit();
                    }
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });
        // Sent with an empty parameter map. The result arrives later through the callback, so the
        // caller cannot read the new list right after this returns.
        httpManager.post(MapUtils.map2Map(map), callback);
    }
}
