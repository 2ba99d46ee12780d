/*
 * Checks a server for a newer app version and offers it in a dialog. It then downloads the APK
 * with a live percentage dialog and hands the file to the system installer only when its package
 * name and signatures match the running app. Control runs bbgx, then checkUpdateAPP, then
 * downloadApp, then installAPP, with request and download results arriving through listener
 * callbacks. The progressDialog field is the state shared across those callbacks. compVersion is a
 * standalone dotted-version comparison.
 */
package cn.teldevio.chesudi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.Version;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFDownloadListener;
import cn.teldevio.project.request.RFRequestDownloadCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class UpdateApp {

    /**
     * Holds the download progress dialog between callbacks; null means none exists yet, and a
     * failed download resets it to null.
     */
    private AlertDialog progressDialog;

    /**
     * The flag both toggles the request's loading dialog and is passed on as checkUpdateAPP's
     * showToast, so a silent check also skips the no-update toast.
     */
    public void bbgx(final Activity activity, final boolean showLoadingDialogEnable) {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "android");
        RFRequestCallBack callback = new RFRequestCallBack(activity,
                "https://api.carrental.example/index.php?r=app/getAppVersions");
        callback.setLoadingDialogEnable(showLoadingDialogEnable);
        callback.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                // Only a true status leads to a version check; a false status and a failed request
                // both end silently.
                if (response.getBoolean("status")) {
                    Version version = response.getRFEntityObj("result", "versionInfo",
                            new Version());
                    Log.e("main", version.toString());
                    checkUpdateAPP(version, activity, showLoadingDialogEnable);
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(MapUtils.map2Map(params), callback);
    }

    /**
     * @param old     旧版本
     * @param newdVer 新版本
     * @return
     * @Description 比较版本大小
     */
    public boolean compVersion(String old, String newdVer) {

        boolean result = true;
        boolean flag = false, newflag = false;
        // String.split takes a regex in which a dot would match every character, so dots are
        // turned into spaces first.
        String[] oldVer = (old.replace(".", " ")).split(" ");//注意此处为正则匹配，不能用"."；

        String[] newVer = (newdVer.replace(".", " ")).split(" ");
        // Segments are compared pairwise only up to the shorter length. The first differing
        // segment sets flag when the new one is higher, or newflag when it is lower, and stops the
        // loop.
        if (newVer.length < oldVer.length) {
            for (int i = 0; i < newVer.length; i++) {
                if (Integer.parseInt(newVer[i]) > Integer.parseInt(oldVer[i])) {
                    flag = true;
                    break;
                } else if (Integer.parseInt(newVer[i]) < Integer.parseInt(oldVer[i])) {
                    newflag = true;
                    break;
                }

            }
        } else {

            for (int i = 0; i < oldVer.length; i++) {

                if (Integer.parseInt(newVer[i]) > Integer.parseInt(oldVer[i])) {
                    flag = true;
                    break;
                } else if (Integer.parseInt(newVer[i]) < Integer.parseInt(oldVer[i])) {
                    newflag = true;
                    break;
                }

            }

        }

        // 返回升级结果
        if (flag) {

            System.out.println("您有新版本更新");
        } else if (newVer.length == oldVer.length) {
            result = false;

        } else if (newVer.length < oldVer.length) {
            result = false;
        }
        else if (newVer.length < oldVer.length && newflag) {
            result = false;
        }
        // 新版本级数更多但前面部分较旧
        else if (newVer.length > oldVer.length && newflag) {
            result = false;
        }
        return result;
    }

    /**
     * 更新app版本
     *
     * @param version
     * @param activity
     * @param showToast 是否需要提示
     */
    private void checkUpdateAPP(final Version version, final Activity activity, final boolean showToast) {

        if (version != null) {
            try {
                if (version.hasNewVersion()) {
                    // 有新的版本
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.version_update));
                    builder.setMessage(version.getVersion() + "\n" + version.getDescription());
                    // A mandatory update gets no later button and cannot be cancelled, which
                    // leaves the download button as the only way out.
                    if (!version.isMust()) {
                        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty URL or the literal text "null" skips the download, though
                            // the builder's button still closes the dialog.
                            if (!StringUtils.isEmpty(version.getDownloadUrl()) && !"null".equals(version.getDownloadUrl())) {
                                downloadApp(activity, version.getDownloadUrl());
                            }
                        }
                    });
                    if (version.isMust()) {
                        builder.setCancelable(false);
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // 当前版本是最新
                    if (showToast) {
                        UHelper.showToast(activity, activity.getString(R.string.no_update));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 当前版本是最新
            if (showToast) {
                UHelper.showToast(activity, activity.getString(R.string.no_update));
            }
        }
    }

    private void downloadApp(final Activity activity, String downloadUrl) {
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestDownloadCallBack callback = new RFRequestDownloadCallBack(activity, downloadUrl);

        callback.setOnRFDownloadListener(new RFDownloadListener() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadFinish(String targetPath) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                installAPP(activity, targetPath);
            }

            @Override
            public void onDownloading(long total, long current, boolean isUploading) {

                // The percentage is computed in long arithmetic before the int cast, so 512 of
                // 2048 bytes gives 25%; a total of zero would throw ArithmeticException.
                UpdateProgress(activity, (int) ((100 * current / total))
                        + "%");

            }

            @Override
            public void onDownloadFailure(HttpException error, String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        // The file name is the URL's hashCode, which can be negative, so one URL always maps to
        // the same cached APK path.
        callback.setTargetPath(SessionManager.getInstance().getDiskCachePath() + downloadUrl.hashCode() + ".apk");

        manager.download(callback);

    }

    /**
     * 获取当前版本名
     *
     * @return
     * @throws Exception
     */
    private String getVersionName(Activity activity) throws Exception {
        // Reads the versionName of the installed package; flag 0 asks for no extra package
        // details.
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(
                activity.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    private void UpdateProgress(Activity activity, String progress) {
        // The dialog is created once, as non-cancelable, on the first progress update. Each later
        // call only rewrites its message as the string resource followed by the percentage.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setCancelable(false);
            builder.setMessage("0%");


            progressDialog = builder.create();
            progressDialog.show();
        }

        progressDialog.setMessage(activity.getString(R.string.xiazaijindu)
                + progress);
    }

    private boolean isSignedLikeInstalledApp(Activity activity, String archivePath) {
        try {
            PackageManager pm = activity.getPackageManager();
            // A file that cannot be parsed as an APK, or one that declares another package name,
            // is rejected before signatures are read.
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            // Arrays.equals needs the same signatures in the same order and count, and a missing
            // or empty signature list on the archive fails.
            return archiveSigs != null && archiveSigs.length > 0
                    && Arrays.equals(archiveSigs, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installAPP(Activity activity, String targetPath) {
        // A file that fails the check is left in place, and nothing is shown to the user.
        if (!isSignedLikeInstalledApp(activity, targetPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with the APK MIME type on a file Uri asks the system package installer to
        // open the download.
        intent.setDataAndType(Uri.fromFile(new File(targetPath)),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
