package com.velvania.velvania.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.velvania.velvania.BuildConfig;
import com.velvania.velvania.R;

/**
 * Photo helpers.
 */
public class PhotoUtility {

    /**
     * The stock trip cover drawable with the given name (tripcoverphoto0 … tripcoverphoto9). A
     * name without a drawable gives the loading cover.
     */
    public static Drawable getDefaultTripCoverPhoto(Resources resources, String photoName) {
        int id = resources.getIdentifier(photoName, "drawable", BuildConfig.APPLICATION_ID);
        if (id == 0) {
            id = R.drawable.tripcoverphoto_loading;
        }
        return ResourcesCompat.getDrawable(resources, id, null);
    }
}
