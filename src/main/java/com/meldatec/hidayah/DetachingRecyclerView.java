/*
 * A RecyclerView that removes its adapter whenever it is detached from its window.
 */
package com.meldatec.hidayah;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView( Context context ) {
        super( context );
    }

    public DetachingRecyclerView( Context context, AttributeSet attributeSet ) {
        super( context, attributeSet );
    }

    public DetachingRecyclerView( Context context, AttributeSet attributeSet, int i ) {
        super( context, attributeSet, i );
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true with a null adapter removes and recycles the current item views instead of
        // keeping them for a later adapter.
        swapAdapter( null, true );
    }
}
