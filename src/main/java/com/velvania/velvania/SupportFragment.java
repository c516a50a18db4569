/*
 * Runs the support screen's actions, one click listener per row or button in fragment_support:
 * feedback mail, about page, terms page, store rating, logout and account deletion. Logout and
 * account deletion each need a confirmation dialog, and both end by finishing the support activity
 * and calling signOut on the HomeActivity held in sParentActivity. Deletion takes a longer path:
 * the dialog calls sendUnregisterMail, which starts a mail chooser for a result, and
 * onActivityResult signs out only when that result is RESULT_OK. The static mFragment points at
 * the live instance from onCreate until onDestroy.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;

public class SupportFragment extends Fragment {

    private ConstraintLayout rateVelvaNiaLayout, askVelvaNiaLayout, leaveVelvaNiaLayout, logoutLayout;
    private Button aboutUsButton, touButton;
    private ModelLab modelLab;
    private MyProfile myInfo;
    /**
     * Set by create and read by the logout and account-deletion paths to call signOut. It is null
     * once the support screen finishes; a recreated screen passes null to create and keeps it.
     */
    private static HomeActivity sParentActivity;
    /**
     * Set to this instance in onCreate and cleared in onDestroy.
     */
    public static Fragment mFragment;
    private long mLastClickTime = 0;
    /**
     * Request code that onActivityResult matches to tell the account-deletion mail apart from
     * other results.
     */
    private int SENDMAILREQUEST = 1001;

    public static SupportFragment create(HomeActivity homeActivity){
        SupportFragment fragment = new SupportFragment();
        if (homeActivity != null) {
            sParentActivity = homeActivity;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mFragment = this;
        // Runs in onCreate, when the fragment is already attached, so getActivity is available to
        // set the title.
        getActivity().setTitle(getResources().getString(R.string.Support_Title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        modelLab = ModelLab.get(getActivity());
        GeneralUtility.logFlurry(getActivity(), "Support_Enter", null, null);

        // Read once when the view is built; sendUnregisterMail later takes the name and email for
        // the deletion mail from this object.
        myInfo = modelLab.getMyInfo();

        askVelvaNiaLayout = (ConstraintLayout) view.findViewById(R.id.askVelvaNiaLayout);
        askVelvaNiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        aboutUsButton = (Button) view.findViewById(R.id.aboutUsButton);
        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AboutUSActivity.newIntent(getActivity());
                startActivity(intent);
                GeneralUtility.logFlurry(getActivity(), "Support_AboutUs", null, null);
            }
        });

        touButton = (Button) view.findViewById(R.id.touButton);
        touButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = TermAndConditionActivity.newIntent(getActivity());
                startActivity(intent);
                GeneralUtility.logFlurry(getActivity(), "Support_TermOfUse", null, null);
            }
        });

        rateVelvaNiaLayout = (ConstraintLayout) view.findViewById(R.id.rateVelvaNiaLayout);
        rateVelvaNiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store app on this app's own package.
                // FLAG_ACTIVITY_NO_HISTORY keeps the store out of the back stack once the user
                // leaves it. NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                GeneralUtility.logFlurry(getActivity(), "Support_RateVelvaNia", null, null);
            }
        });

        logoutLayout = (ConstraintLayout) view.findViewById(R.id.logoutLayout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.Support_LogoutConfirmMsg)).setTitle(getResources().getString(R.string.Support_Logout));
                builder.setPositiveButton(R.string.Support_Logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The support activity is finished first, and the sign-out is then done by
                        // the HomeActivity. getActivity still returns the finishing activity here,
                        // so the logging call after it has a context.
                        getActivity().finish();
                        sParentActivity.signOut();
                        GeneralUtility.logFlurry(getActivity(), "Support_Logout", null, null);
                    }
                });

                builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        leaveVelvaNiaLayout = (ConstraintLayout) view.findViewById(R.id.leaveVelvaNiaLayout);
        leaveVelvaNiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Confirming only starts the mail. The sign-out happens later, in
                // onActivityResult.
                builder.setMessage(getResources().getString(R.string.Support_DeleteAccoutConfirmMsg)).setTitle(getResources().getString(R.string.Support_DeleteAccoutConfirmTitle));
                builder.setPositiveButton(R.string.Support_DeleteAccount, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendUnregisterMail();
                        GeneralUtility.logFlurry(getActivity(), "Support_UnregisterVelvaNia", null, null);
                    }
                });

                builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        return view;
    }

    /**
     * ACTION_SENDTO with mailto data offers only apps that handle mailto. The subject is
     * URI-encoded so spaces and symbols in the string resource keep the query valid, and the body
     * is left empty.
     */
    private void sendFeedback(){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + Uri.encode("support@mail.example") + "?subject=" +
                Uri.encode(getString(R.string.Report_Title)) + "&body=" + Uri.encode("")));
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        GeneralUtility.logFlurry(getActivity(), "Support_SendFeedback", null, null);
    }

    @Override
    public void onDestroy(){
        GeneralUtility.logFlurry(getActivity(), "Support_Exit", null, null);
        // Clears the statics so they no longer reference this fragment or the home activity. The
        // home activity is kept until the screen finishes, as a recreated screen passes null to
        // create.
        mFragment = null;
        if (getActivity() == null || getActivity().isFinishing()) {
            sParentActivity = null;
        }
        super.onDestroy();
    }

    private void sendUnregisterMail(){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The subject is formatted with the profile name and the body with the profile email, and
        // each is URI-encoded before it goes into the mailto query.
        emailIntent.setData(Uri.parse("mailto:" + Uri.encode("support@mail.example") + "?subject=" +
                Uri.encode(getString(R.string.Support_DeleteAccountMailTitle, myInfo.getName())) + "&body=" +
                Uri.encode(getResources().getString(R.string.Support_DeleteAccountMailContent, myInfo.getEmail()))));
        // Started for a result and not with plain startActivity, so that onActivityResult can
        // react when the mail flow comes back.
        startActivityForResult(Intent.createChooser(emailIntent, null), SENDMAILREQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Any other result code, such as a cancelled chooser, leaves the user signed in on this
        // screen.
        if (requestCode == SENDMAILREQUEST && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            sParentActivity.signOut();
        }
    }

}
