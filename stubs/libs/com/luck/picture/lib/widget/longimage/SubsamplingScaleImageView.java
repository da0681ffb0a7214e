// Stand-in for PictureSelector v2 (com.luck.picture.lib), written for this project,
// with only the members the app calls.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.view.View;

/** Only appears as a parameter type of ImageEngine.loadImage. */
public class SubsamplingScaleImageView extends View {
    public SubsamplingScaleImageView(Context context) {
        super(context);
    }
}
