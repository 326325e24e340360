/*
 * Lets the user edit one profile field, chosen by the "item" intent extra, and saves it to the
 * server. onCreate fills in the current text, picks the length limit and attaches a watcher. The
 * watcher trims input past the limit and refreshes the remaining-count label. The title-bar right
 * button sends an update request that carries only the field matching the item. On success it
 * writes the returned data into the cached user's profile through DBManager and closes the screen.
 */
package com.jalvitix.carcar.ui.im;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.User;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.UserProfileUpdateRequest;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class IMProfileEditItemActivity extends CommonActivity {
    private EditText mEditText;
    private TextView mTextView;
    /**
     * The limit is in weighted units from calculateLength, not in chars; onCreate always replaces
     * this default with 200 or 20.
     */
    private int MAX_COUNT = 200;// 最大输入多少个字符
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improfile_edit_item);
        initTitleBar();

        // Required: the equals checks below throw if this extra is missing. The same string is
        // used as the title and selects which field is saved.
        type = getIntent().getStringExtra("item");

        commonTitleView.setTitleText(type);

        mEditText = (EditText) this.findViewById(R.id.editText);
        String content = getIntent().getStringExtra("content");
        // The text is set before the watcher is attached, so filling it in does not run
        // afterTextChanged while mTextView is still unset. The cursor is then moved to the end.
        if (content != null) {
            mEditText.setText(content);
            mEditText.setSelection(mEditText.length());
        }

        if (type.equals("个性签名")) {
            MAX_COUNT = 200;
        } else {
            MAX_COUNT = 20;
        }

        mEditText.addTextChangedListener(mTextWatcher);
        mTextView = (TextView) findViewById(R.id.count);
        // Shows the remaining count for any text already filled in; e.g. a nickname of three CJK
        // chars gives 20 − 3 = 17.
        setLeftCount();

    }


    @Override
    public void rightBtnClick() {
        KeyBoardUtil.hiddenKeyBoard(this, mEditText);
        // Empty input sends nothing and leaves the screen open without a message.
        if (mEditText.getEditableText().toString().length() > 0) {
            // Only the setter matching type is called, so the other fields of the request stay
            // unset. A type matching none of the five labels sends a request carrying only the
            // user name.
            UserProfileUpdateRequest rdata = new UserProfileUpdateRequest(MemoryCache.getInstance().getUserName());
            if (type.equals("昵称")) {
                rdata.setNick_name(mEditText.getEditableText().toString());
            }
            if (type.equals("学校")) {
                rdata.setSchool(mEditText.getEditableText().toString());
            }
            if (type.equals("职业")) {
                rdata.setJob(mEditText.getEditableText().toString());
            }
            if (type.equals("家乡")) {
                rdata.setHometown(mEditText.getEditableText().toString());
            }
            if (type.equals("个性签名")) {
                rdata.setSignature(mEditText.getEditableText().toString());
            }

            showProgressDialog("更新中...");
            WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
                @Override
                public void onHttpResponse(Object response, int statusCode, KError error) {
                    // Success needs both a 200 status and a parsed response. The progress dialog
                    // is dismissed on either path, after finish() on success.
                    if (statusCode == 200 && response != null) {
                        QueryUserResponse rsp = (QueryUserResponse) response;

                        User user = MemoryCache.getInstance().getUser();
                        Profile profile = user.getProfile();
                        DBManager.getInstance().updateProfileWithResponse(profile, rsp);

                        IMProfileEditItemActivity.this.finish();
                    } else {
                        Toast.makeText(IMProfileEditItemActivity.this,"更新失败！",Toast.LENGTH_SHORT).show();
                    }

                    dismissProgressDialog();
                }
            });

        }

    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Trims characters just before the cursor, one at a time, until the weighted length fits or
        // the cursor reaches the start; an over-long prefilled value after the cursor stays.
        // The watcher is removed first because delete() and setText() would trigger it again.
        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEditText.getSelectionStart();
            editEnd = mEditText.getSelectionEnd();
            mEditText.removeTextChangedListener(mTextWatcher);
            // Example: with a limit of 20, input at 21 units and the cursor at the end, each pass
            // deletes the char before the cursor. Deleting an ASCII char removes only half a unit,
            // so it may take two passes.
            while (calculateLength(s.toString()) > MAX_COUNT && editStart > 0) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Writes the trimmed text back and puts the cursor at the reduced editStart while the
            // watcher is still detached.
            mEditText.setText(s);
            mEditText.setSelection(editStart);
            mEditText.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }
    };

    /**
     * Counts chars with codes 1 to 126 as half a unit and every other char as one, then rounds
     * half up: "abc" is 1.5 and rounds to 2, and "ab中" is 2.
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
        // Remaining is MAX_COUNT minus the weighted length; e.g. 200 − 2 = 198 after typing "abc".
        mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    private long getInputCount() {
        return calculateLength(mEditText.getText().toString());
    }

}
