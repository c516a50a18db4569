/*
 * Hosts a PickCouponFragment built from the launching intent's mode, user, seller and
 * picked-coupon numbers. On the back key it sets an activity result for modes 1 and 2. onKeyDown
 * reads mode and pickCouponFragment, which createFragment assigns.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class PickCouponActivity extends SingleFragmentActivity{
    private PickCouponFragment pickCouponFragment;
    private Integer mode;
    public static Intent newIntent(Context packageContext, Integer mode, Integer viewUserNo, Integer viewSellerNo, Integer pickedCouponNo) {
        Intent intent = new Intent(packageContext, PickCouponActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("viewUserNo", viewUserNo);
        intent.putExtra("viewSellerNo", viewSellerNo);
        intent.putExtra("pickedCouponNo", pickedCouponNo);
        return intent;
    }
    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
    }
    @Override
    protected Fragment createFragment() {
        // Missing extras are read as 0. mode is kept in a field for onKeyDown.
        mode = getIntent().getIntExtra("mode", 0);
        Integer viewUserNo = getIntent().getIntExtra("viewUserNo", 0);
        Integer viewSellerNo = getIntent().getIntExtra("viewSellerNo", 0);
        Integer pickedCouponNo = getIntent().getIntExtra("pickedCouponNo", 0);
        pickCouponFragment = PickCouponFragment.create(mode, viewUserNo, viewSellerNo, pickedCouponNo);
        return pickCouponFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // On back, set a result; in mode 2 it carries the picked coupon
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Mode 1 returns RESULT_OK with no data, and any other mode sets no result here.
            if (mode == 2) {
                Intent intent = new Intent();
                intent.putExtra("pickedCouponNo", pickCouponFragment.getPickedCouponNo());
                setResult(RESULT_OK, intent);
            } else if (mode == 1) {
                setResult(RESULT_OK, new Intent());
            }
        }
        // The result is set before the key goes on to the default handling, which ends the
        // activity on back.
        return super.onKeyDown(keyCode, event);

    }
}
