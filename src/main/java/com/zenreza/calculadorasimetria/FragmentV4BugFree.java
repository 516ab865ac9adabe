package com.zenreza.calculadorasimetria;

import android.support.v4.app.Fragment;

/**
 * Support Fragment base of the calculator screens. With support library 28 a detached fragment
 * gets a new child fragment manager when it is added again, so nothing needs to be reset here.
 */
public class FragmentV4BugFree extends Fragment {
}
