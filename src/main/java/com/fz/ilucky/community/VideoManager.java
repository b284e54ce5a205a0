package com.fz.ilucky.community;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fz.ilucky.utils.FZLog;

import java.io.File;

/**
 * Camera preview and video recording for VideoRecordActivity. The camera opens when the preview
 * surface exists and is released by gc().
 */
public class VideoManager implements SurfaceHolder.Callback {

	private static final String TAG = "VideoManager";
	private static VideoManager instance;

	private Camera camera;
	private MediaRecorder recorder;
	private SurfaceHolder holder;
	private boolean facingFront;
	private boolean recording;
	/** 1 = portrait, otherwise landscape. */
	private int orientation;

	public static VideoManager getInstance() {
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	public void setFirstCameraFacingFront(boolean front) {
		facingFront = front && isExistCameraFacingFront();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (camera != null) {
			camera.setDisplayOrientation(orientation == 1 ? 90 : 0);
		}
	}

	public void initRecordHolder(SurfaceView surfaceView) {
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			openCamera();
		}
	}

	public boolean isExistCameraFacingFront() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
	}

	public boolean isRecording() {
		return recording;
	}

	public void changeCameraFacing() {
		if (recording || !isExistCameraFacingFront()) {
			return;
		}
		facingFront = !facingFront;
		releaseCamera();
		openCamera();
	}

	public void startRecord(String path, SurfaceView surfaceView) {
		if (recording) {
			return;
		}
		try {
			File parent = new File(path).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (camera == null) {
				holder = surfaceView.getHolder();
				openCamera();
			}
			recorder = new MediaRecorder();
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncodingBitRate(1024 * 1024);
			recorder.setOutputFile(path);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			if (orientation == 1) {
				recorder.setOrientationHint(facingFront ? 270 : 90);
			}
			recorder.prepare();
			recorder.start();
			recording = true;
		} catch (Exception e) {
			FZLog.e(TAG, "startRecord: " + e);
			releaseRecorder();
		}
	}

	public void stopRecord() {
		if (!recording) {
			return;
		}
		try {
			recorder.stop();
		} catch (Exception e) {
			FZLog.e(TAG, "stopRecord: " + e);
		}
		releaseRecorder();
	}

	/** Stops any recording and frees the recorder and the camera. */
	public void gc() {
		stopRecord();
		releaseCamera();
		if (holder != null) {
			holder.removeCallback(this);
		}
	}

	private int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	private int cameraId() {
		int id = findCamera(facingFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		return id < 0 ? 0 : id;
	}

	private void openCamera() {
		if (camera != null || holder == null) {
			return;
		}
		try {
			camera = Camera.open(cameraId());
			camera.setDisplayOrientation(orientation == 1 ? 90 : 0);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			FZLog.e(TAG, "openCamera: " + e);
			releaseCamera();
		}
	}

	private void releaseRecorder() {
		recording = false;
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			try {
				camera.lock();
			} catch (Exception e) {
				FZLog.e(TAG, "lock: " + e);
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		gc();
	}
}
