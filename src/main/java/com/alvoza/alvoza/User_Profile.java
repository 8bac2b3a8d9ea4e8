/*
 * Opens User_Profile_Viewpager_Fragment over the whole content area, and reads no extras itself.
 */
package com.alvoza.alvoza;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alvoza.alvoza.Fragments.User_Profile_Viewpager_Fragment;

/**
 * Shows the profile of the user named by the "user_id" extra.
 */
public class User_Profile extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation, because after recreation the fragment manager restores the
        // fragment and adding it again would give two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new User_Profile_Viewpager_Fragment()).commit();
        }
    }
}
