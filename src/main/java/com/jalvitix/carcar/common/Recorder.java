/*
 * Records microphone audio as AMR-NB into a file named by a random UUID, located by FileUtil.
 * startRecorder creates and starts mMediaRecorder, and stopRecorder stops, releases and clears it,
 * so they must be called in that order.
 */
package com.jalvitix.carcar.common;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.jalvitix.carcar.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class Recorder {
	static final int MAX_DURATION = 20;// 最多二十秒
	Context mContext;
	MediaRecorder mMediaRecorder;
	private String filename;

	public Recorder(Context context) {
		mContext = context;
	}


	public String startRecorder() throws Exception{
		filename = UUID.randomUUID().toString();
		File vFile = FileUtil.openAudioWithName(filename,mContext);

		mMediaRecorder = new MediaRecorder();
		// MediaRecorder needs the source, format, encoder and output file set in this order before
		// prepare.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOutputFile(vFile.getPath());
		mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				
			}
		});
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
			}
		});
		try {
			mMediaRecorder.prepare();
		} catch (IOException e) {

			Log.e("recorder", "prepare() failed");
			// The exception is logged and then rethrown, so the caller learns that recording never
			// started.
			throw e;
		}
		mMediaRecorder.start();
		return filename;
	}

	public String stopRecorder() {
		mMediaRecorder.stop();
		mMediaRecorder.release();
		mMediaRecorder = null;
		// Returns the same name that startRecorder produced, so the caller can find the file.
		return filename;
	}

}
