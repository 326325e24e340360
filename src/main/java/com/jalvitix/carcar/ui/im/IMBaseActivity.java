/*
 * Base screen for chat activities that lets subclasses get a photo from the gallery or the camera
 * and record voice. pickPhoto and takePhoto start external apps with their own request codes.
 * onActivityResult hands the returned or prepared Uri to a background task, which decodes the
 * image, saves it under a random UUID name and passes that name to didSelectPhoto for subclasses
 * to override. startRecorder and stopRecorder wrap a Recorder in a progress dialog that stays up
 * while recording.
 */
package com.jalvitix.carcar.ui.im;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.Recorder;
import com.jalvitix.carcar.util.FileUtil;
import com.jalvitix.carcar.util.MediaFileUtils;

import java.io.InputStream;
import java.util.UUID;

public class IMBaseActivity extends CommonActivity {

	/**
	 * Codes 11 and 12 mark the two photo sources, so a subclass should not reuse them for its own
	 * requests.
	 */
	public final static int IMAGE_REQUEST_CODE = 11;
	public final static int CAMERA_REQUEST_CODE = 12;

	/**
	 * Where the camera writes the full photo. It is set just before the camera launches and read
	 * back when the camera's result arrives.
	 */
	private Uri fileUri;
	
	private Recorder recorder;
	private ProgressDialog recording;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run while this screen is recreated; the photo's place is kept.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("file_uri");
		}
		recorder = new Recorder(this);
		recording = new ProgressDialog(this);
		recording.setMessage("正在录音...");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. A gallery result carries its Uri in data, while a camera
		// result uses the saved fileUri because the camera wrote to EXTRA_OUTPUT.
		if (resultCode == RESULT_OK) {
			if (requestCode == IMAGE_REQUEST_CODE) {
				Uri uri = data.getData();
				ProcessImageTask task = new ProcessImageTask();
				task.execute(uri);
			}
			else if (requestCode == CAMERA_REQUEST_CODE) {
				ProcessImageTask task = new ProcessImageTask();
				task.execute(fileUri);
				Log.v("message", "Did take photo!");
			}
		}
	}
	
	/**
	 * Hook that runs on the main thread with the saved image's UUID name. It does nothing here, so
	 * subclasses override it.
	 */
	public void didSelectPhoto(String imageName){}
	
	public void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	
	/**
	 * Any failure here, such as having no camera app to handle the intent, is only printed.
	 */
	public void takePhoto() {
		try {
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileUri = MediaFileUtils.getCacheUri(this);
		    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the dialog before recording starts. If starting throws, the dialog is closed and a
	 * toast reports the error.
	 */
	public void startRecorder() {
		recording.show();
		try {
			recorder.startRecorder();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "录音错误", Toast.LENGTH_SHORT).show();
			recording.dismiss();
		}
	}
	
	public String stopRecorder() {
		recording.dismiss();
		return recorder.stopRecorder();
	}
	
	private class ProcessImageTask extends AsyncTask<Uri, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在处理图片...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result!=null) {
				didSelectPhoto(result);
			}
		}
		
		@Override
		protected String doInBackground(Uri... params) {
			ContentResolver cr = getContentResolver();
			// Stays or goes back to null if reading or saving the image throws, and then
			// didSelectPhoto is skipped. The name is assigned before saving.
			String uuidString = null;
			try {
				InputStream in = cr.openInputStream(params[0]);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				uuidString = UUID.randomUUID().toString();
				FileUtil.saveImageWithName(uuidString, bitmap, IMBaseActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				uuidString = null;
			}
			return uuidString;
		}
	}
	
	@Override
	public void setTitle(String titleStr) {
		commonTitleView.setTitleText(titleStr);
	}
}
