// Stand-in for the andbase library (com.andbase.library): base activity of the app's screens.
package com.andbase.library.app.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base activity of the screens: an AppCompatActivity (screens keep it as AppCompatActivity and use
 * getSupportFragmentManager()) with a back action for the title bar's back button.
 */
public class AbBaseActivity extends AppCompatActivity {

    /** Back button of the title bar: closes this screen. */
    public void back(View view) {
        finish();
    }
}
