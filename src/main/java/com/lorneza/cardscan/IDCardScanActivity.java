/*
 * Shows a full-screen camera preview with one shoot button, captures one JPEG and returns it as
 * the activity result. onCreate fixes the screen orientation from the "isvertical" extra and
 * builds the views. onResume opens the camera and onPause releases it, so the camera is held only
 * while the activity is in front. startPreview is called from onResume and from the surface
 * callbacks, because either the camera or the surface may become ready first. takePicture decodes
 * the shot, rotates it in portrait, compresses it and finishes with the result.
 */
package com.lorneza.cardscan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorneza.app.util.GalleryUtils;

import java.io.IOException;

import mobi.brisatia.mobile.logging.Log;

/**
 * Photographs one side of an ID card with the back camera. Extras in: "side" (0 front, 1 back),
 * "isvertical" (portrait when true, else landscape) and an optional "callback". The result holds
 * the JPEG as "idcardImg" (at most 500 KiB) and the "callback" given.
 */
public class IDCardScanActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "IDCardScanActivity";
    /** Kept well under the binder limit on result extras. */
    private static final int MAX_IMAGE_BYTES = 500 * 1024;

    /**
     * Open only between onResume and onPause and null otherwise; each method that uses this field
     * checks it for null first.
     */
    private Camera camera;
    private SurfaceView surfaceView;
    private Button shootButton;
    /**
     * Set from the "isvertical" extra; it selects portrait orientation, the 90-degree preview
     * rotation and the 90-degree turn of the captured image.
     */
    private boolean vertical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vertical = getIntent().getBooleanExtra("isvertical", false);
        setRequestedOrientation(vertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shootButton = new Button(this);
        // Side 0 labels the button for the portrait side of the card, and any other value labels
        // it for the emblem side.
        shootButton.setText(getIntent().getIntExtra("side", 0) == 0 ? "拍摄人像面" : "拍摄国徽面");
        shootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        root.addView(shootButton, buttonParams);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no argument this opens the first back-facing camera and returns null when there
            // is none; it throws when the camera cannot be opened.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera", e);
        }
        // When there is no camera, or it failed to open, the activity ends as cancelled.
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        // The preview can start only once both the camera and a valid surface exist; whichever of
        // onResume and surfaceCreated comes second starts it.
        if (camera == null || surfaceView.getHolder().getSurface() == null
                || !surfaceView.getHolder().getSurface().isValid()) {
            return;
        }
        try {
            // Turns the preview 90 degrees in portrait to match the orientation requested in
            // onCreate.
            camera.setDisplayOrientation(vertical ? 90 : 0);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Disabled so a second tap cannot start another capture while this one runs; it is enabled
        // again only when decoding fails.
        shootButton.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // An undecodable shot goes back to the preview so the user can try again; the
                // preview stops after a capture, so it has to be restarted here.
                if (bitmap == null) {
                    shootButton.setEnabled(true);
                    cam.startPreview();
                    return;
                }
                if (vertical) {
                    // Turns the image the same 90 degrees as the preview, so it matches what was
                    // shown.
                    bitmap = GalleryUtils.rotateBitmapByDegree(bitmap, 90);
                }
                Intent result = new Intent();
                // The JPEG bytes are capped at MAX_IMAGE_BYTES. The bitmap is recycled only after
                // this, because the bytes are produced from it.
                result.putExtra("idcardImg", GalleryUtils.compressToByteArray(bitmap, MAX_IMAGE_BYTES));
                result.putExtra("callback", getIntent().getStringExtra("callback"));
                bitmap.recycle();
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stops the preview before restarting it so that it picks up the changed surface.
        if (camera != null) {
            camera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops with the surface; the camera stays open until onPause releases
        // it.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
