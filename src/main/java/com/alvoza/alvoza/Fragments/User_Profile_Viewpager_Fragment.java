/*
 * Shows the profile image of the user named by the host activity's "user_id" intent extra, loaded
 * with Glide and center-cropped. A value listener on that user's node is added in onCreateView and
 * removed in onDestroyView, so the image reloads on each change to the node while the view exists.
 */
package com.alvoza.alvoza.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alvoza.alvoza.R;

public class User_Profile_Viewpager_Fragment extends Fragment {
    private ImageView user_profile_image;
    private DatabaseReference mUsersDatabase;
    private ValueEventListener mUsersListener;
    private Context ctx;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_firstimage, container, false);
        // The activity's intent must carry a "user_id" string; it names the child under "users".
        final String user_id = getActivity().getIntent().getStringExtra("user_id");

        user_profile_image = view.findViewById(R.id.user_profile_image);

        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(user_id);

        // Stays attached until the view is destroyed, so any change under this user's node reloads
        // the image.
        mUsersListener = mUsersDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // The check prevents calling toString on the null value of a missing child.
                if (dataSnapshot.hasChild("profile_image")) {
                    String img = dataSnapshot.child("profile_image").getValue().toString();
                    // Glide.with(fragment) ties the load to this fragment's lifecycle.
                    Glide.with(User_Profile_Viewpager_Fragment.this).load(img).centerCrop()
                            .into(user_profile_image);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener from the same reference onCreateView added it to.
        mUsersDatabase.removeEventListener(mUsersListener);
    }
}
