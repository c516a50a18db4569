/*
 * Shows the installed app's version name on the about screen. onCreateView inflates the layout,
 * passes an enter event name to GeneralUtility.logFlurry, and reads versionName for the app's own
 * package from the package manager. The static mFragment points at the live instance from onCreate
 * until onDestroy clears it.
 */
package com.velvania.velvania;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.GeneralUtility;

public class AboutUSFragment extends Fragment{
    private TextView velvaNiaVersion;
    public static Fragment mFragment;

    public static AboutUSFragment create(){
        AboutUSFragment aboutUSFragment = new AboutUSFragment();
        return aboutUSFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_aboutus,container,false);

        GeneralUtility.logFlurry(getActivity(),"AboutUS_Enter",null,null);

        velvaNiaVersion = (TextView) view.findViewById(R.id.version);

        try {
            // Looks up the app's own package with flags 0. NameNotFoundException is a checked
            // exception, so it has to be caught here even though this package is always installed.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            // A versionName of "1.3.7" shows as "VelvaNia v1.3.7".
            velvaNiaVersion.setText("VelvaNia v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version text keeps whatever the layout set, and the view is
            // still returned.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the static reference does not outlive the fragment.
        mFragment = null;
        super.onDestroy();
    }
}
