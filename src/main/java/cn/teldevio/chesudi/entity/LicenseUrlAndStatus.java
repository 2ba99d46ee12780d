/*
 * Holds what comes back after licence papers are submitted for checking: image URLs for the
 * driving licence front and back and the insurance, review statuses, an overall car status, a note
 * and a nested CarNote, all filled by praseFromJson. The deprecated predicates sort the car
 * locally into not uploaded, under review, passed or failed, where failed means none of the other
 * three, so changing one test shifts the others.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 提交证件待检查后的返回和判断结果！
 * 需要返回保险和驾驶证图片的Url地址
 */
public class LicenseUrlAndStatus implements RFEntityImp {
    public String drivingLicense;
    public String drivingLicenseBack;
    public String insurance;
    public int drivingLicenseStatus;
    public int insuranceStatus;
    public int carFinalStatus;
    public int workStatus;
    public String note;
    public CarNote carNote;

    /**
     * 车辆未上传的判断
     * <p/>
     * 判断驾驶证或者保险为空或者驾驶证图片地址不合规则，本地判断即可
     */
    @Deprecated
    public boolean isCarWeishangchuan() {
        return (drivingLicenseStatus == -1 || !Utils.isValidUrl(drivingLicense) || !Utils.isValidUrl(drivingLicenseBack)) || (insuranceStatus == -1);
    }

    /**
     * 车辆审核中的判断
     * <p/>
     * 需要车辆不在未上传中，不在审核成功中，
     * 并且驾驶证和车险的审核状态为0或2。
     */
    @Deprecated
    public boolean isCarShenhezhong() {
        return !isCarShenhePassed() && !isCarWeishangchuan()
                && (drivingLicenseStatus == 0 || drivingLicenseStatus == 2)
                && (insuranceStatus == 0 || insuranceStatus == 2);
    }

    /**
     * 审核失败判断。
     * <p/>
     * 排除其他这几种就是失败的。
     */
    @Deprecated
    public boolean isCarShenheFailed() {
        return !isCarShenhePassed() && !isCarShenhezhong() && !isCarWeishangchuan();
    }

    /**
     * 车辆审核成功条件。
     * <p/>
     * carFinalStatus为3且insuranceStatus为2
     */
    @Deprecated
    public boolean isCarShenhePassed() {
        // Only carFinalStatus and insuranceStatus are read, so carFinalStatus 3 with
        // insuranceStatus 2 passes even when drivingLicenseStatus is -1.
        return carFinalStatus == 3 && insuranceStatus == 2;
    }

    @Deprecated
    public int getCarWeishangchuanCount() {
        // Counts missing items only in the not-uploaded case: licence status -1 adds 2, status 0
        // adds 1 per invalid side URL, insurance status -1 adds 1 and insurance status 0 adds 1 if
        // its URL is invalid. Example: licence -1 and insurance 0 with a bad URL gives 3.
        int result = 0;
        if (isCarWeishangchuan()) {
            if (drivingLicenseStatus == -1) {
                result += 2;
            } else if (drivingLicenseStatus == 0) {
                if (!Utils.isValidUrl(drivingLicense)) {
                    result++;
                }
                if (!Utils.isValidUrl(drivingLicenseBack)) {
                    result++;
                }
            }

            if (insuranceStatus == -1) {
                result++;
            } else if (insuranceStatus == 0) {
                if (!Utils.isValidUrl(insurance)) {
                    result++;
                }
            }
        }
        return result;
    }


    @Override
    public LicenseUrlAndStatus newObject() {
        return new LicenseUrlAndStatus();
    }

    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        drivingLicense = jsonUtils.getString("drivingLicense");
        drivingLicenseBack = jsonUtils.getString("drivingLicenseBack");
        drivingLicenseStatus = jsonUtils.getInt("drivingLicenseStatus");
        insurance = jsonUtils.getString("insurance");
        insuranceStatus = jsonUtils.getInt("insuranceStatus");
        workStatus = jsonUtils.getInt("workStatus");
        carFinalStatus = jsonUtils.getInt("carFinalStatus");
        note = jsonUtils.getString("note");
        carNote = JSONUtils.getRFEntity(jsonUtils.getJSONObject("carNote"),new CarNote());
    }
}
