/*
 * Shows the fragment_term_condition layout and holds no other state. The public static sFragment
 * points at the live instance from onCreate until onDestroy, when it is cleared.
 */
package com.velvania.velvania;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class TermAndConditionFragment extends Fragment {

    public static Fragment sFragment;

    public static TermAndConditionFragment create(){
        return new TermAndConditionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        sFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_term_condition, container, false);

        return view;
    }

    @Override
    public void onDestroy(){
        sFragment = null;
        super.onDestroy();
    }
}
