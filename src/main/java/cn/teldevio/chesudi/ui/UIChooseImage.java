/*
 * Produces a compressed JPEG at a cache path, either from the camera (request 1) or from a gallery
 * pick (request 2). In a background task, a picked image is first copied to path, and the file at
 * path is then compressed in both cases. Back on the main thread, next is called only if a regular
 * file exists at path.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.project.utils.FileUtils;
import cn.teldevio.project.utils.ImageUtils;
import cn.teldevio.project.utils.IntentUtils;
import cn.teldevio.project.utils.URIUtils;

import java.io.File;

public class UIChooseImage extends UIParent {

    /**
     * Target file in the disk cache upload folder. It is renamed with a new timestamp in onCreate
     * and on each capture.
     */
    private String path;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chooseimage);
        path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
    }

    public void tackPhoto(View v) {
        path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
        Intent intent = IntentUtils.buildTakePhotoIntent(path);
        startActivityForResult(intent, 1);
    }

    public void pickPhoto(View v) {
        Intent intent = IntentUtils.buildPickPhotoIntent();
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled request also runs the task. Only the existence
        // check afterwards decides whether next is called.
        if (requestCode == 2 || requestCode == 1) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (requestCode == 2) {
                        if (data != null) {
                            Uri uri = data.getData();
                            String uriPath;
                            if (uri.toString().contains("file://")) {
                                uriPath = uri.toString().substring(7);
                            } else {
                                uriPath = URIUtils.getPickPhotoPath(UIChooseImage.this, uri);
                            }
                            // The picked image is copied to path, so compression works on the
                            // copy.
                            FileUtils.copyFile(uriPath, path);
                        }
                    }
                    ImageUtils.compressBitmap(path);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (isExists(path)) {
                        next(path);
                    }
                }
            }.execute();
        }
    }

    private void next(String path) {
    }

    /**
     * Returns true only for a non-empty path that names an existing regular file. A directory
     * gives false.
     */
    private boolean isExists(String path) {
        boolean exist = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                exist = true;
            }
        }
        return exist;
    }

    public void cancel(View v) {
        finish();
    }
}
