/*
 * Keeps the playback queue as an in-memory copy of the song ids in the playlist content provider,
 * along with an optional shuffled copy and a current index. setPlaylist and removePlaylist write
 * the provider table first. They then reload the ids through createPlaylist, rebuild or trim the
 * shuffle list and broadcast PLAYLIST_CHANGED. Navigation reads through getPlaylist, which returns
 * the shuffle list when shuffle is on, so mIndex always refers to the list in use and must be
 * re-mapped whenever the mode or the list changes. Play mode packs shuffle and repeat flags, plus
 * a version bit, into one int.
 */
package com.sec.android.app.mediasync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.songlibrary.SongInfo;
import com.sec.android.app.mediasync.util.ContentResolverWrapper;
import com.sec.android.app.mediasync.util.PlaylistUtils;

import java.util.ArrayList;
import java.util.Random;

public class PlaylistControlManager {
    private static final String TAG = PlaylistControlManager.class.getSimpleName();

    private final Context mContext;
    /**
     * Ids in the order the provider query returned them; null before the first load and whenever
     * the table is empty.
     */
    private long[] mPlaylist;
    /**
     * A position in whatever getPlaylist() returns, which is the shuffle list in shuffle mode, not
     * mPlaylist.
     */
    private int mIndex;

    // shuffle playlist
    private long[] mShufflePlaylist;
    private boolean mIsShuffle = false;
    private int mRepeatMode = PlayMode.REPEAT_OFF;

    /**
     * Result of reading the table: playlist is null when the query fails or the table is empty,
     * addedIds holds the rows from a given position onward, and index is the position of a
     * requested id, or 0 if it is absent.
     */
    private static class PlaylistInfo {
        public long[] playlist;
        public long[] addedIds;
        public int index = 0;
    }

    public interface PlayMode {
        public static final int OLD_VERSION_SHUFFLE_OFF = 0x10000002;
        public static final int OLD_VERSION_REPEAT_OFF = 0x20000004;
        public static final int OLD_VERSION = 0x30000006;

        /**
         * New-style values all carry this bit, with shuffle in the low bits and repeat in 0x1000
         * to 0x4000; for example, SHUFFLE_ON | REPEAT_ALL is 0x02001001.
         */
        public static final int VERSION = 0x02000000;

        public static final int SHUFFLE_ON = VERSION | 0x00000001;
        public static final int SHUFFLE_OFF = VERSION | 0x00000002;

        public static final int REPEAT_ALL = VERSION | 0x00001000;
        public static final int REPEAT_ONE = VERSION | 0x00002000;
        public static final int REPEAT_OFF = VERSION | 0x00004000;
    }

    public PlaylistControlManager(Context context) {
        mContext = context;
    }

    /**
     * In add mode the songs added are the rows past the old list length. For example, with 5 ids
     * before and 8 rows after, addedIds holds rows 5 to 7 and index is the current song's new
     * position.
     */
    public SongInfo[] setPlaylist(long[] ids, boolean addMode, String orderBy, String deviceIp) {
        iLog.d(TAG, "setPlaylist() - len: " + ids.length + " addToPlaylist: " + addMode + " orderBy: " + orderBy);

        // The database is written first so that createPlaylist reads the updated rows.
        PlaylistUtils.updatePlaylistDb(ids, addMode, orderBy, deviceIp, mContext);

        PlaylistInfo info;
        // Add mode with no existing list acts as a replace, so every row is reported as added.
        if (addMode && mPlaylist != null) {
            // getCurrentSongId reads the old list in use, before mPlaylist is overwritten.
            info = createPlaylist(getCurrentSongId(), mPlaylist.length);
        } else {
            info = createPlaylist(-1);
            mShufflePlaylist = null;
        }

        mPlaylist = info.playlist;
        mIndex = info.index;

        SongInfo[] addedSongInfoList = PlaylistUtils.getSongInfoListFromPlaylistDb(info.addedIds, mContext);

        iLog.d(
                TAG,
                "setPlaylist() - result - len: " + (mPlaylist == null ? "null" : mPlaylist.length) + " index: " + mIndex + " addedSongInfoList length: "
                        + (addedSongInfoList == null ? "null" : addedSongInfoList.length));
        // Must run after mPlaylist and mIndex are assigned, because it reads mPlaylist[mIndex].
        makeShufflePlaylist();

        mContext.sendBroadcast(new Intent("samsung.musicliveshare.intent.action.PLAYLIST_CHANGED"));

        return addedSongInfoList;
    }
    
    public SongInfo[] setPlaylist(SongInfo[] songInfoList, boolean firstRequest, int deviceType) {
        
        PlaylistUtils.updatePlaylistDb(songInfoList, firstRequest, deviceType, mContext);
        
        PlaylistInfo info;
        // A first request replaces the playlist; otherwise this overload appends to it.
        if (mPlaylist != null && !firstRequest) {
            info = createPlaylist(getCurrentSongId(), mPlaylist.length);
        } else {
            info = createPlaylist(-1);
            mShufflePlaylist = null;
        }
        
        mPlaylist = info.playlist;
        mIndex = info.index;
        
        iLog.d(
                TAG,
                "setPlaylist() - result - len: " + (mPlaylist == null ? "null" : mPlaylist.length) + " index: " + mIndex + " info.addedIds length: "
                        + (info.addedIds == null ? "null" : info.addedIds.length));
        
        // Reads SongInfo rows only for the ids createPlaylist marked as added.
        SongInfo[] addedSongInfoList = PlaylistUtils.getSongInfoListFromPlaylistDb(info.addedIds, mContext);
        makeShufflePlaylist();

        mContext.sendBroadcast(new Intent("samsung.musicliveshare.intent.action.PLAYLIST_CHANGED"));

        return addedSongInfoList;
    }

    /**
     * Returns the provider's delete count; the list is reloaded only when at least one row was
     * deleted.
     */
    public int removePlaylist(long[] ids, boolean notify) {
        long currentSongId;
        int removedSongCount;

        removedSongCount = removePlaylistDb(ids);

        PlaylistInfo info;
        if (removedSongCount > 0) {
            // Must run before mPlaylist is replaced, since it scans the old list from the old
            // mIndex; a result of -1 leaves the new index at 0.
            long newAudioId = getNewSongId(ids);
            info = createPlaylist(newAudioId);
            mPlaylist = info.playlist;
            mIndex = info.index;
        }

        currentSongId = getCurrentSongId();
        iLog.d(TAG, "removePlaylist() length: " + (mPlaylist == null ? "null" : mPlaylist.length) + " index: " + mIndex + " audioId: " + currentSongId
                + " removedSongCount: " + removedSongCount);

        // An empty table leaves mPlaylist null, which drops the shuffle list entirely; otherwise
        // the removed ids are taken out of it in place.
        removeShufflePlaylist(ids, (mPlaylist == null));
        // createPlaylist gave a position in mPlaylist; in shuffle mode it becomes the same song's
        // position in the shuffle list.
        if (removedSongCount > 0) {
            setPlaylistIndex(mIndex);
        }

        if (notify) {
            mContext.sendBroadcast(new Intent("samsung.musicliveshare.intent.action.PLAYLIST_CHANGED"));
        }

        return removedSongCount;
    }

    /**
     * Returns the first id at or after the current position, in the list in use, that is not
     * being removed, or -1 if there is none. Searches forward only and does not wrap.
     */
    private long getNewSongId(long[] removePlaylist) {
        long newSongId = -1;
        boolean isRemoved;
        int lenPlaylist = getPlaylist().length;
        int lenRemovePlaylist = removePlaylist.length;

        // Example: with list [10, 20, 30, 40], mIndex 1 and ids {20, 30} being removed, the scan
        // skips 20 and 30 and returns 40.
        for (int i = mIndex; i < lenPlaylist; i++) {
            isRemoved = false;

            for (int j = 0; j < lenRemovePlaylist; j++) {
                if (getPlaylist()[i] == removePlaylist[j]) {
                    isRemoved = true;
                    break;
                }
            }
            if (!isRemoved) {
                newSongId = getPlaylist()[i];
                break;
            }
        }

        iLog.d(TAG, "getNewAudioId() - currentSongId: " + getPlaylist()[mIndex] + " newSongId: " + newSongId);

        return newSongId;
    }

    /**
     * ids must be non-empty: with none, setLength(-1) throws before any delete runs.
     */
    private int removePlaylistDb(long[] ids) {

        int len = ids.length;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < len; i++) {
            sb.append(ids[i]).append(',');
        }
        // Drops the trailing comma, so ids {3, 7} give "_id IN (3,7)".
        sb.setLength(sb.length() - 1);

        String where = "_id IN (" + sb.toString() + ")";

        return ContentResolverWrapper.delete(mContext, MlsContents.Playlist.CONTENT_URI, where, null);
    }

    private PlaylistInfo createPlaylist(long currentAudioId) {
        return createPlaylist(currentAudioId, 0);
    }

    /**
     * Reads only the _id column with no selection or sort, so the positions follow the provider's
     * row order.
     */
    private PlaylistInfo createPlaylist(long currentAudioId, int newItemIndex) {
        PlaylistInfo info = new PlaylistInfo();
        Cursor cursor = ContentResolverWrapper.query(mContext, MlsContents.Playlist.CONTENT_URI, new String[] { "_id" }, null, null, null);
        if (cursor == null) {
            // A null cursor or empty table returns playlist null and index 0, which callers store
            // as is.
            return info;
        }

        try {
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return info;
            }

            int len = cursor.getCount();
            info.playlist = new long[len];
            // newItemIndex must not exceed the row count, or this allocation throws; with 8 rows
            // and newItemIndex 5 the array holds 3 ids.
            info.addedIds = new long[len - newItemIndex];
            int i, count = 0;
            long id;

            for (i = 0; i < len; i++) {
                id = cursor.getLong(0);
                info.playlist[i] = id;
                if (id == currentAudioId) {
                    // There is no break, so if an id appears more than once, the last match sets
                    // the index.
                    info.index = i;
                }
                // The same test as i >= newItemIndex.
                if (i > (newItemIndex - 1)) {
                    info.addedIds[count++] = id;
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    public int getSongCount() {
        return (mPlaylist != null ? mPlaylist.length : 0);
    }

    /**
     * Returns -1 when there is no list or mIndex is past its end.
     */
    public long getCurrentSongId() {
        long currentSongId;
        if (getPlaylist() != null && getPlaylist().length > mIndex) {
            currentSongId = getPlaylist()[mIndex];
        } else {
            currentSongId = -1;
        }

        iLog.d(TAG, "getCurrentSongId() - currentSongId: " + currentSongId);

        return currentSongId;
    }

    /**
     * Wraps from the first position to the last; with moveIndex false it only peeks. With length 4
     * and mIndex 0, it returns the id at position 3.
     */
    public long getPrevSongId(boolean moveIndex) {
        long songId = -1;
        if (getPlaylist() != null) {
            int index = mIndex - 1;
            if (index < 0) {
                index = getPlaylist().length - 1;
            }
            if (moveIndex)
                mIndex = index;
            songId = getPlaylist()[index];
        }

        return songId;
    }

    /**
     * Wraps from the last position to 0 whatever the repeat mode; only isLastSong looks at
     * REPEAT_OFF.
     */
    public long getNextSongId(boolean moveIndex) {
        long songId = -1;
        if (getPlaylist() != null) {
            int index = mIndex + 1;
            if (index == getPlaylist().length) {
                index = 0;
            }
            if (moveIndex)
                mIndex = index;
            songId = getPlaylist()[index];
        }

        return songId;
    }

    /**
     * index is a position in mPlaylist. In shuffle mode it is translated to the same song's
     * position in the shuffle list, and mIndex is left unchanged if the song is not found there.
     */
    public void setPlaylistIndex(int index) {
        long songId;
        long[] shufflePlaylist;
        if (mPlaylist != null) {
            if (mIsShuffle) {
                songId = mPlaylist[index];
                shufflePlaylist = mShufflePlaylist;
                for (int i = 0, len = shufflePlaylist.length; i < len; i++) {
                    if (shufflePlaylist[i] == songId) {
                        mIndex = i;
                        break;
                    }
                }
            } else {
                mIndex = index;
            }
        }

        iLog.d(TAG, "setPlaylistIndex() - mPlaylist: " + mPlaylist + " mShufflePlaylist: " + mShufflePlaylist +
                " mIsShuffle: " + mIsShuffle + " index: " + index + " mIndex: " + mIndex);
    }

    /**
     * Searches the list in use, takes the first match and leaves mIndex unchanged if the id is
     * absent.
     */
    public void setPlaylistIndex(long songId) {
        if (getPlaylist() != null) {
            long[] playlist = getPlaylist();
            for (int i = 0, len = playlist.length; i < len; i++) {
                if (playlist[i] == songId) {
                    mIndex = i;
                    break;
                }
            }
        }
    }

    public boolean existPlaylist() {
        return mPlaylist != null;
    }

    /**
     * The single place that chooses the list mIndex points into.
     */
    private long[] getPlaylist() {
        return (mIsShuffle ? mShufflePlaylist : mPlaylist);
    }

    /**
     * True only at the final position under REPEAT_OFF; REPEAT_ALL and REPEAT_ONE never report a
     * last song.
     */
    public boolean isLastSong() {
        boolean last = false;
        if ((mRepeatMode == PlayMode.REPEAT_OFF) && getPlaylist() != null && (mIndex + 1) == getPlaylist().length) {
            last = true;
        }

        iLog.d(TAG, "isLastSong() - last: " + last);

        return last;
    }

    // for shuffle
    private void makeShufflePlaylist() {
        iLog.d(TAG, "<shuffle> makeShufflePlaylist() - mShufflePlaylist: " + mShufflePlaylist);

        // This default is never used: when mPlaylist is null the overload returns before reading
        // it.
        long currentSongId = 1;

        // Called by setPlaylist, where mIndex is the current song's position in the new mPlaylist.
        // Passing mIsShuffle as resetIndex matters. In shuffle mode the current song moves to
        // position 0, so the index must follow it. Otherwise mIndex points into mPlaylist, which
        // is unchanged.
        if (mPlaylist != null) {
            currentSongId = mPlaylist[mIndex];
        }

        makeShufflePlaylist(currentSongId, mIsShuffle);
    }

    /**
     * Puts currentSongId first, then draws the other ids at random without replacement. Every copy
     * of currentSongId is left out of the rest. For example, [4, 8, 15] with current 8 gives 8
     * followed by 4 and 15 in random order.
     */
    public void makeShufflePlaylist(long currentSongId, boolean resetIndex) {
        iLog.d(TAG, "<shuffle> makeShufflePlaylist() - currentSongId: " + currentSongId);

        if (mPlaylist == null) {
            iLog.d(TAG, "<shuffle> makeShufflePlaylist() - mPlaylist is null");
            return;
        }

        ArrayList<Long> shuffleQueue = new ArrayList<Long>();
        shuffleQueue.add(currentSongId);

        ArrayList<Long> tempQueue = new ArrayList<Long>();
        long[] songQueue = mPlaylist;

        long id;
        for (int i = 0, len = songQueue.length; i < len; i++) {
            id = songQueue[i];
            if (id != currentSongId) {
                tempQueue.add(id);
            }
        }

        int count = tempQueue.size();
        // Seeded with the current time, so each rebuild gives a different order.
        Random r = new Random(System.currentTimeMillis());
        for (int i = 0; i < count; i++) {
            int index = r.nextInt(tempQueue.size());
            shuffleQueue.add(tempQueue.get(index));
            tempQueue.remove(index);
        }

        mShufflePlaylist = new long[shuffleQueue.size()];

        for (int i = 0, len = shuffleQueue.size(); i < len; i++) {
            mShufflePlaylist[i] = shuffleQueue.get(i);
        }

        // Position 0 holds the current song, so resetting keeps playback on it.
        if (resetIndex) {
            mIndex = 0;
        }
    }

    /**
     * Keeps the existing shuffled order of the remaining songs rather than reshuffling.
     */
    private void removeShufflePlaylist(long[] removeIds, boolean isPlaylistEmpty) {
        iLog.d(TAG, "<shuffle> removeShufflePlaylist() - ids.length: " + removeIds.length + ", removedAll: " + isPlaylistEmpty);

        if (isPlaylistEmpty) {
            mShufflePlaylist = null;
            return;
        }

        if (mShufflePlaylist == null) {
            return;
        }

        ArrayList<Long> tempQueue = new ArrayList<Long>();

        for (long id : mShufflePlaylist) {
            tempQueue.add(id);
        }

        for (long id : removeIds) {
            // Long.valueOf selects remove(Object), which deletes the first equal element; a plain
            // long would widen into no overload and an int would remove by position.
            tempQueue.remove(Long.valueOf(id));
        }

        int tempQueueLen = tempQueue.size();
        long[] shuffleQueue = new long[tempQueueLen];

        for (int i = 0; i < tempQueueLen; i++) {
            shuffleQueue[i] = tempQueue.get(i);
        }

        mShufflePlaylist = shuffleQueue;
    }

    public void setShuffle(boolean enabled) {
        iLog.d(TAG, "<shuffle> setShuffle() - enabled: " + enabled + ", mShufflePlaylist: " + mShufflePlaylist);
        // The current song, read from the list in use before the mode changes.
        long songId = getCurrentSongId();
        mIsShuffle = enabled;

        if (mPlaylist != null) {
            if (!enabled) {
                // Finds the current song in the ordered list so playback position is kept.
                for (int i = 0, listlen = mPlaylist.length; i < listlen; i++) {
                    if (songId == mPlaylist[i]) {
                        mIndex = i;
                        break;
                    }
                }
            } else {
                // When turning shuffle on from off, mIndex still indexes mPlaylist, so this passes
                // the current song and it lands at position 0.
                makeShufflePlaylist(mPlaylist[mIndex], true);
            }
        }
    }

    public boolean getShuffle() {
        iLog.d(TAG, "<shuffle> getShuffle() - mIsShuffle: " + mIsShuffle);
        return mIsShuffle;
    }

    /**
     * Stores the raw value; isLastSong compares it exactly with REPEAT_OFF.
     */
    public void setRepeatMode(int mode) {
        mRepeatMode = mode;
    }

    public int getRepeatMode() {
        iLog.d(TAG, "<shuffle> getRepeatMode() - mRepeatMode: " + mRepeatMode);
        return mRepeatMode;
    }

    public int getPlayMode() {
        // Example: shuffle on with REPEAT_ALL gives 0x02000001 | 0x02001000 = 0x02001001.
        return (mIsShuffle ? PlayMode.SHUFFLE_ON : PlayMode.SHUFFLE_OFF) | mRepeatMode;
    }

    /**
     * The old-version value must match exactly and resets both settings. Every other test includes
     * the VERSION bit, so a mode without it leaves both fields as they were.
     */
    public void setPlayMode(int mode) {
        StringBuilder shuffleLog = new StringBuilder("shuffle ");
        StringBuilder repeatLog = new StringBuilder("repeat ");

        if (mode == PlayMode.OLD_VERSION) {
            mIsShuffle = false;
            mRepeatMode = PlayMode.REPEAT_OFF;
            shuffleLog.append("off");
            repeatLog.append("off");
        } else {
            // SHUFFLE_ON is tested first, so a mode carrying both shuffle bits turns shuffle on.
            if ((mode & PlayMode.SHUFFLE_ON) == PlayMode.SHUFFLE_ON) {
                mIsShuffle = true;
                shuffleLog.append("on");
            } else if ((mode & PlayMode.SHUFFLE_OFF) == PlayMode.SHUFFLE_OFF) {
                mIsShuffle = false;
                shuffleLog.append("off");
            }

            // REPEAT_ALL takes priority over OFF and ONE, so 0x02004002 gives shuffle off and
            // repeat off, while adding 0x1000 would give repeat all.
            if ((mode & PlayMode.REPEAT_ALL) == PlayMode.REPEAT_ALL) {
                mRepeatMode = PlayMode.REPEAT_ALL;
                repeatLog.append("all");
            } else if ((mode & PlayMode.REPEAT_OFF) == PlayMode.REPEAT_OFF) {
                mRepeatMode = PlayMode.REPEAT_OFF;
                repeatLog.append("off");
            } else if ((mode & PlayMode.REPEAT_ONE) == PlayMode.REPEAT_ONE) {
                mRepeatMode = PlayMode.REPEAT_ONE;
                repeatLog.append("one");
            }
        }

        iLog.i(TAG, "<shuffle> setPlayMode() - " + shuffleLog + " / " + repeatLog);
    }

    public long[] getShufflePlaylist() {
        // Returns the field itself, so a caller that writes into the array changes the queue.
        return mShufflePlaylist;
    }

    public void setShufflePlaylist(long[] shufflePlaylist) {
        iLog.i(TAG, "<shuffle> setShufflePlaylist() - shufflePlaylist: " + shufflePlaylist);
        // Stores the array as given and does not adjust mIndex, so the caller must keep the two
        // consistent.
        mShufflePlaylist = shufflePlaylist;
    }
}
