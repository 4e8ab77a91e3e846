// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which no registry here serves:
// only the members this app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Told when the photo is tapped: x and y are the tap's place in the photo, from 0 to 1. */
public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
