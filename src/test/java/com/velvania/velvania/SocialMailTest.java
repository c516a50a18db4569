/*
 * Runs a full mail cycle between two accounts through MailActivity, SendMailActivity,
 * AddRecipientActivity and MailDetailActivity, switching the signed-in account with switchTo
 * between the writer's and the reader's turns. Each action that reaches the backend is followed by
 * queueSent. Then serverMsgs or serverMail reads the stored message to check its read and removed
 * flags. A second test checks that sending with no recipient keeps the screen open and queues
 * nothing.
 */
package com.velvania.velvania;

import static com.velvania.velvania.SocialJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Msg;
import com.velvania.velvania.utils.ModelLab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Mail box, reading (marked read on the server), writing to picked friends, replying, deleting. */
@RunWith(RobolectricTestRunner.class)
public class SocialMailTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    private static Msg serverMail(Account account, String title) {
        // Takes the first backend message with the given title; get() throws when there is none,
        // which fails the test.
        return serverMsgs(account).stream().map(m -> m.msg).filter(m -> title.equals(m.getTitle())).findFirst().get();
    }

    @Test
    public void writeReadReplyAndDeleteMail() throws Exception {
        Account ann = signUp("Ann Mail");
        Account ben = signUp("Ben Mail");
        // Makes the accounts friends on the backend so the writer can pick the reader from the
        // friends list.
        befriend(ben, ann);

        // Ben writes to Ann, picked from his friends (HomeActivity's profile sync brings her in)
        HomeActivity home = home();
        waitFor(() -> ModelLab.get(context()).getMyFriends(1).size() == 1);
        MailActivity mail = fromMore(home, R.id.mailLayout, MailActivity.class);
        shadowOf(mail).clickMenuItem(R.id.newMail);
        SendMailActivity send = next(mail, SendMailActivity.class);
        send.findViewById(R.id.addRecipient).performClick();
        AddRecipientActivity pick = next(send, AddRecipientActivity.class);
        RecyclerView friends = pick.findViewById(R.id.recipient_recycler_view);
        // The list holds the one friend, at position 0.
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(pick).clickMenuItem(R.id.confirm);
        returnResult(send, pick);
        ((TextView) send.findViewById(R.id.mailTitle)).setText("Lunch");
        ((TextView) send.findViewById(R.id.mailContent)).setText("At noon?");
        shadowOf(send).clickMenuItem(R.id.sendMail);
        // The send screen finishes at once; delivery happens later through the queue, which
        // queueSent waits for.
        assertTrue(send.isFinishing());
        queueSent();
        returnResult(mail, send);

        // Ann's mail box shows it; opening it marks it read here and on the server
        switchTo(ann);
        mail = fromMore(home(), R.id.mailLayout, MailActivity.class);
        RecyclerView list = mail.findViewById(R.id.mail_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Lets the list lay out its row before the holder at position 0 is read.
        idle();
        assertEquals("Ben Mail", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.senderName)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MailDetailActivity detail = next(mail, MailDetailActivity.class);
        assertEquals("At noon?", ((TextView) detail.findViewById(R.id.mailContent)).getText().toString());
        queueSent();
        // Read is 1 on the backend only because the queueSent above waited for the read mark to be
        // sent.
        assertEquals(Integer.valueOf(1), serverMail(ann, "Lunch").getRead());

        // she replies to Ben
        shadowOf(detail).clickMenuItem(R.id.replyMail);
        SendMailActivity reply = next(detail, SendMailActivity.class);
        ((TextView) reply.findViewById(R.id.mailTitle)).setText("Re: Lunch");
        // No content is typed for the reply; the check at the end shows what the reply screen
        // filled in.
        shadowOf(reply).clickMenuItem(R.id.sendMail);
        queueSent();

        // and deletes his mail: gone here and removed for her on the server
        shadowOf(detail).clickMenuItem(R.id.deleteMail);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        queueSent();
        // The mail is gone locally, while the backend keeps it flagged as removed, so serverMail
        // still finds it.
        assertEquals(0, ModelLab.get(context()).getMails().size());
        assertEquals(Integer.valueOf(1), serverMail(ann, "Lunch").getRemoved());

        // Ben's mail box, after its own sync, holds the reply
        switchTo(ben);
        // After its own sync the writer's box holds exactly one mail, the reply.
        RecyclerView benList = fromMore(home(), R.id.mailLayout, MailActivity.class).findViewById(R.id.mail_recycler_view);
        waitFor(() -> benList.getAdapter().getItemCount() == 1);
        List<Msg> mails = ModelLab.get(context()).getMails();
        assertEquals("Re: Lunch", mails.get(0).getTitle());
        // The reply's content includes the original text, though the test never typed it into the
        // reply.
        assertTrue(mails.get(0).getContent().contains("At noon?"));
    }

    @Test
    public void sendWithoutRecipientsKeepsTheMailOpenAndSendsNothing() throws Exception {
        signUp("Ben Alone");
        MailActivity mail = fromMore(home(), R.id.mailLayout, MailActivity.class);
        shadowOf(mail).clickMenuItem(R.id.newMail);
        SendMailActivity send = next(mail, SendMailActivity.class);
        ((TextView) send.findViewById(R.id.mailContent)).setText("Anyone?");
        shadowOf(send).clickMenuItem(R.id.sendMail);
        // Without a recipient, the tap leaves the screen open.
        assertFalse(send.isFinishing());
        // The queue is checked right after the tap and holds no record, so nothing was queued for
        // sending.
        assertFalse(ModelLab.get(context()).anyRecordInServerQueue());
    }
}
