package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;
import com.velvania.velvania.utils.ReplyMsg;

import java.util.ArrayList;

/**
 * Hosts AddRecipientFragment, which picks the mail's recipients from the friend list. Its confirm
 * item returns the picked friend numbers under SELECTEDRECIPIENTS, each followed by ';' (for
 * example "12;7;").
 */
public class AddRecipientActivity extends BaseNavigationActivity {
    public static final String SELECTEDRECIPIENTS = "com.velvania.velvania.selectedrecipients";
    private static final String RECEIVERNOS = "receiverNos";
    private static final String RECEIVERNAMES = "receiverNames";

    /**
     * Only the current recipients are passed on; they start out selected.
     */
    public static Intent newIntent(Context packageContext, ReplyMsg replyMsg) {
        Intent intent = new Intent(packageContext, AddRecipientActivity.class);
        intent.putIntegerArrayListExtra(RECEIVERNOS, new ArrayList<>(replyMsg.receiverNos));
        intent.putStringArrayListExtra(RECEIVERNAMES, new ArrayList<>(replyMsg.receiverNames));
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        ReplyMsg replyMsg = new ReplyMsg();
        if (getIntent().getIntegerArrayListExtra(RECEIVERNOS) != null) {
            replyMsg.receiverNos = getIntent().getIntegerArrayListExtra(RECEIVERNOS);
        }
        if (getIntent().getStringArrayListExtra(RECEIVERNAMES) != null) {
            replyMsg.receiverNames = getIntent().getStringArrayListExtra(RECEIVERNAMES);
        }
        return AddRecipientFragment.create(replyMsg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addrecipient_menu, menu);
        return true;
    }

    /**
     * The picked friend numbers, e.g. "12;7;"; null when the result carries none.
     */
    public static String getSelectedRecipients(Intent result) {
        return result.getStringExtra(SELECTEDRECIPIENTS);
    }
}
