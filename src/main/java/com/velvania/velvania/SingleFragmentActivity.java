package com.velvania.velvania;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the screens that show one fragment: the fragment createFragment() returns fills the
 * activity_fragment container.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    /**
     * Builds the fragment to show. Subclasses keep a reference to it, so it is called on every
     * onCreate, also when the activity is recreated.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // On recreation the restored fragment is replaced by the new one, so the subclass's
        // reference always points at the fragment on screen. A null fragment leaves the container
        // empty.
        Fragment fragment = createFragment();
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
