/*
 * Subclasses set their layout, then call initTitleBar to bind the title view and register
 * themselves as its listener. After that they use the setters, which forward to CommonTitleView.
 * One ProgressDialog is created lazily and reused, so repeated showProgressDialog calls only
 * change its message.
 */
package com.jalvitix.carcar.common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.listener.TitleBarListener;

/**
 * Base of the screens: binds the layout's title bar (R.id.commonTitleView) and shows a progress
 * dialog. Back finishes the screen by default; the right item does nothing unless overridden.
 */
public class CommonActivity extends Activity implements TitleBarListener {

    protected CommonTitleView commonTitleView;
    private ProgressDialog progressDialog;

    /**
     * Call after setContentView.
     */
    public void initTitleBar() {
        // Throws if the layout has no view with this id. Every title setter below needs this to
        // have run, since commonTitleView stays null until then.
        commonTitleView = (CommonTitleView) findViewById(R.id.commonTitleView);
        commonTitleView.setTitleBarListener(this);
    }

    @Override
    public void backBtnClick() {
        finish();
    }

    @Override
    public void rightBtnClick() {
    }

    /**
     * Overloads Activity's setTitle(CharSequence), so a String argument goes to the custom title
     * bar rather than the window title.
     */
    public void setTitle(String title) {
        commonTitleView.setTitleText(title);
    }

    /**
     * null or "" hides the right item.
     */
    public void setRightItemString(String title) {
        commonTitleView.setRightItem(title);
    }

    public void setRightItemImage(int drawableRes) {
        commonTitleView.setRightItemImage(drawableRes);
    }

    public void setBackImageRes(int drawableRes) {
        commonTitleView.setBackImageRes(drawableRes);
    }

    public void setBackTextRes(int stringRes) {
        commonTitleView.setBackTextRes(stringRes);
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        // Skips show when the dialog is already visible, so a second call just updates the text of
        // the open dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when no dialog is showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
