/*
 * Starts the app by placing the Recommended fragment over the activity's whole content area.
 */
package com.alvoza.alvoza;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alvoza.alvoza.Fragments.Recommended;

/**
 * The launcher: shows the Recommended grid.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // it itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Recommended()).commit();
        }
    }
}
