/*
 * Opens the mail box screen: newIntent builds a launch intent with no extras, createFragment hands
 * a MailFragment to the base activity, and onCreate sets the mail title once the base setup has
 * run.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

/**
 * Hosts MailFragment, the mail box. Its new-mail item is handled by the fragment.
 */
public class MailActivity extends BaseNavigationActivity {

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, MailActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.act_title_mail));
    }

    @Override
    protected Fragment createFragment() {
        return MailFragment.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mail_menu, menu);
        // Returning true tells the platform to display the inflated mail menu; false would leave
        // it hidden.
        return true;
    }
}
