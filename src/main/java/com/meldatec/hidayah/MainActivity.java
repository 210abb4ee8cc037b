/*
 * Shows the app's entry screen as a list of two tappable entries, each drawn from the same
 * position in the parallel TITLES and ICONS arrays. The adapter inflates one main_entry view per
 * row, fills its title and icon, and sends taps to open, which picks what to start by the row's
 * position.
 */
package com.meldatec.hidayah;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The launcher: a grid of the app's screens, the audio player and the Google Play link.
 */
public class MainActivity extends AndromoActivity {
    /**
     * Parallel arrays: index i of each describes row i, and that index is also the one open()
     * switches on, so the lengths, orders and open()'s branches must change together; a title
     * without an icon would throw in onBindViewHolder.
     */
    private static final int[] TITLES = {R.string.Audioplayer_1588497709_e6c289f625_activity_title, R.string.googleplay_title};
    private static final int[] ICONS = {R.drawable.ic_entry_audio, R.drawable.ic_entry_market};

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
        RecyclerView grid = (RecyclerView) findViewById(R.id.grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The row is inflated with attachToRoot false because the RecyclerView adds the
                // view itself; the empty anonymous subclass is needed because
                // RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_entry, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.entry_title)).setText(TITLES[position]);
                Glide.with(MainActivity.this).load(ICONS[position]).into((ImageView) holder.itemView.findViewById(R.id.entry_icon));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when tapped, not when bound, so it stays right
                        // after rows move; a position that is neither 0 nor 1 (such as -1 while
                        // the list changes) makes open do nothing.
                        open(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return TITLES.length;
            }
        });
    }

    /**
     * Position 0 starts the audio player activity, position 1 calls runIntent on a new
     * Googleplay_1588497724_0f7eb04fff; any other value is ignored.
     */
    private void open(int position) {
        if (position == 0) {
            startActivity(new Intent(this, Audioplayer_1588497709_e6c289f625.class));
        } else if (position == 1) {
            new Googleplay_1588497724_0f7eb04fff().runIntent(this);
        }
    }
}
