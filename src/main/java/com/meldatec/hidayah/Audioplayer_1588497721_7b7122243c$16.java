package com.meldatec.hidayah;

/**
 * Download listener bound to one player and item. The result is handed back to the player for that
 * item.
 */
final class Audioplayer_1588497721_7b7122243c$16 implements DownloadTask.Listener {
    final Audioplayer_1588497721_7b7122243c player;
    final AudioItem item;

    Audioplayer_1588497721_7b7122243c$16( Audioplayer_1588497721_7b7122243c audioplayer_1588497721_7b7122243c, AudioItem audioItem )
    {
        super();
        this.player = audioplayer_1588497721_7b7122243c;
        this.item = audioItem;
    }

    @Override
    public final void onResult( DownloadResult result )
    {
        Audioplayer_1588497721_7b7122243c.access$3300( player, item, result );
    }

    /**
     * Any other code leaves the player's previous lastErrorMessage unchanged.
     */
    @Override
    public final void onError( String value, int n )
    {
        // Only codes -3 and -1 keep the message
        if ( n == -3
          || n == -1 )
        {
            this.player.lastErrorMessage = value;
        }
    }
}
