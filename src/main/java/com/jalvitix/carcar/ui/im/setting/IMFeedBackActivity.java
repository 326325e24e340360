/*
 * Collects free-text feedback, caps it at MAX_COUNT weighted units and shows how many remain. When
 * the title bar's right button is pressed, it uploads the text with the current user name.
 * Whatever the server status, the screen then hides the keyboard, shows a toast and closes.
 */
package com.jalvitix.carcar.ui.im.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.UploadOpinionRequest;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class IMFeedBackActivity extends CommonActivity {
	
	private EditText mEditText;
	
	private TextView mTextView;

	/**
	 * The limit is in weighted units from calculateLength, not in characters: 150 units allow 300
	 * ASCII characters or 150 others.
	 */
	private int MAX_COUNT = 150;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_feedback);
		initTitleBar();
		
		mEditText = (EditText) findViewById(R.id.editText);
		mEditText.addTextChangedListener(mTextWatcher);
		mTextView = (TextView) findViewById(R.id.count);
		
		setLeftCount();
	}
	
	/**
	 * Declared after onCreate, but as a field initializer it is already set when onCreate
	 * registers it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;

		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();
			// Detached while editing so that setText below does not call this method again
			// recursively.
			mEditText.removeTextChangedListener(mTextWatcher);
			// Removes the character before the cursor until the text fits. With 301 ASCII
			// characters, 150.5 rounds to 151, so one is removed, leaving 300 at exactly 150.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mEditText.setText(s);
			mEditText.setSelection(editStart);
			mEditText.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};
	
	@Override
	public void rightBtnClick() {
		super.rightBtnClick();
		String feedBackString = mEditText.getEditableText().toString();
		// Only an empty string is rejected; whitespace-only text is still sent.
		if (feedBackString == null || feedBackString.equals("")) {
			KeyBoardUtil.hiddenKeyBoard(this, mEditText);
			ToastUtil.show(this, "请输入意见");
			return;
		}
		UploadOpinionRequest request = new UploadOpinionRequest();
		request.setUsername(MemoryCache.getInstance().getUserName());
		request.setText(mEditText.getEditableText().toString());
		WebServiceManager.getInstance()
		.requestAsyncHttpClient(request, QueryUserResponse.class,
				new WebServiceManager.HttpClientListener() {

					@Override
					public void onHttpResponse(Object response, int statusCode, KError err) {
						// Only status 200 counts as success.
						if (statusCode == 200) {
							KeyBoardUtil.hiddenKeyBoard(IMFeedBackActivity.this, mEditText);
							ToastUtil.show(IMFeedBackActivity.this, "反馈上传成功");
							IMFeedBackActivity.this.finish();
						} else {
							KeyBoardUtil.hiddenKeyBoard(IMFeedBackActivity.this, mEditText);
							ToastUtil.show(IMFeedBackActivity.this, "反馈上传失败");
							IMFeedBackActivity.this.finish();
						}
					}
				});
	}

	/**
	 * 计算内容长度：ASCII 字符记为半个，其他字符记为一个，结果四舍五入
	 */
	private long calculateLength(CharSequence c) {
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

	private void setLeftCount() {
		// Shows MAX_COUNT minus the weighted length, for example 150 − 10 = 140 after twenty ASCII
		// characters.
		mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	private long getInputCount() {
		return calculateLength(mEditText.getText().toString());
	}

}
