package com.obsatix.app;

import android.database.DataSetObserver;

class CursorChangeObserver extends DataSetObserver {
    final SongQueryHandler3 owner;

    CursorChangeObserver(SongQueryHandler3 owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        // Keeps playOrder in step with the current cursor's rows after each data change.
        super.onChanged();
        // if data change we need to reload song ids
        owner.owner.loadSongIds(owner.owner.owner.cursor);

    }
}
