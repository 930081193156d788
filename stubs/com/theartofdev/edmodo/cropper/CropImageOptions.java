/*
 * Stand-in for the image-cropper library (com.theartofdev.edmodo:android-image-cropper), which no
 * registry here serves: the crop settings that the app's callers set.
 */
package com.theartofdev.edmodo.cropper;

import java.io.Serializable;

public final class CropImageOptions implements Serializable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio = false;
}
