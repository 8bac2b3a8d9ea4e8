/*
 * Shows a two-column grid of users from Firebase Realtime Database whose "sex" equals the
 * signed-in user's stored "gender_show" filter, and flags a default profile picture or an
 * unverified email. onCreateView sets up the references, shows a loading dialog and starts the
 * profile and email checks. onStart watches the user's node under "Filters"; each filter change
 * starts a match query limited to 30, and each change to that query rebuilds a
 * FirebaseRecyclerAdapter over the unlimited query and sets it on the grid. onStop saves the
 * scroll position to default SharedPreferences and detaches the filter and match listeners,
 * onResume restores that position, and onDestroyView detaches the profile listener, list query and
 * adapter.
 */
package com.alvoza.alvoza.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.infideap.stylishwidget.view.MessageBox;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.kinda.alert.KAlertDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alvoza.alvoza.Adapters.Item_Nearby_Adapter;
import com.alvoza.alvoza.EditProfile;
import com.alvoza.alvoza.Filter;
import com.alvoza.alvoza.Models.Item_Nearby_Model;
import com.alvoza.alvoza.R;
import com.alvoza.alvoza.SignupActivity;
import com.alvoza.alvoza.User_Profile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recommended extends Fragment {

    private RecyclerView recyclerview;

    //Firebase
    private DatabaseReference databaseReference;
    private FirebaseAuth mAuth;
    /**
     * Root of "Filters"; each user's filter is the child keyed by their uid.
     */
    private DatabaseReference mFilterDatabase;
    /**
     * Captured once in onCreateView; onStart and onDestroyView reuse this value rather than asking
     * FirebaseAuth again.
     */
    private FirebaseUser mCurrentUser;

    // Dialog
    ProgressDialog progressDialog;

    // Verify
    private MessageBox mVerifyWarning;

    /**
     * Set in onStart and read in onStop to find the filter node whose listener must be removed.
     */
    private String mUserId;

    private ArrayList<Item_Nearby_Model> modelArrayList;

    private Item_Nearby_Adapter item_nearby_adapter;

    // What is listening now, kept so that it can be stopped
    private ValueEventListener mProfileListener;
    /**
     * Non-null once onStart has run with a signed-in user; onStop uses that as its signal that
     * there is anything to detach.
     */
    private ValueEventListener mFilterListener;
    /**
     * The match query and its listener are replaced together on every filter change, so
     * stopMatching always removes the pair that was added last.
     */
    private Query mMatchQuery;
    private ValueEventListener mMatchListener;
    /**
     * The list query, its listener and the adapter are built from the same query in one pass;
     * mAdapter is assigned last, so a non-null mAdapter means the other two are set.
     */
    private Query mListQuery;
    private ValueEventListener mListListener;
    private FirebaseRecyclerAdapter<Item_Nearby_Model, UsersViewHolders> mAdapter;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Recommended() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading dialog and the grid's layout manager are set up here, but no data is loaded
        // until onStart.
        View view = inflater.inflate(R.layout.fragment_recommended, container, false);

        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        databaseReference = FirebaseDatabase.getInstance().getReference().child("users");
        // keepSynced keeps this location mirrored in the local cache, so later listeners can be
        // served from it.
        databaseReference.keepSynced(true);
        mFilterDatabase = FirebaseDatabase.getInstance().getReference().child("Filters");
        mFilterDatabase.keepSynced(true);

        // Verify
        mVerifyWarning = view.findViewById(R.id.message_verify);


        // Shown on every view creation. It is dismissed by the first row bind, the empty-result
        // warning, a missing filter node, or a cancelled filter read.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        progressDialog.setIcon(R.drawable.logo);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // With no signed-in user neither warning is set up, and onStart sends the user to signup
        // instead.
        if (mCurrentUser != null) {
            // -- PROFILE IMAGE WARNING --
            mProfileListener = databaseReference.child(mCurrentUser.getUid()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The check prevents calling toString on the null value a missing child would
                    // give.
                    if (dataSnapshot.hasChild("profile_image")) {
                        String profile_pic = dataSnapshot.child("profile_image").getValue().toString();
                        final String avatar = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/profile_images%2Favatar.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                        // Exact string comparison against the default avatar URL. Any other value,
                        // even a different token, means no warning. The listener stays attached
                        // until the view is destroyed, so the dialog can show again each time the
                        // user node changes.
                        if (profile_pic.equals(avatar)) {
                            // Confirming opens EditProfile with reason "pic" and closes the
                            // dialog; there is no cancel button.
                            new KAlertDialog(getContext(), KAlertDialog.WARNING_TYPE)
                                    .setTitleText("First things first")
                                    .setContentText("You need to upload a profile picture!")
                                    .setConfirmText("Go to upload!")
                                    .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(KAlertDialog kAlertDialog) {
                                            Intent i = new Intent(getContext(), EditProfile.class);
                                            i.putExtra("reason", "pic");
                                            startActivity(i);
                                            kAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // -- VERIFY USER EMAIL WARNING
            mAuth.getCurrentUser().reload().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    if (mAuth.getCurrentUser().isEmailVerified()) {
                        mVerifyWarning.setVisibility(View.GONE);
                    } else {
                        mVerifyWarning.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        recyclerview = view.findViewById(R.id.recycle_item_recommended);
        // Two columns; GridLayoutManager extends LinearLayoutManager, which is what lets onStop
        // cast it.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onResume() {
        // Restores the position that onStop saved. On first run both keys are missing and default
        // to 0, so the grid starts at the top.
        super.onResume();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        recyclerview.scrollToPosition(preferences.getInt("position", 0));

        final Handler handler = new Handler();
        // The offset is applied 500 ms later, once the grid has had time to lay out rows; a
        // scrollBy with no rows laid out moves nothing. Example: saved position 6 and offset 40
        // scroll to item 6, then scrollBy(0, -40) moves the content 40 px back toward the start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerview.scrollBy(0, -preferences.getInt("offset", 0));
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // get scroll position in recyclerview
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
        // Gives -1 (RecyclerView.NO_POSITION) when no item is fully visible, for example in an
        // empty grid; findViewByPosition then gives null and the offset saved is 0.
        final int listPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

        // store it to persistent memory
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final View first = layoutManager.findViewByPosition(listPosition);
        // apply writes in the background, so onStop is not held up by disk I/O.
        prefs.edit().putInt("position", listPosition).putInt("offset", first == null ? 0 : first.getTop()).apply();

        // Stop the listeners that onStart started; onStart starts them again. The grid's adapter
        // keeps its rows until a new one replaces it or the view is destroyed.
        if (mFilterListener != null) {
            // mUserId was set in the same onStart run that created mFilterListener, so this is the
            // node the listener was added to.
            mFilterDatabase.child(mUserId).removeEventListener(mFilterListener);
            stopMatching();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProfileListener != null) {
            // mProfileListener is only set when mCurrentUser was non-null, so getUid is safe to
            // call here.
            databaseReference.child(mCurrentUser.getUid()).removeEventListener(mProfileListener);
        }
        // Stops the list listener and the adapter; the match listener was already removed in
        // onStop, which runs before this.
        stopList();
        // Recycles the rows, which removes their online listeners.
        recyclerview.setAdapter(null);
    }

    /** Stops the match query, before a new one starts or the screen stops. */
    private void stopMatching() {
        // Null before the first filter snapshot starts a match query.
        if (mMatchListener != null) {
            mMatchQuery.removeEventListener(mMatchListener);
        }
    }

    /** Stops the list query and the grid's adapter, before new ones start or the view goes. */
    private void stopList() {
        // mAdapter is only set after mListQuery and mListListener have been assigned, so both are
        // safe to use here.
        if (mAdapter != null) {
            mListQuery.removeEventListener(mListListener);
            mAdapter.stopListening();
        }
    }

    @Override
    public void onStart() {
        // Runs every time the fragment becomes visible. It re-reads the filter, and each filter
        // snapshot rebuilds the match query, the list query and the adapter.
        super.onStart();

        if (mCurrentUser != null) {
            // Saved so that onStop can find the same filter node after the user signs out.
            mUserId = mCurrentUser.getUid();

            // onStart runs each time the fragment becomes visible, and each run attaches a listener
            // to the user's filter node; onStop removes it.
            mFilterListener = mFilterDatabase.child(mUserId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // exists() is false when the user has saved no filter; the else branch then
                    // only dismisses the dialog, and the grid keeps whatever adapter it had.
                    if (dataSnapshot.exists()) {
                        // Expects "gender_show", "age_min" and "age_max" all to be present under
                        // the filter node; a missing child gives a null value at this point.
                        String sex = dataSnapshot.child("gender_show").getValue().toString();
                        String age_min = dataSnapshot.child("age_min").getValue().toString();
                        String age_max = dataSnapshot.child("age_max").getValue().toString();

                        // Integer.parseInt throws NumberFormatException if the stored text is not
                        // a plain integer, for example "18.5".
                        int MyMin = Integer.parseInt(age_min);
                        int MyMax = Integer.parseInt(age_max);

                        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                        // Matches users whose "sex" is exactly the stored gender_show string.
                        // limitToLast(30) keeps the last 30 in that ordering. Any change to those
                        // 30 runs onDataChange again, which stops the last adapter and builds and
                        // sets a fresh one.
                        Query query = rootRef.child("users").orderByChild("sex").equalTo(sex).limitToLast(30);

                        // Removes the previous match listener first, so an older filter can no
                        // longer trigger adapter rebuilds.
                        stopMatching();
                        mMatchQuery = query;
                        mMatchListener = query.addValueEventListener(new ValueEventListener() {

                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // Detaches the previous list listener and stops the old adapter
                                // before both references are replaced.
                                stopList();

                                // Same sex filter without limitToLast, so the grid shows every
                                // matching user, while the limited query above only decides when
                                // the grid is rebuilt.
                                Query query = FirebaseDatabase.getInstance().getReference("users").orderByChild("sex").equalTo(sex);

                                query.keepSynced(true);
                                mListQuery = query;
                                // Only an empty result is acted on; when there are rows, the first
                                // bind dismisses the dialog.
                                mListListener = query.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.getChildrenCount() > 0) {

                                        } else {

                                            progressDialog.dismiss();
                                            // Settings opens Filter with reason "no-content";
                                            // Close only cancels the dialog.
                                            new KAlertDialog(getContext(), KAlertDialog.WARNING_TYPE)
                                                    .setTitleText("There is nothing here")
                                                    .setContentText("Try adjusting filters in settings")
                                                    .setConfirmText("Settings")
                                                    .setCancelText("Close")
                                                    .showCancelButton(true)
                                                    .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(KAlertDialog kAlertDialog) {
                                                            Intent i = new Intent(getContext(), Filter.class);
                                                            i.putExtra("reason", "no-content");
                                                            startActivity(i);
                                                            kAlertDialog.dismissWithAnimation();
                                                        }
                                                    })
                                                    .setCancelClickListener(new KAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(KAlertDialog kAlertDialog) {
                                                            kAlertDialog.cancel();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                                // The adapter uses the same query the empty check listens on, so
                                // the grid and the warning see the same result set.
                                FirebaseRecyclerOptions<Item_Nearby_Model> options =
                                        new FirebaseRecyclerOptions.Builder<Item_Nearby_Model>()
                                                .setQuery(query, Item_Nearby_Model.class)
                                                .build();

                                FirebaseRecyclerAdapter<Item_Nearby_Model, UsersViewHolders> firebaseRecyclerAdapter
                                        = new FirebaseRecyclerAdapter<Item_Nearby_Model, UsersViewHolders>(options) {
                                    @Override
                                    protected void onBindViewHolder(@NonNull UsersViewHolders usersViewHolders, int i, @NonNull Item_Nearby_Model users) {
                                        //Test for empty
                                        if (users.getName() != null && !users.getName().equals("0")) {
                                            users.getName().length();
                                        }

                                        usersViewHolders.setName(users.getName());
                                        usersViewHolders.setAge(users.getAge());
                                        usersViewHolders.setThumbImage(users.getThumb_image(), getContext());


                                        // The key of the bound child under "users", which is the
                                        // user id; it is used both for the online listener and for
                                        // the profile click.
                                        final String user_id = getRef(i).getKey();
                                        // Keeps listening, so the online icon updates live while
                                        // the row is shown. Each bind replaces the row's listener.
                                        onViewRecycled(usersViewHolders);
                                        usersViewHolders.onlineRef = databaseReference.child(user_id);
                                        // Listens on the whole user node, so a change to any field
                                        // under it runs this callback and re-reads "online".
                                        usersViewHolders.onlineListener = usersViewHolders.onlineRef.addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot userSnapshot) {
                                                // When "online" is absent, the icon keeps whatever
                                                // visibility it had for the user this row showed
                                                // before.
                                                if (userSnapshot.hasChild("online")) {
                                                    String userOnline = userSnapshot.child("online").getValue().toString();
                                                    usersViewHolders.setUserOnline(userOnline);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                        // Dismissed on the first bind. If the query returns no
                                        // users, no bind happens and the empty warning above
                                        // dismisses it instead; without a filter, so does the
                                        // filter listener.
                                        progressDialog.dismiss();

                                        // Opens User_Profile with the bound user's id and the
                                        // device token from the model; both are taken from this
                                        // bind, so a recycled row opens the new user.
                                        usersViewHolders.mView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent profileIntent = new Intent(getContext(), User_Profile.class);
                                                profileIntent.putExtra("user_id", user_id);
                                                profileIntent.putExtra("device_token", users.getDevice_token());
                                                startActivity(profileIntent);
                                            }
                                        });

                                    }

                                    @NonNull
                                    @Override
                                    public UsersViewHolders onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                                        // Inflates item_nearby without attaching it; RecyclerView
                                        // attaches the row itself.
                                        View view = LayoutInflater.from(viewGroup.getContext())
                                                .inflate(R.layout.item_nearby, viewGroup, false);
                                        return new UsersViewHolders(view);
                                    }

                                    @Override
                                    public void onViewRecycled(@NonNull UsersViewHolders usersViewHolders) {
                                        // The row may show another user next.
                                        if (usersViewHolders.onlineListener != null) {
                                            // Nulling the field lets the next bind or recycle skip
                                            // the removal.
                                            usersViewHolders.onlineRef.removeEventListener(usersViewHolders.onlineListener);
                                            usersViewHolders.onlineListener = null;
                                        }
                                    }
                                };

                                // Without startListening the adapter receives no data and the grid
                                // stays empty. stopList() stops it.
                                firebaseRecyclerAdapter.startListening();
                                // Assigned only after startListening, which is the order stopList
                                // relies on.
                                mAdapter = firebaseRecyclerAdapter;

                                // Setting a new adapter drops the old rows, which runs
                                // onViewRecycled on them and removes their online listeners.
                                recyclerview.setAdapter(firebaseRecyclerAdapter);

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    } else {
                        // Without a saved filter no query runs, so nothing else would dismiss the
                        // dialog.
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A denied or failed filter read still dismisses the dialog.
                    progressDialog.dismiss();
                }
            });

        } else {

            // Take user to Signup page if logged in session is not active
            Intent intent = new Intent(getContext(), SignupActivity.class);
            // Reached when mCurrentUser was null at onCreateView; no listeners are attached in
            // this case.
            startActivity(intent);

        }

    }

    /**
     * Listens on the whole "users" node and shows the profile-picture warning when it has no
     * children at all. The listener is added on each call and is not stored.
     */
    private void toggleEmptyMsgs() {
        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        String Uid = mCurrentUser.getUid();
        databaseReference.keepSynced(true);
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getChildrenCount() > 0) {
                } else {
                    new KAlertDialog(getContext(), KAlertDialog.WARNING_TYPE)
                            .setTitleText("First things first")
                            .setContentText("You need to upload a profile pic with your face in it!")
                            .setConfirmText("Go to upload!")
                            .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(KAlertDialog kAlertDialog) {
                                    Intent i = new Intent(getContext(), EditProfile.class);
                                    i.putExtra("reason", "pic");
                                    startActivity(i);
                                    kAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    // For use of Firebase Database Recycler Adapter
    public static class UsersViewHolders extends RecyclerView.ViewHolder {
        View mView;
        // The listener for the bound user's online status
        DatabaseReference onlineRef;
        /**
         * Non-null only while a listener is attached; onViewRecycled removes it and clears the
         * field.
         */
        ValueEventListener onlineListener;
        public UsersViewHolders(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setName(String name) {
            // findViewById runs on each call; the cell's views are not cached.
            TextView item_nearby_text_id = mView.findViewById(R.id.nearby_text_id);
            item_nearby_text_id.setText(name);
        }

        public void setAge(int age) {
            TextView item_nearby_text_age = mView.findViewById(R.id.nearby_text_age);
            // Converts the int to text, so 27 shows as "27".
            item_nearby_text_age.setText(age + "");

        }

        public void setThumbImage(String profile_image, Context context) {
            RoundedImageView img_nearby_item_thumb = mView.findViewById(R.id.nearby_img_id);
            // The load_pic placeholder shows until the image loads into the cell.
            Picasso.get()
                    .load(profile_image)
                    .placeholder(R.drawable.load_pic)
                    .into(img_nearby_item_thumb);
        }

        public void setUserOnline(String online_status) {
            ImageView userOnlineView = mView.findViewById(R.id.user_online_icon);
            // Only the exact string "true" shows the icon; any other value, such as "false" or a
            // timestamp, hides it.
            if (online_status.equals("true")) {
                userOnlineView.setVisibility(View.VISIBLE);
            } else {
                userOnlineView.setVisibility(View.GONE);
            }
        }
    }
}
