/*
 * An ImageView subclass that adds only the constructor used when it is inflated from XML.
 */
package com.jalvitix.carcar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
