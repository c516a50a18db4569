/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper, not
 * served here): CropImage.activity(uri) builds the options of the crop screen (CropImageActivity),
 * start(activity) opens it for a result under CROP_IMAGE_ACTIVITY_REQUEST_CODE, and
 * getActivityResult(data) reads the cropped image's Uri back from the result Intent.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /**
     * Request code under which start(activity) opens the crop screen; onActivityResult sees it
     * again with the crop result.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE_URI = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop result carried by the Intent that CropImageActivity returned, or null when there
     * is none (for example when the crop was cancelled and the Intent is null).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        String uri = data.getStringExtra(EXTRA_RESULT_URI);
        if (uri == null) {
            return null;
        }
        return new ActivityResult(Uri.parse(uri));
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.OFF;
        private int mAspectRatioX;
        private int mAspectRatioY;
        private boolean mFixAspectRatio;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        /**
         * Width to height ratio of the crop frame, e.g. (4, 5); it shapes the frame when
         * setFixAspectRatio(true) is set too. Both values must be positive.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            return this;
        }

        /**
         * true keeps the crop frame at the aspect ratio; false lets it be resized freely, starting
         * from the whole image.
         */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            mFixAspectRatio = fixAspectRatio;
            return this;
        }

        private Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, mSource != null ? mSource.toString() : null);
            intent.putExtra(EXTRA_ASPECT_RATIO_X, mAspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, mAspectRatioY);
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, mFixAspectRatio);
            intent.putExtra(EXTRA_GUIDELINES, mGuidelines.name());
            return intent;
        }

        /**
         * Opens the crop screen; the result comes back to activity.onActivityResult with
         * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /**
         * The Uri of the cropped image file.
         */
        public Uri getUri() {
            return mUri;
        }
    }
}
