package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;
import com.velvania.velvania.utils.ReplyMsg;

import java.util.ArrayList;

/**
 * Hosts SendMailFragment, which writes a new mail or a reply. The send item of the menu is
 * handled by the fragment, which sets the result read by wasMailSent.
 */
public class SendMailActivity extends BaseNavigationActivity {
    public static final String SENDMAIL_RESULT = "com.velvania.velvania.sendmail_result";
    private static final String TITLE = "title";
    private static final String REPLYSTR = "replyStr";
    private static final String TRIPNO = "tripNo";
    private static final String RECEIVERNOS = "receiverNos";
    private static final String RECEIVERNAMES = "receiverNames";

    /**
     * The mail's fields travel as separate extras; createFragment builds the ReplyMsg again from
     * them.
     */
    public static Intent newIntent(Context packageContext, ReplyMsg replyMsg) {
        Intent intent = new Intent(packageContext, SendMailActivity.class);
        intent.putExtra(TITLE, replyMsg.title);
        intent.putExtra(REPLYSTR, replyMsg.replyStr);
        intent.putExtra(TRIPNO, replyMsg.tripNo);
        intent.putIntegerArrayListExtra(RECEIVERNOS, new ArrayList<>(replyMsg.receiverNos));
        intent.putStringArrayListExtra(RECEIVERNAMES, new ArrayList<>(replyMsg.receiverNames));
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        ReplyMsg replyMsg = new ReplyMsg();
        replyMsg.title = getIntent().getStringExtra(TITLE);
        replyMsg.replyStr = getIntent().getStringExtra(REPLYSTR);
        replyMsg.tripNo = getIntent().getIntExtra(TRIPNO, 0);
        if (getIntent().getIntegerArrayListExtra(RECEIVERNOS) != null) {
            replyMsg.receiverNos = getIntent().getIntegerArrayListExtra(RECEIVERNOS);
        }
        if (getIntent().getStringArrayListExtra(RECEIVERNAMES) != null) {
            replyMsg.receiverNames = getIntent().getStringArrayListExtra(RECEIVERNAMES);
        }
        return SendMailFragment.create(replyMsg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sendmail_menu, menu);
        return true;
    }

    /**
     * True when the mail was sent. A result without the extra counts as not sent.
     */
    public static Boolean wasMailSent(Intent result) {
        return result.getBooleanExtra(SENDMAIL_RESULT, false);
    }
}
