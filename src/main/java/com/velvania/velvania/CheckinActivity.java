package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

/**
 * Hosts CheckinFragment. When a place is picked the fragment sets RESULT_OK with the place under
 * WriteFeedFragment.CHECKEDINPLACE_INFO ("name;lat;lng" or "name;lat;lng;placeId") and finishes.
 */
public class CheckinActivity extends BaseNavigationActivity {

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, CheckinActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.act_title_checkin));
    }

    @Override
    protected Fragment createFragment() {
        return CheckinFragment.create();
    }
}
