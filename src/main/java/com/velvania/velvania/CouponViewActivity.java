/*
 * Hosts a CouponViewFragment for one coupon, passing the coupon number from newIntent's extra to
 * the fragment when it is created.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class CouponViewActivity extends SingleFragmentActivity {

    private Integer couponNo;

    public static Intent newIntent(Context mContext, Integer couponNo){
        Intent intent = new Intent(mContext, CouponViewActivity.class);
        intent.putExtra("couponNo", couponNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // A missing "couponNo" extra falls back to 0.
        couponNo = getIntent().getIntExtra("couponNo", 0);
        Fragment couponFragment = CouponViewFragment.create(couponNo);
        return couponFragment;
    }

}
