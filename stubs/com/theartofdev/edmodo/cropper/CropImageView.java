/*
 * Stand-in for the image-cropper library (com.theartofdev.edmodo:android-image-cropper), which no
 * registry here serves: only the members this app calls, written from its callers.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum CropShape { RECTANGLE }

    public enum Guidelines { ON }
}
