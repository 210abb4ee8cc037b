/*
 * Binds each playlist entry to a row inflated from the given layout. A row shows the entry's
 * title, or its URI when the title is empty, and hides the description when there is none. Rows
 * pass taps and context-menu creation to the two listeners with the holder's current adapter
 * position, so callers look the track up through getItem. The playlist can be swapped at any time,
 * and a null playlist shows no rows.
 */
package com.meldatec.hidayah;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a playlist: title and description, the current track in bold. A tap reports the row
 * to the click listener; a long press builds the row's context menu through the menu listener.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackHolder> {
    public interface TrackClickListener {
        void onTrackClick(int position);
    }

    public interface TrackContextMenuListener {
        void onCreateTrackMenu(ContextMenu menu, int position);
    }

    class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;

        TrackHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is the row's position at the moment of the tap and can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed; the listener receives
            // the value unchanged.
            clickListener.onTrackClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menuListener.onCreateTrackMenu(menu, getAdapterPosition());
        }
    }

    private final LayoutInflater inflater;
    private final TrackClickListener clickListener;
    private final TrackContextMenuListener menuListener;
    private final int rowLayout;
    /**
     * Not final because setPlaylist replaces it; it may be null.
     */
    private Playlist playlist;

    public TrackListAdapter(Context context, TrackClickListener clickListener, TrackContextMenuListener menuListener,
                            Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** Shows another list. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Uses a full refresh, since the new list may differ in size and order.
        notifyDataSetChanged();
    }

    /** The row's track, or null. */
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        // getItemCount is 0 for a null playlist, so binding only happens while a playlist is set.
        AudioItem item = getItem(position);
        holder.title.setText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
        // Only the row whose position equals the playlist's current index is bold. Other rows keep
        // their old typeface until they are bound again.
        holder.title.setTypeface(null, position == playlist.getCurrentIndex() ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item.description);
        // GONE rather than INVISIBLE, so a row without a description shrinks to the title's
        // height.
        holder.description.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.getSize() : 0;
    }
}
