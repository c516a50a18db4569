/*
 * Shows zoomable photos one per ViewPager page, built from the URL list and start index stored in
 * the fragment arguments. The inner adapter creates a TouchImageView for each page on demand and
 * loads its URL through GeneralUtility. It adds the view to the pager and returns that same view
 * as the page key, which is why isViewFromObject compares by identity and destroyItem removes the
 * key object itself.
 */
package com.velvania.velvania;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ortiz.touchview.TouchImageView;
import com.velvania.velvania.utils.GeneralUtility;

import java.util.ArrayList;

public class FeedPhotoViewFragment extends Fragment {

    private ViewPager viewPager;
    private ArrayList<String> photoUrls;
    private Integer index;

    public static FeedPhotoViewFragment create(ArrayList<String> photoUrls, Integer index){
        FeedPhotoViewFragment photoViewFragment = new FeedPhotoViewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("photoUrls", photoUrls);
        args.putInt("index", index);
        photoViewFragment.setArguments(args);
        return photoViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoUrls = getArguments().getStringArrayList("photoUrls");
        // The index is read back as a primitive int; an absent key yields 0.
        index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_photoview, container, false);
        viewPager = (ViewPager)v.findViewById(R.id.viewpager);

        PhotoViewPagerAdapter viewPagerAdapter = new PhotoViewPagerAdapter(getActivity(), photoUrls);
        // The adapter must be set before setCurrentItem, since the page count it reports bounds
        // the start index, which ViewPager clamps into range.
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(index);

        return v;
    }

    public class PhotoViewPagerAdapter extends PagerAdapter {

        private ArrayList<String> photoUrls;
        private Context context;

        PhotoViewPagerAdapter(Context context, ArrayList<String> photoUrls){
            this.context = context;
            this.photoUrls = photoUrls;
        }

        @Override
        public int getCount() {
            // One page for each URL in the list.
            return photoUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            TouchImageView tiv = new TouchImageView(context);
            tiv.setAdjustViewBounds(true);

            // No stored picture is passed, so the image comes only from the URL.
            GeneralUtility.setPhotoToImageView(this.context, tiv, photoUrls.get(position),null, true);

            // The page must be added to the container here; the returned object is only a key for
            // later lookups and removal.
            container.addView(tiv);

            return tiv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
