package com.lorneza.cardscan.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import mobi.brisatia.mobile.logging.Log;

/**
 * Records a video from a camera with MediaRecorder. The caller opens the camera into the camera
 * field; prepareVideoRecorder readies mediaRecorder over it, and the caller starts it.
 */
public class CameraRecorder {

    private static final String TAG = "CameraRecorder";

    public Camera camera;
    public MediaRecorder mediaRecorder;
    private final boolean frontCamera;

    /** frontCamera: whether recordings come from the front camera (mirrored orientation). */
    public CameraRecorder(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The id of the first front camera, or -1 when there is none. */
    public int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /** Whether camera id can be opened now (it is opened and closed again to find out). */
    public boolean isCameraAvailable(int cameraId) {
        try {
            Camera test = Camera.open(cameraId);
            test.release();
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + cameraId + " not available", e);
            return false;
        }
    }

    /** 480p when the camera offers it, else the lowest quality. */
    public CamcorderProfile getRecordProfile() {
        int cameraId = frontCamera ? Math.max(0, findFrontCamera()) : 0;
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
        }
        return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
    }

    /**
     * Readies mediaRecorder to record camera (video and, with audio, the microphone) to path.
     * False when there is no camera or the recorder cannot be prepared.
     */
    public boolean prepareVideoRecorder(Context context, boolean audio, CamcorderProfile profile, String path) {
        if (camera == null) {
            return false;
        }
        mediaRecorder = new MediaRecorder();
        try {
            camera.unlock();
            mediaRecorder.setCamera(camera);
            if (audio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (audio) {
                mediaRecorder.setProfile(profile);
            } else {
                mediaRecorder.setOutputFormat(profile.fileFormat);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mediaRecorder.setVideoEncoder(profile.videoCodec);
            }
            // Portrait: the front camera's picture is turned the other way from the back one's.
            mediaRecorder.setOrientationHint(frontCamera ? 270 : 90);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "prepareVideoRecorder", e);
            releaseMediaRecorder();
            return false;
        }
    }

    /** Stops a running recording; a recording too short to keep is only logged. */
    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord", e);
        }
    }

    public void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                try {
                    camera.lock();
                } catch (RuntimeException e) {
                    Log.e(TAG, "camera lock", e);
                }
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopPreview", e);
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * The top-left corner, in camera area space (-1000..1000), of a focus square of areaSize
     * starting at point, moved in so the square stays inside.
     */
    public int clamp(int point, int areaSize) {
        return Math.max(-1000, Math.min(point, 1000 - areaSize));
    }
}
