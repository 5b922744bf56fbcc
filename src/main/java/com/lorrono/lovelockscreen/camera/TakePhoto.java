/*
 * Captures one still image with no on-screen preview. It picks a camera, opens it and points its
 * preview at an off-screen SurfaceTexture. The JPEG is saved from the asynchronous picture
 * callback, which also releases the camera. The call returns before the file exists, so a caller
 * cannot rely on the photo being written yet.
 */
package com.lorrono.lovelockscreen.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhoto {
    private static final String TAG = TakePhoto.class.getSimpleName();

    /**
     * Takes a JPEG with the front camera, else the first, into Pictures/name; errors are logged.
     */
    public static void takePhoto(final String name, Context context) {
        try {
            // Stays 0, the first camera, when no camera faces front.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            Camera camera = Camera.open(cameraId);
            // The legacy Camera API needs a running preview before takePicture, and a
            // SurfaceTexture gives that preview a target without any view.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        File folder = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), name);
                        folder.mkdirs();
                        FileOutputStream out = new FileOutputStream(new File(folder,
                                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg"));
                        out.write(data);
                        out.close();
                    } catch (Exception e) {
                        Log.e(TAG, "photo not saved", e);
                    } finally {
                        // In finally so the camera is released whether or not the file was saved.
                        camera.release();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "camera failed", e);
        }
    }
}
