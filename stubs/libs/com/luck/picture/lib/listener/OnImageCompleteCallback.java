// Stand-in for PictureSelector v2 (com.luck.picture.lib), written for this project,
// with only the members the app calls.
package com.luck.picture.lib.listener;

/** Passed to ImageEngine.loadImage; the app never calls or implements any member of it. */
public interface OnImageCompleteCallback {
}
