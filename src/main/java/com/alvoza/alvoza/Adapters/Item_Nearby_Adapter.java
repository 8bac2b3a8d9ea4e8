/*
 * Declares an empty abstract RecyclerView adapter whose view holders are
 * Recommended.UsersViewHolders.
 */
package com.alvoza.alvoza.Adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoza.alvoza.Fragments.Recommended;

public abstract class Item_Nearby_Adapter extends RecyclerView.Adapter<Recommended.UsersViewHolders> {
}
