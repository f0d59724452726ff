/*
 * On start, installs a crash handler on the main thread and, once per app version code, probes the
 * camera for the parameter key that holds its ISO values. The probe opens the camera, reads its
 * flattened parameters and releases it. It then stores the supported values and the key used to
 * set ISO in the config preferences. When no known key is found, the whole parameter string goes
 * to a file on a background thread instead.
 */
package com.galnovik.camera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.text.TextUtils;

import com.galnovik.camera.util.ConfigPrefs;
import com.galnovik.camera.util.CrashHandler;

public class CameraApplication extends Application {
    /* 缓存ISO的id */
    private void cacheIsoSettings(ConfigPrefs configPrefs) {
        // obtain supported ISO string
        String isoSettingField = null;
        String isoValuesField = null;
        String flattened = null;
        // The camera is released as soon as its parameters are flattened, since only the string
        // and the already fetched Parameters are used afterwards.
        Camera cameraDevice = Camera.open();
        Camera.Parameters param = cameraDevice.getParameters();
        flattened = param.flatten();
        cameraDevice.release();
        // Keys are checked in a fixed order and the first match wins; both of the first two value
        // keys are set through "iso".
        if (flattened.contains("iso-values")) {
            isoValuesField = "iso-values";
            isoSettingField = "iso";

        } else if (flattened.contains("iso-mode-values")) {
            isoValuesField = "iso-mode-values";
            isoSettingField = "iso";

        } else if (flattened.contains("iso-speed-values")) {
            isoValuesField = "iso-speed-values";
            isoSettingField = "iso-speed";

        } else if (flattened.contains("nv-picture-iso-values")) {
            isoValuesField = "nv-picture-iso-values";
            isoSettingField = "nv-picture-iso";

        } else {
            // With no match both field names stay null, so the block below stores nothing and only
            // the raw parameters are written out.
            saveCameraInfo(flattened);
        }

        if (!TextUtils.isEmpty(isoValuesField)) {
            String isoValues = param.get(isoValuesField);
            // Both preference entries are stored together or not at all.
            if (!TextUtils.isEmpty(isoValues) && !TextUtils.isEmpty(isoSettingField)) {
                configPrefs.putString("supportedISO", isoValues);
                configPrefs.putString("isoSettingField", isoSettingField);
            }
        }
    }

    /* 缓存CameraInfo */
    private void saveCameraInfo(String value) {
        CameraInfoWriter cameraInfoWriter = new CameraInfoWriter(this, value);
        cameraInfoWriter.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.getInstance(getApplicationContext()));
        ConfigPrefs configPrefs = ConfigPrefs.getInstance(getApplicationContext());
        int lastVersionCode = configPrefs.getInt("VersionCode");
        // If the package lookup or the camera probe fails (camera busy or missing), the version code
        // is not saved and probing runs again next launch.
        try {
            int currentVersionCode = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;
            // 版本号不同,需要重新检测摄像头支持的功能
            if (lastVersionCode != currentVersionCode) {
                // obtain camera supported iso setting field
                cacheIsoSettings(configPrefs);
                // 缓存本次版本号
                configPrefs.putInt("VersionCode", currentVersionCode);
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
