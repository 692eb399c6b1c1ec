package com.dorrenex.dorrenex.adapters;

import android.content.Context;

import com.dorrenex.dorrenex.fragments.games.GameMatchesRecyclerViewAdapter;
import com.dorrenex.dorrenex.models.DorrenexMatch;

import java.util.List;

/**
 * The match rows of AddPredictionsActivity: entered and saved as in a game's matches tab. No
 * screen listens to row clicks here.
 */
public class AddPredictionRecyclerViewAdapter extends GameMatchesRecyclerViewAdapter {

    public AddPredictionRecyclerViewAdapter(Context context, List<DorrenexMatch> items, int gameId) {
        super(items, gameId, null);
    }
}
