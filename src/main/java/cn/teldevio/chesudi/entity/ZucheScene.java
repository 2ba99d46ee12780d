/*
 * Describes one rental scene (id, name, description, icon and an optional Ad), which can be built
 * by hand or filled from JSON. The scene manager creates these as fallback entries and as parse
 * results from the server list.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class ZucheScene implements RFEntityImp {

    public static final int COMMON = 100;
    private int sceneId;
    private String name;
    private String desc;
    private String icon;
    private Ad ad;


    public Ad getAd() {
        return ad;
    }

    public String getName() {
        return name;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public ZucheScene() {
    }

    /**
     * Used for the built-in fallback scenes, which pass null for ad.
     */
    public ZucheScene(int sceneId, String name, String desc, String icon, Ad ad) {
        this.sceneId = sceneId;
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.ad = ad;
    }

    @Override
    public ZucheScene newObject() {
        return new ZucheScene();
    }

    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        sceneId = jsonUtils.getInt("sceneId");
        name = jsonUtils.getString("name");
        desc = jsonUtils.getString("desc");
        icon = jsonUtils.getString("icon");
        // The nested "ad" object is handed to JSONUtils.getRFEntity with a fresh Ad as the target.
        // The other fields are assigned directly because the class has no setters.
        ad = JSONUtils.getRFEntity(jsonUtils.getJSONObject("ad"), new Ad());
    }

}
