/*
 * Shows one stored message, looked up by the number in its arguments, and offers reply and delete
 * actions in the options menu. onCreate loads the message through ModelLab and marks it read
 * before any view exists, so onCreateView can fill in the sender, title, recipients, relative sent
 * time and content from that field. Reply builds a ReplyMsg and opens SendMailActivity. Delete
 * asks for confirmation, removes the message and finishes the host with RESULT_OK. The static
 * mFragment points to the live instance between onCreate and onDestroy.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.model.Msg;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.ReplyMsg;

public class MailDetailFragment extends Fragment {
	/**
	 * Argument key under which create stores the message number and onCreate reads it.
	 */
	private static String MSGNO = "msgNo";
	private Msg msg;
	private ModelLab mModelLab;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null when no instance is alive.
	 */
	public static Fragment mFragment;
	private TextView senderName;
	private TextView mailTitle;
	private TextView recipient;
	private TextView sentTime;
	private TextView mailContent;
	
	public static MailDetailFragment create(int msgNo) {
		MailDetailFragment mailDetailFragment = new MailDetailFragment();
		Bundle args = new Bundle();
		args.putInt(MSGNO, msgNo);
		mailDetailFragment.setArguments(args);
		return mailDetailFragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		mFragment = this;
		
		mModelLab = ModelLab.get(getActivity()); 
		
		// A message with this number must exist in ModelLab; msg is then dereferenced directly.
		// Opening the message stores it as read right away.
		int msgNo = getArguments().getInt(MSGNO);
		msg = mModelLab.getMsgByMsgNo(msgNo);
		msg.setRead(1);
		mModelLab.updateMsg(msg);
		
		setHasOptionsMenu(true);
	}
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater); 
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) {
        case R.id.replyMail:   
        	ReplyMsg replyMsg = new ReplyMsg();
        	// Messages with no trip (tripNo null or 0) are answered without a trip and keep their
        	// original title.
        	if (msg.getTripNo() == null || msg.getTripNo() == 0) {
        		replyMsg.tripNo = 0;
        		replyMsg.title = msg.getTitle();
        	}
        	else {
        		// The trip may no longer be available locally
        		if (mModelLab.getTripByTripNo(msg.getTripNo()) != null) {
        			replyMsg.tripNo = msg.getTripNo();
        			// The title avoids repeating the trip name: trip "Rome" with title "Rome"
        			// gives "Rome", while title "Hotel" gives "Rome-Hotel".
        			if (msg.getTripName().equals(msg.getTitle())) {
        				replyMsg.title = msg.getTripName();
        			}
        			else {
        				replyMsg.title = msg.getTripName() + "-" + msg.getTitle();
        			}
        		}
        		else {
        			// The trip is no longer stored locally, so the reply goes out with tripNo 0
        			// and the plain title.
        			replyMsg.tripNo = 0;
    				replyMsg.title = msg.getTitle();
        		}
        	}
			// The quoted body comes from a string resource, formatted with the sender name and the
			// original content as its arguments.
			String replyStr = getResources().getString(
					 R.string.NotificationDetailViewController_ReplyContent, 
					 msg.getSenderName(), msg.getContent());
			// The reply is addressed only to the original sender.
			replyMsg.receiverNos.add(msg.getSenderNo());
			replyMsg.receiverNames.add(msg.getSenderName());
			replyMsg.replyStr = replyStr;
			Intent intent = SendMailActivity.newIntent(getActivity(), replyMsg); 
			startActivity(intent); 
			return true;
        case R.id.deleteMail:
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		builder.setMessage(getResources().getString(R.string.Mail_ConfirmDelete))
    		       .setTitle(null);
    		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {  
    		        	   // Deletes the local copy, then sets RESULT_OK on the host activity and
    		        	   // finishes it so the list that opened it can reload.
    		        	   mModelLab.deleteMsg(msg);
    		        	   // Update MailAdapter in MailFragment
    		        	   Intent intent = new Intent();
    					   getActivity().setResult(Activity.RESULT_OK, intent);
    		        	   getActivity().finish();
    		           }
    		       });
    		builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		               // User cancelled the dialog
    		           }
    		       });
    		AlertDialog dialog = builder.create();
    		dialog.show();
    		return true;
        default:
            return false;
    }
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {  
		View v = inflater.inflate(R.layout.fragment_mail_detail, parent, false);
		GeneralUtility.logFlurry(getActivity(), "MailDetail_Enter", null, null);
		
		senderName = (TextView) v.findViewById(R.id.senderName);
		mailTitle = (TextView) v.findViewById(R.id.mailTitle);
		recipient = (TextView) v.findViewById(R.id.recipient);
		sentTime = (TextView) v.findViewById(R.id.sentTime);
		mailContent = (TextView) v.findViewById(R.id.mailContent); 
		
		senderName.setText(msg.getSenderName());
		
		// The title is localized first, then prefixed with the trip name when one is present, for
		// example "Rome-Hotel".
		String content = GeneralUtility.getContentWithPreferredLang(msg.getTitle(), getActivity()); 
		if (msg.getTripName() == null || msg.getTripName().equals("")) {
			mailTitle.setText(content);
		}
		else {
			String title =  msg.getTripName() + "-" + content;
			mailTitle.setText(title);
		}
		
		String receivers = msg.getReceiverNames();
    	// Strips one trailing and then one leading ';'. For example, ";Ann;Bob;" becomes
    	// ";Ann;Bob" and then "Ann;Bob"; inner separators stay.
    	if (receivers.length() > 0 && receivers.lastIndexOf(';') == (receivers.length() - 1)) {
    		receivers = receivers.substring(0, receivers.length() - 1);
    	}
    	if (receivers.indexOf(";") == 0) {
    		receivers = receivers.substring(1, receivers.length());
    	}
    	
    	recipient.setText("To: " + receivers);
    	String dateTxt = GeneralUtility.formattedAsTimeAgo(msg.getSentTime(), getActivity());
        sentTime.setText(dateTxt);
        
        content = GeneralUtility.getContentWithPreferredLang(msg.getContent(), getActivity());
        // Null or empty localized content shows a literal placeholder instead.
        if (content != null && content.length() > 0) {
        	mailContent.setText(content);
        }
        else {
        	mailContent.setText("<Empty>"); 
        }
		return v;
	}
	
	@Override
    public void onDestroy() {
		GeneralUtility.logFlurry(getActivity(), "MailDetail_Exit", null, null);
		// Clears the static reference so it does not point at a destroyed instance.
		mFragment = null;
		super.onDestroy();
	}
}
