/*
 * Builds the title bar by inflating title_bar into itself and looking up the back area, back icon,
 * left text, title, right button and right image. The constructor applies the XML attributes, then
 * wires the taps. The back area calls backBtnClick, and both right views share one listener that
 * calls rightBtnClick; each does nothing while no listener is set. The right button and the right
 * image are alternatives: setRightItem and setRightItemImage each hide the other view when showing
 * their own.
 */
package com.jalvitix.carcar.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.listener.TitleBarListener;

/**
 * The screens' title bar (layout title_bar). Attributes: titleText, needBack (default true) and
 * rightItemTitle (no text hides the right item). Taps go to the TitleBarListener.
 */
public class CommonTitleView extends FrameLayout {

    private View backLayout;
    private ImageView backIv;
    private TextView leftText;
    private TextView titleText;
    private Button rightBarItemButton;
    private ImageView rightBarImage;
    private TitleBarListener titleBarListener;

    public CommonTitleView(Context context) {
        // Passes null attrs, so the attribute reads below fall back to defaults: no title, back
        // area shown, right button hidden.
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        backLayout = findViewById(R.id.backLayout);
        backIv = (ImageView) findViewById(R.id.backIv);
        leftText = (TextView) findViewById(R.id.leftText);
        titleText = (TextView) findViewById(R.id.title_text);
        rightBarItemButton = (Button) findViewById(R.id.rightBarItemButton);
        rightBarImage = (ImageView) findViewById(R.id.rightBarImage);

        // The TypedArray is recycled right after the reads because the framework pools these
        // arrays.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.common_CommonTitleView);
        setTitleText(a.getString(R.styleable.common_CommonTitleView_titleText));
        // Defaults to true, so the back area shows unless the layout sets needBack to false.
        boolean needBack = a.getBoolean(R.styleable.common_CommonTitleView_needBack, true);
        setRightItem(a.getString(R.styleable.common_CommonTitleView_rightItemTitle));
        a.recycle();
        backLayout.setVisibility(needBack ? View.VISIBLE : View.GONE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.backBtnClick();
                }
            }
        });
        // One listener serves both right views, so a tap reaches rightBtnClick whichever of them
        // is showing.
        View.OnClickListener rightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.rightBtnClick();
                }
            }
        };
        rightBarItemButton.setOnClickListener(rightClick);
        rightBarImage.setOnClickListener(rightClick);
    }

    public void setTitleBarListener(TitleBarListener listener) {
        this.titleBarListener = listener;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * Shows the right item with this text; null or "" hides it.
     */
    public void setRightItem(String title) {
        // Only the button is hidden here; an image set earlier by setRightItemImage stays visible.
        if (title == null || title.length() == 0) {
            rightBarItemButton.setVisibility(View.GONE);
        } else {
            // Hides the image first so that text and image are never shown together.
            rightBarImage.setVisibility(View.GONE);
            rightBarItemButton.setText(title);
            rightBarItemButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an image as the right item, in place of any text item.
     */
    public void setRightItemImage(int drawableRes) {
        rightBarItemButton.setVisibility(View.GONE);
        rightBarImage.setImageResource(drawableRes);
        rightBarImage.setVisibility(View.VISIBLE);
    }

    public void setBackImageRes(int drawableRes) {
        backIv.setImageResource(drawableRes);
    }

    public void setBackTextRes(int stringRes) {
        leftText.setText(stringRes);
    }
}
