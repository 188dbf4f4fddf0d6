package com.zenmeno.tpms.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and reads a QR code from its frames. The text goes back under
 * GlobalParams.BUNDLE_DECODE_RESULT with RESULT_OK; Back leaves with RESULT_CANCELED.
 */
public class DecoderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "DecoderActivity";

	private Camera mCamera = null;
	private SurfaceHolder mHolder = null;
	private boolean mHasSurface = false;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decoder);
		mHolder = ((SurfaceView) findViewById(R.id.svPreview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview starts once the surface exists, here or in surfaceCreated.
		if (mHasSurface) {
			startCamera();
		}
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		stopCamera();
	}

	private void startCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Camera preview failed", e);
			stopCamera();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera not available", e);
			stopCamera();
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The first width * height bytes of a preview frame (NV21) are its luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra(GlobalParams.BUNDLE_DECODE_RESULT, result.getText());
			setResult(RESULT_OK, intent);
			stopCamera();
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		} finally {
			mReader.reset();
		}
	}
}
