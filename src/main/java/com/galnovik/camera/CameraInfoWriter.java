/*
 * Background thread that writes the given camera parameter text to camera.info in a logs folder
 * under the save directory, creating the folder if needed.
 */
package com.galnovik.camera;

import com.galnovik.camera.util.CameraUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* package */ class CameraInfoWriter extends Thread {
    final CameraApplication application;
    private final String info;

    CameraInfoWriter(CameraApplication application, String info) {
        super();
        this.application = application;
        this.info = info;
    }

    @Override
    public void run() {
        File path = new File(CameraUtils.getSaveDirectory(), "logs");
        if (!path.exists()) {
            path.mkdirs();
        }

        File infoFile = new File(path, "camera.info");
        // An existing file is never overwritten, so the first text written stays there.
        if (!infoFile.exists()) {
            BufferedOutputStream stream = null;
            try {
                stream = new BufferedOutputStream(new FileOutputStream(infoFile));
                // The bytes come from the platform default charset.
                stream.write(info.getBytes(), 0, info.getBytes().length);
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
