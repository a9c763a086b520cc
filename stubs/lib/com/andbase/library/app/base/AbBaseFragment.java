// Stand-in for the andbase library (com.andbase.library): base fragment of the app's tabs.
package com.andbase.library.app.base;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the main tabs: a support library Fragment.
 */
public class AbBaseFragment extends Fragment {
}
