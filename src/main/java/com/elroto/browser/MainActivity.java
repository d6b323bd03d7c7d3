/*
 * Puts a HomeFragment into the window's content area. When the launching intent carries a URI, the
 * fragment gets it as a "link" string argument.
 */
package com.elroto.browser;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elroto.browser.ui.home.HomeFragment;

/** The launcher activity: shows HomeFragment, handing on the link the app was opened with. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and adding another here would stack a second copy.
        if (savedInstanceState == null) {
            HomeFragment home = new HomeFragment();
            Uri link = getIntent().getData();
            if (link != null) {
                Bundle arguments = new Bundle();
                arguments.putString("link", link.toString());
                home.setArguments(arguments);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, home)
                    .commit();
        }
    }
}
