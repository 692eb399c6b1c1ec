/*
 * Binds a list of public games to a grid: each cell shows the game's name, a player-count line and
 * a logo loaded through DorrenexGlide. The list is held by reference as passed, and a null list
 * gives an empty grid because getCount then returns 0.
 */
package com.dorrenex.dorrenex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.DorrenexPublicGame;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;

import java.util.List;

public class PublicGamesGrid extends BaseAdapter {

    private final List<DorrenexPublicGame> publicGamesList;
    private Context mContext;

    public PublicGamesGrid(Context context, final List<DorrenexPublicGame> items) {
        mContext = context;
        this.publicGamesList = items;
    }

    @Override
    public int getCount() {
        if(publicGamesList == null)return 0;
        return publicGamesList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DorrenexPublicGame item = publicGamesList.get(position);

        View gridView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.grid_public_games, null);
        }

        TextView publicGameNameTextView = gridView.findViewById(R.id.public_game_name_textView);
        publicGameNameTextView.setText(item.name);

        // %d needs an integral countOfGamers; with 12 players the line reads "12 jugadores".
        String gameDescription = String.format("%d jugadores", item.countOfGamers);
        TextView publicGameDescriptionTextView = gridView.findViewById(R.id.public_game_description_textView);
        publicGameDescriptionTextView.setText(gameDescription);

        String imageUrl = item.logoUrl();
        ImageView avatarImageView = gridView.findViewById(R.id.public_game_avatar_ImageView);
        // Glide first shows a thumbnail at half the requested size, applies CircleTransform, and
        // with DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
        DorrenexGlide.with(mContext)
                .load(imageUrl)
                .thumbnail(0.5f)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarImageView);

        return gridView;
    }
}
