/*
 * Opens a single-fragment screen for inviting trip mates: newIntent stores an invite type and a
 * string in extras, createFragment reads both back to build the fragment, and getInvitedFriends
 * reads a string from a result intent.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class InviteTripMateActivity extends SingleFragmentActivity {

    private static String INVITETYPE = "inviteType";
    private static String YESMATE = "yesMate";
    /**
     * Public so the code that fills the result intent and getInvitedFriends share one key.
     */
    public static String INVITEDFRIENDS = "invitedFriends";
    private InviteTripMateFragment mInviteTripMateFragment;

    public static Intent newIntent(Context packageContext, int inviteType, String yesMate) {
        Intent i = new Intent(packageContext, InviteTripMateActivity.class);
        i.putExtra(INVITETYPE, inviteType);
        i.putExtra(YESMATE, yesMate);
        return  i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate((savedInstanceState));
    }

    @Override
    protected Fragment createFragment() {
        // The int stored by newIntent comes back boxed, so casting the Serializable to Integer
        // matches it.
        mInviteTripMateFragment = InviteTripMateFragment.create((Integer)getIntent().getSerializableExtra(INVITETYPE), (String)getIntent().getSerializableExtra(YESMATE));

        return mInviteTripMateFragment;
    }

    /**
     * Yields null if the result intent lacks this extra.
     */
    public static String getInvitedFriends(Intent result) {
        String invitedFriends = result.getStringExtra(INVITEDFRIENDS);
        return invitedFriends;
    }
}
