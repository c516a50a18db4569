/*
 * Lists the user's messages from the local store, filters them by sender name and keeps the store
 * in step with the server. onCreateView starts a server fetch of messages newer than the saved
 * msgLastUpdate and shows the local list at once. When the fetch returns data, it is merged into
 * ModelLab, the timestamp advances and the list reloads. originalAllMsgs holds every loaded
 * message, and allMsgs holds the filtered subset the adapter shows. Tapping a row opens the detail
 * screen and marks the message read.
 */
package com.velvania.velvania;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.MsgResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.ReplyMsg;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MailFragment extends Fragment {
	private String TAG = "[TA] MailFragment";
	
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy.
	 */
	private static Fragment sFragment;
	
	private ModelLab mModelLab;
	private UserProfile mUserProfile;
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private SearchView mSearchView; 
	
	/**
	 * The filtered list the adapter reads; filterSender rebuilds it from originalAllMsgs.
	 */
	private List<Msg> allMsgs = new ArrayList<Msg>();
	/**
	 * Every message last loaded from ModelLab, unfiltered; each filter pass starts from this list.
	 */
	private List<Msg> originalAllMsgs = new ArrayList<Msg>();
	private MailAdapter mMailAdapter;
	/**
	 * Subscription of the pending server fetch, disposed in onDestroy so its callbacks stop with
	 * the fragment.
	 */
	private Disposable mMailDisposable;
	
	/**
	 * Request codes that let onActivityResult tell a return from the detail screen apart from a
	 * return from the compose screen.
	 */
	private static final int REQUEST_SHOWMAILDETAIL = 1002;
	private static final int REQUEST_SENDNEWMAIL = 1003;
	
	public static MailFragment create() {
		MailFragment mailFragment = new MailFragment();
		return mailFragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		sFragment = this;
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {  
		View v = inflater.inflate(R.layout.fragment_mail, parent, false); 
		mModelLab = ModelLab.get(getActivity());
		mUserProfile = UserProfile.get(getActivity());
		GeneralUtility.logFlurry(getActivity(), "Mail_Enter", null, null);
		
		mRecyclerView = (RecyclerView) v.findViewById(R.id.mail_recycler_view);
		mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager); 
        mMailAdapter = new MailAdapter();
        mRecyclerView.setAdapter(mMailAdapter); 
        
        mSearchView = (SearchView) v.findViewById(R.id.search);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra, because filtering already ran on each text
				// change.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on every keystroke; returning false leaves the default handling to
				// SearchView.
				filterSender(newText);
				return false;
			}
		});
        mSearchView.setIconifiedByDefault(false);
        String hint = getResources().getString(R.string.Mail_Query_Hint);
        mSearchView.setQueryHint(hint);
        
        // The fetch is asynchronous, so loadMails shows the locally stored messages immediately,
        // and onNext reloads once server data arrives.
        getMailFromServer();
        loadMails(); 
		return v;
	}
	
	@Override
    public void onDestroy() {
		GeneralUtility.logFlurry(getActivity(), "Mail_Exit", null, null);		
		if (mMailDisposable != null) {
			mMailDisposable.dispose();
		}
		sFragment = null;
		super.onDestroy();
	}
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater); 
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) {
        case R.id.newMail:   
        	ReplyMsg emptyMsg = new ReplyMsg();
			Intent intent = SendMailActivity.newIntent(getActivity(), emptyMsg);  
			// Started for a result so that onActivityResult can show a sent notification.
			startActivityForResult(intent, REQUEST_SENDNEWMAIL);
			GeneralUtility.logFlurry(getActivity(), "Mail_NewMail", null, null); 
			return true; 
        default:
            return false;
    }
		
	}
	
	private void getMailFromServer() {
		GeneralRequest generalRequest = new GeneralRequest(mUserProfile.getUserNo(), 
				mUserProfile.getDigest());
		Gson gson = new GsonBuilder()
		        .setLenient()
		        .create();
		
		// Allows only modern TLS connection specs; connect and write time out after 20 s, and
		// reads time out after 30 s.
		OkHttpClient client = new OkHttpClient.Builder()
			    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
			    .connectTimeout(20L, TimeUnit.SECONDS)
			    .writeTimeout(20L, TimeUnit.SECONDS)
			    .readTimeout(30L, TimeUnit.SECONDS)
			    .build();
		
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BuildConfig.SERVER_URL)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.client(client)
				.build(); 
		
		// Incremental fetch: the saved timestamp of the newest stored server message is sent, or
		// "0" when the stored value is empty.
		String lastUpdatedStr = mUserProfile.getGeneralStrObj("msgLastUpdate");
		if (lastUpdatedStr.equals("")) {
			lastUpdatedStr = "0";
		}
		else { 
			lastUpdatedStr = mUserProfile.getGeneralStrObj("msgLastUpdate");
		}
		NetworkService service = retrofit.create(NetworkService.class);  
		// The network call runs on the io scheduler and results are delivered on the main thread,
		// where the lists and views can be touched.
		service.getMsgAndRecipients(mUserProfile.getUserNo(), lastUpdatedStr, generalRequest)
	      .subscribeOn(Schedulers.io())
	      .observeOn(AndroidSchedulers.mainThread())
	      .subscribe(new Observer<List<MsgResponse>>() {
	          @Override public void onSubscribe(Disposable disposable) { 
	        	  mMailDisposable = disposable;
	          }
	 
	          @Override public void onNext( List<MsgResponse> mailFromServer) {
	        	  // The response may arrive after the fragment is detached, so it is ignored then.
	        	  if (getActivity() == null || !isAdded()) {
	        		  return;
	        	  }
	        	  
	        	  if (mailFromServer.size() > 0) {
	        		  // parseMsgToMsgDB stores the messages and returns a Date, which is saved in
	        		  // GMT format as the next msgLastUpdate; an empty response leaves the
	        		  // timestamp unchanged.
	        		  Date latestServerMail = mModelLab.parseMsgToMsgDB(mailFromServer);
	        		  SimpleDateFormat simpleDateFormat = GeneralUtility.getGMTDateTimeFormatter(); 
		        	  mUserProfile.setGeneralStrObj("msgLastUpdate", simpleDateFormat.format(latestServerMail)); 
		        	  LogUtils.debug(TAG, "getMailFromServer():set msg lastupdate value into msgLastUpdate: " + simpleDateFormat.format(latestServerMail)); 
		        	  loadMails();
			          mMailAdapter.notifyDataSetChanged();
	        	  }
	        	  
	          }
	          @Override public void onError(Throwable e) {  
	        	  // Only HTTP errors are logged, together with their error body; other throwables
	        	  // get no handling here.
	        	  if( e instanceof HttpException )
	        	  {
	        		    HttpException error = (HttpException) e;
	        		    String errorBody = "";
	        		    
	        		    try {
	        		        errorBody = error.response().errorBody().string();
	        		    } catch (IOException e1) {
	        		    }
	        		    LogUtils.debug(TAG, errorBody);
	        			LogUtils.debug(TAG, error.response().errorBody().toString());
	        		}
	          }
	          @Override public void onComplete() {
	          }
	        });
	}
	
	/**
	 * Case-insensitive substring match on sender name, so "an" matches "Ann" and "Dana". A blank
	 * or whitespace-only query restores the full list.
	 */
	private void filterSender(String query) {
		// Clear all first
		allMsgs.clear();
		
		if (query.trim().equals("")) {
			allMsgs.addAll(originalAllMsgs);
		}
		else {
			for (Msg msg : originalAllMsgs) {
				if (msg.getSenderName().toLowerCase().contains(query.toLowerCase())) {
					allMsgs.add(msg);
				}
			}
		}
 
		mMailAdapter.notifyDataSetChanged();
	}
	
	public void loadMails() { 
		// Called from asynchronous and result callbacks, which may run after the fragment is
		// detached.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		
		List<Msg> mails = mModelLab.getMails();
		// Clear all first
		allMsgs.clear();
		
		for (Msg msg : mails) {
			allMsgs.add(msg);
		}
		// Snapshots the unfiltered list before filtering, so later query changes start from all
		// messages.
		originalAllMsgs.clear();
		originalAllMsgs.addAll(allMsgs);
		// Reapplies the current query so a reload keeps the user's filter; mSearchView is null
		// until onCreateView assigns it.
		if (mSearchView != null) {
			filterSender(mSearchView.getQuery().toString());
		}
	}
	
	
	public class MailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
    {  
        /**
         * Holds one row's views. msgNo is refreshed on each bind, so the click listener, created
         * once, opens whichever message the row currently shows.
         */
        public class MailViewHolder extends RecyclerView.ViewHolder {
		    private ImageView isReadIcon;
		    private TextView  senderName;
		    private TextView  msgTitle;
		    private TextView  sentTime;
		    private TextView  msgText;
		    private Integer  msgNo;
		    
		    public MailViewHolder(View v) { 
		        super(v);  
		        isReadIcon = (ImageView) v.findViewById(R.id.isReadIcon); 
		        senderName = (TextView) v.findViewById(R.id.senderName); 
		        msgTitle = (TextView) v.findViewById(R.id.msgTitle); 
		        sentTime = (TextView) v.findViewById(R.id.sentTime); 
		        msgText = (TextView) v.findViewById(R.id.msg);
		        
		        v.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) { 
		            	// Started for a result so that returning reloads the list and updates the
		            	// unread icon.
		            	Intent intent = MailDetailActivity.newIntent(getActivity(), msgNo); 
		            	startActivityForResult(intent, REQUEST_SHOWMAILDETAIL);
		            	
		            	// set isRead to 1
		            	Msg msg = mModelLab.getMsgByMsgNo(msgNo);
		            	// Only unread messages trigger this. The read request is handed to
		            	// ServerComm as a selector string plus a data bundle, and then the local
		            	// copy is stored as read.
		            	if (msg.getRead() != 1) {
		            		// Ask server to mark the msg as readed in the serverside
		            		Bundle messageInfoBundle = new Bundle();
		            		messageInfoBundle.putInt("msgNo", msgNo);
		            		
		            		// Saved all the needed data including messageInfoBundle into dataBundle and send it.
		            		Bundle dataBundle = new Bundle();
		            		dataBundle.putString("selector", "readMsgAtServer:");
		            		dataBundle.putBundle("data", messageInfoBundle);
		            		
		            		ServerComm.get(getActivity()).saveDataAndSend(dataBundle);
		            		
		            		// Mark the mail as read
		            		msg.setRead(1);
		            		mModelLab.updateMsg(msg);
		            	}
		            	
		            	Map<String, String> eventInfo = new HashMap<String, String>();
		            	eventInfo.put("msgNo", msgNo.toString());
		            	GeneralUtility.logFlurry(getActivity(), "Mail_ReadMail", null, eventInfo); 
		            }
		        }); 
		    }
		    
		    public void bindData(int position) {
		    	Msg msg = allMsgs.get(position);
		    	msgNo = msg.getMsgNo();
		    	senderName.setText(msg.getSenderName()); 
		    	String content = GeneralUtility.getContentWithPreferredLang(msg.getTitle(), getActivity());
		    	msgTitle.setText(content); 
		    	content = GeneralUtility.getContentWithPreferredLang(msg.getContent(), getActivity());
		    	msgText.setText(content); 
		    	
		    	String formattedTime = GeneralUtility.formattedAsTimeAgo(msg.getSentTime(), getActivity());
		    	sentTime.setText(formattedTime); 
		    	
		    	// INVISIBLE hides the unread icon but keeps its space, so read and unread rows
		    	// share one layout.
		    	if (msg.getRead().equals(1)) {
		    		isReadIcon.setVisibility(View.INVISIBLE);
		    	}
		    	else {
		    		isReadIcon.setVisibility(View.VISIBLE);
		    	}
		    }
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
		            .inflate(R.layout.layout_mail, parent, false);
			return new MailViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			MailViewHolder mailViewHolder = (MailViewHolder) holder;
			mailViewHolder.bindData(position); 
		}

		@Override
		public int getItemCount() {
			// Counts the filtered list, so the rows shown follow the search query.
			return allMsgs.size();
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads whatever the result code is, which picks up both read-state changes and
		// deletions made on the detail screen.
		if (requestCode == REQUEST_SHOWMAILDETAIL) {
			// Refresh the mail list
			loadMails(); 
			mMailAdapter.notifyDataSetChanged();
		}
		else if (requestCode == REQUEST_SENDNEWMAIL) {
			// The notification appears only when the compose screen reports that a mail was sent.
			if (data != null && SendMailActivity.wasMailSent(data)) {   
				GeneralUtility.displaySimpleNotification(getActivity(), R.string.SendMail_MailSent, R.drawable.envelope);
			}
		}
	}
}
