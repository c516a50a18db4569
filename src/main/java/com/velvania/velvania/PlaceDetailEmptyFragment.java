/*
 * A Fragment subclass with no members, so it shows no view.
 */
package com.velvania.velvania;

import androidx.fragment.app.Fragment;

public class PlaceDetailEmptyFragment extends Fragment {
}
