package com.cyrevo.dailyvr.ui.main;

import android.support.v4.app.Fragment;

/**
 * Base class for tab content fragments of the main activity. Extends a v4 support library fragment.
 */
public abstract class BaseTabFragment extends Fragment {

}
