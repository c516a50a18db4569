package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

/**
 * Hosts MailDetailFragment, which shows one mail. The reply and delete items are handled by the
 * fragment.
 */
public class MailDetailActivity extends BaseNavigationActivity {
    private static final String MSGNO = "msgNo";

    public static Intent newIntent(Context packageContext, Integer msgNo) {
        Intent intent = new Intent(packageContext, MailDetailActivity.class);
        intent.putExtra(MSGNO, msgNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.act_title_mail));
    }

    @Override
    protected Fragment createFragment() {
        // The mail must exist locally: MailDetailFragment loads it by this number.
        int msgNo = getIntent().getIntExtra(MSGNO, 0);
        return MailDetailFragment.create(msgNo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.maildetail_menu, menu);
        return true;
    }
}
