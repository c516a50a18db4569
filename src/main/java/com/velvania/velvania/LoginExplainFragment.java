/*
 * Displays one page of the login explanation screens, with the page number taken from its
 * arguments. Pages 0 to 2 each set their own background image, tip title and description, and
 * every created view logs which page was shown.
 */
package com.velvania.velvania;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.GeneralUtility;

import java.util.HashMap;
import java.util.Map;

public class LoginExplainFragment extends Fragment {

    /**
     * Bundle key that create writes and onCreate reads.
     */
    public static final String ARG_PAGE = "page";

    private ImageView loginExplainImageBackground;
    private TextView tipTitleTextView;
    private TextView tipDescTextView;

    private int mPageNumber;

    /**
     * Use this to build the fragment, since onCreate reads the page number from the arguments
     * bundle.
     */
    public static LoginExplainFragment create(int pageNumber) {
        LoginExplainFragment fragment = new LoginExplainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login_explainview, container, false);

        loginExplainImageBackground = rootView.findViewById(R.id.frame_login_explainview);

        tipTitleTextView = rootView.findViewById(R.id.tipTitle);
        tipDescTextView = rootView.findViewById(R.id.tipDesc);

        // Boxed so it can be turned into a string for the analytics parameter.
        Integer pageDisplay = mPageNumber;
        // A page number outside 0 to 2 leaves the layout's default image and text in place.
        switch (mPageNumber) {
            case 0:
                    loginExplainImageBackground.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.loginview_bg1, null));
                    tipTitleTextView.setText(R.string.TIP_Title1);
                    tipDescTextView.setText(R.string.TIP_Desc1);
                break;
            case 1:
                    loginExplainImageBackground.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.loginview_bg2, null));
                    tipTitleTextView.setText(R.string.TIP_Title2);
                    tipDescTextView.setText(R.string.TIP_Desc2);
                break;
            case 2:
                    loginExplainImageBackground.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.loginview_bg3, null));
                    tipTitleTextView.setText(R.string.TIP_Title3);
                    tipDescTextView.setText(R.string.TIP_Desc3);
                break;
        }

        // Logged each time the view is created, so a page whose view is rebuilt is counted again.
        Map<String, String> logParams = new HashMap<String, String>();
        logParams.put("page", pageDisplay.toString());
        GeneralUtility.logFlurry(getActivity(), "LoginExplain_ShowPage", null, logParams);

        return rootView;
    }


}
