/*
 * Takes a customer's car request either as typed text or as a voice recording made while a button
 * is held, and submits it asynchronously through WebServiceManager. Both paths first read the
 * bound phone from MemoryCache and, when it is empty, offer to open RegistSuccessActivity instead
 * of submitting. A TextWatcher caps the text, counting ASCII characters as half units. The voice
 * path spans three callbacks: onTouch vets the press on ACTION_DOWN, onLongClick starts the
 * MediaRecorder and sets isLongClick, and onTouch on ACTION_UP stops it and asks before uploading.
 */
package com.jalvitix.carcar.ui.car;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitix.carcar.CarApplication;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.util.CommonUtil;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CustomCarRequest;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CustomerUseCarActivity extends CommonActivity implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	private EditText words;

	private TextView textRestrict;

	private Button submitText;

	private Button submitAudio;


	// 录音
	MediaRecorder mediaRecorder;
	/**
	 * Every recording reuses this name, so a new one overwrites the previous file in the app's
	 * external music directory.
	 */
	public static final String AMR_FILE_NAME = "my_new.amr";
	/**
	 * Set by record() and read again on ACTION_UP to open the stream that gets uploaded.
	 */
	File myRecAudioFile;

	// 是否正在长按录音
	boolean isLongClick = false;

	// 最多输入字数
	int MAX_COUNT = 300;

	/**
	 * Keeps calculateLength at or below MAX_COUNT, then refreshes the remaining count. Each pass
	 * removes the one character before the cursor, so overflow is cut at the cursor position and
	 * the cursor moves back with it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			editStart = words.getSelectionStart();
			editEnd = words.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			words.removeTextChangedListener(mTextWatcher);
			// Example: with 299 units used, typing one Chinese character makes 300 and nothing is
			// deleted; another one makes 301, so it is removed and the cursor moves back one.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Writing the trimmed text back resets the cursor, so setSelection restores it to the
			// adjusted position.
			words.setText(s);
			words.setSelection(editStart);

			// 恢复监听器
			words.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_use_car);
		initTitleBar();
		words = (EditText) findViewById(R.id.editText1);
		words.addTextChangedListener(mTextWatcher);
		submitText = (Button) findViewById(R.id.submit_text);
		submitAudio = (Button) findViewById(R.id.submit_audio);
		textRestrict = (TextView) findViewById(R.id.text_restrict);

	
		submitText.setOnClickListener(this);
		submitAudio.setOnClickListener(this);

		submitAudio.setOnLongClickListener(this);
		submitAudio.setOnTouchListener(this);

		// Fills in the remaining count before any typing, so an empty box shows 300.
		setLeftCount();
	}

	/**
	 * 计算分享内容的字数，一个汉字=两个英文字母，结果四舍五入。
	 */
	private long calculateLength(CharSequence c) {
		// Codes 1 to 126 add 0.5 and all other characters add 1; for example "ab" gives 1, "abc"
		// gives 1.5, which rounds to 2, and "ab" plus one Chinese character gives 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 刷新剩余输入字数
	 */
	private void setLeftCount() {
		textRestrict.setText(String.valueOf(MAX_COUNT - getInputCount()));

	}

	/**
	 * 获取用户输入的分享内容字数
	 */
	private long getInputCount() {
		return calculateLength(words.getText().toString());
	}

	@Override
	public void onClick(View v) {

		// Read on every click rather than once in onCreate; the cached user and its profile must
		// be non-null here.
		String phone = MemoryCache.getInstance().getUser().getProfile()
				.getPhone();
		if (v == submitText) {

			if (phone == null || phone.equals("")) {
				
				CommonUtil.showAlertDialog("提示", "为了更好的为您服务，需要您先绑定手机号才能进行支付",
						"确定", "取消", this,
						new CommonUtil.AlertButtonClickListener() {

							@Override
							public void positiveClicked() {
								// Hands the cached account name, the password and the
								// BEFORE_PAY_ORDER type value to RegistSuccessActivity.
								Intent intent = new Intent();
								intent.setClass(CustomerUseCarActivity.this,
										RegistSuccessActivity.class);
								intent.putExtra("account", MemoryCache
										.getInstance().getUserName());
								intent.putExtra("password", MemoryCache
										.getInstance().getUser()
										.getUser_password());
								intent.putExtra("type",
										VerifyPhoneType.BEFORE_PAY_ORDER
												.getIntVaule());
								CustomerUseCarActivity.this
										.startActivity(intent);
							}

							@Override
							public void negativeClicked() {

							}
						});
			} 
			else
			{
				KeyBoardUtil.hiddenKeyBoard(CarApplication.getApplication(), submitText);
				String leftMessage = words.getEditableText().toString();
				// Only non-empty text is sent; text made only of spaces still passes this check.
				if (leftMessage != null && !leftMessage.equals("")) {
					
					CustomCarRequest request = new CustomCarRequest();
					request.setUser_id(MemoryCache.getInstance().getUserName());
					request.setDesc(leftMessage);
					
					showProgressDialog("正在提交");
					// In the listener the progress dialog is dismissed first in every case, and
					// only status 200 counts as success; acknowledging the success alert closes
					// this activity.
					WebServiceManager.getInstance().requestAsyncHttpClient(
							request, BaseResponse.class,
							new WebServiceManager.HttpClientListener() {

								@Override
								public void onHttpResponse(Object response,
										int statusCode, KError error) {

									dismissProgressDialog();
									if (statusCode == 200) {
										CommonUtil.showNeturalAlert("提示",
												"提交成功，稍后会有客服与您联系", CustomerUseCarActivity.this,new CommonUtil.NertualButtonClickListener() {
													
													@Override
													public void buttonClicked() {
														CustomerUseCarActivity.this.finish();
													}
												});
									} else {
										// Falls back to a generic failure toast when the server
										// gave no error or no message.
										if (error != null && error.message != null) {
											Toast.makeText(
													CustomerUseCarActivity.this,
													error.message,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													CustomerUseCarActivity.this,
													"提交失败",
													Toast.LENGTH_SHORT).show();
										}
									}

								}
							});

				} else {
					Toast.makeText(this, "请输入留言", Toast.LENGTH_SHORT).show();
				}
			}
			
		}

		if (v == submitAudio) {

		}

	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true in both branches consumes the long press, so the button's ordinary click
		// does not follow it.
		if (v == submitAudio) {
			if (sdCardExist()) {
				showProgressDialog("录音中...");
				System.out.println("长按。。。。。。。。。。。");
				// This flag lets onTouch handle the later ACTION_UP or ACTION_CANCEL; without it,
				// lifting the finger does nothing.
				isLongClick = true;
				record();
				return true;
			} else {
				ToastUtil.show(this, "请先安装SD卡");
				return true;
			}
		}
		return false;
	}

	// 录音
	private void record() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 设置输出格式
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		myRecAudioFile = new File(
				getExternalFilesDir(Environment.DIRECTORY_MUSIC),
				AMR_FILE_NAME);
		mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());

		// Failures are only logged; the progress dialog stays until the finger lifts, and the
		// lift then reports 录音失败.
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		FileInputStream fis;
		if (v == submitAudio) {

			// A missing phone consumes ACTION_DOWN by returning true, so the button never sees the
			// press and no long click or recording starts. With a phone, returning false lets the
			// button detect the long press.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				String phone = MemoryCache.getInstance().getUser().getProfile()
						.getPhone();
				if (phone == null || phone.equals("")) {
					
					CommonUtil.showAlertDialog("提示", "为了更好的为您服务，需要您先绑定手机号才能进行支付",
							"确定", "取消", this,
							new CommonUtil.AlertButtonClickListener() {

								@Override
								public void positiveClicked() {
									Intent intent = new Intent();
									intent.setClass(
											CustomerUseCarActivity.this,
											RegistSuccessActivity.class);
									intent.putExtra("account", MemoryCache
											.getInstance().getUserName());
									intent.putExtra("password", MemoryCache
											.getInstance().getUser()
											.getUser_password());
									intent.putExtra("type",
											VerifyPhoneType.BEFORE_PAY_ORDER
													.getIntVaule());
									CustomerUseCarActivity.this
											.startActivity(intent);
								}

								@Override
								public void negativeClicked() {

								}
							});
					return true;

				} else {
					return false;
				}
			}
			// Reached only for later events such as ACTION_MOVE, ACTION_UP or ACTION_CANCEL, since
			// every ACTION_DOWN has already returned above.
			if (isLongClick) {

				switch (event.getAction()) {
				// A cancelled gesture releases the recorder without stopping it or uploading
				// anything.
				case MotionEvent.ACTION_CANCEL:
					dismissProgressDialog();
					isLongClick = false;
					mediaRecorder.release();
					break;
				case MotionEvent.ACTION_UP:
					dismissProgressDialog();
					System.out
							.println("抬起。。。。。。。。。。。。。。。。");
					isLongClick = false;
					try {
						mediaRecorder.stop();
					} catch (RuntimeException e) {
						// prepare or start failed, so nothing was recorded
						mediaRecorder.release();
						CommonUtil.showNeturalAlert("提示", "录音失败", this);
						return false;
					}
					mediaRecorder.release();
					try {
						// The stream stays open while the dialog is shown: confirming hands it to
						// the upload, and cancelling closes it.
						fis = new FileInputStream(myRecAudioFile);
					} catch (FileNotFoundException e) {
						CommonUtil.showNeturalAlert("提示", "录音失败", this);
						return false;
					}
					CommonUtil.showAlertDialog("提示：", "录音成功，确定上传吗？", "确定", "取消",
							this, new CommonUtil.AlertButtonClickListener() {

								@Override
								public void positiveClicked() {

									CustomCarRequest request = new CustomCarRequest();
									request.setUser_id(MemoryCache
											.getInstance().getUserName());
									showProgressDialog("正在提交");
									// Sends the recording as a part named voice together with the
									// user id; the response is handled the same way as the text
									// submission.
									WebServiceManager
											.getInstance()
											.uploadFileHttpClient(
													request,
													"voice",
													fis,
													CustomCarRequest.class,
													new WebServiceManager.HttpClientListener() {

														@Override
														public void onHttpResponse(
																Object response,
																int statusCode,
																KError error) {

															dismissProgressDialog();
															if (statusCode == 200) {
																CommonUtil
																		.showNeturalAlert(
																				"提示",
																				"提交成功，稍后会有客服与您联系",
																				CustomerUseCarActivity.this,new CommonUtil.NertualButtonClickListener() {

																			@Override
																			public void buttonClicked() {
																				CustomerUseCarActivity.this.finish();
																			}
																		});
															} else {
																if (error != null
																		&& error.message != null) {
																	Toast.makeText(
																			CustomerUseCarActivity.this,
																			error.message,
																			Toast.LENGTH_SHORT)
																			.show();
																} else {
																	Toast.makeText(
																			CustomerUseCarActivity.this,
																			"提交失败",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}

														}
													});

										}

										@Override
										public void negativeClicked() {
											try {
												fis.close();
											} catch (IOException e) {
											}
										}
									});

				default:
					break;
				}
			}
		}
		// Returning false for every event that was not vetoed leaves the button's own touch
		// handling in place, and that handling is what detects the long press.
		return false;
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; record() writes into the app's
	 * external files directory.
	 */
	public boolean sdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
