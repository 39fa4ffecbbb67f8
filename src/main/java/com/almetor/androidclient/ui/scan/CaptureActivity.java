package com.almetor.androidclient.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.almetor.androidclient.R;
import com.almetor.androidclient.ui.scan.camera.open.OpenCameraManager;
import com.almetor.androidclient.ui.scan.executor.AsyncTaskExecInterface;
import com.almetor.androidclient.ui.scan.executor.DefaultAsyncTaskExecInterface;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.privirix.master.T;

/** Scans a QR code with the camera and returns result code 3 with the text as extra "captureStr". */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {
	private static final int AUTO_FOCUS = 1, RESTART_PREVIEW = 2, DECODE_FAILED = 3, DECODE_SUCCEEDED = 4;
	private Camera camera;
	private final Handler handler = new Handler(this);
	private final AsyncTaskExecInterface exec = new DefaultAsyncTaskExecInterface();
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean decoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = new OpenCameraManager().build().open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			handler.sendEmptyMessage(AUTO_FOCUS);
			handler.sendEmptyMessage(RESTART_PREVIEW);
		} catch (Exception e) {
			T.s(this, "无法打开摄像头");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoding || camera == null) {
			return;
		}
		decoding = true;
		final Camera.Size size = cam.getParameters().getPreviewSize();
		exec.execute(new AsyncTask<byte[], Void, String>() {
			protected String doInBackground(byte[]... frame) {
				try {
					return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
							frame[0], size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
				} catch (ReaderException e) {
					return null;
				} finally {
					reader.reset();
				}
			}

			protected void onPostExecute(String text) {
				decoding = false;
				Message.obtain(handler, text == null ? DECODE_FAILED : DECODE_SUCCEEDED, text).sendToTarget();
			}
		}, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (camera == null) {
			return true;
		}
		switch (msg.what) {
		case AUTO_FOCUS:
			try {
				camera.autoFocus(null);
			} catch (RuntimeException e) {
			}
			handler.sendEmptyMessageDelayed(AUTO_FOCUS, 2000);
			break;
		case DECODE_FAILED:
		case RESTART_PREVIEW:
			camera.setOneShotPreviewCallback(this);
			break;
		case DECODE_SUCCEEDED:
			setResult(3, new Intent().putExtra("captureStr", (String) msg.obj));
			finish();
			break;
		}
		return true;
	}
}
