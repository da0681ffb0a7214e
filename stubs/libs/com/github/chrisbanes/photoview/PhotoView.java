// Stand-in for PhotoView (com.github.chrisbanes.photoview), written for this project,
// with only the members the app calls. It is a plain ImageView: no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
