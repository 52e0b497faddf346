/*
 * Shows only the playlist songs owned by the device guid passed to newInstance, each with a
 * checkbox, so the user can pick songs to remove. The first option runs CancelOptionImpl and the
 * second runs RemoveOptionImpl on the checked rows, which then finishes the host activity because
 * this is a CheckableListFragment.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.os.Bundle;

import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.provider.MlsContents;

public class RemoveSongListFragment extends CheckableListFragment {
    private static final String TAG = RemoveSongListFragment.class.getSimpleName();
    private static final String ARGS_MY_DEVICE_GUID = "args_my_device_guid";

    public static RemoveSongListFragment newInstance(String myDeviceGuid) {
        RemoveSongListFragment fg = new RemoveSongListFragment();
        fg.changeCommonListFragmentTag(TAG);
        Bundle args = new Bundle();
        args.putString(ARGS_MY_DEVICE_GUID, myDeviceGuid);
        fg.setArguments(args);
        return fg;
    }

    @Override
    protected void onInitializeView(CommonListAdapter adapter, int screenMode) {
        // Builds its own adapter with checkboxes enabled and passes it to the base class in place
        // of the adapter argument.
        CommonListAdapter listAdapter = new CommonListAdapter.Builder(mContext)
        .setMainTextColumn("title")
        .setSubTextColumn("artist")
        .setAlbumIdColumn("album_id")
        .setOwnerGuid(getArguments().getString(ARGS_MY_DEVICE_GUID))
        .setCheckBoxEnabled(true)
        .build();

        super.onInitializeView(listAdapter, screenMode);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        QueryArgs args = new QueryArgs();
        args.uri = MlsContents.Playlist.CONTENT_URI;
        // The guid is bound as a selection argument, so rows from other devices never reach the
        // list.
        args.selection = "guid = ?";
        args.selectionArgs = new String[] { getArguments().getString(ARGS_MY_DEVICE_GUID) };
        args.projection = new String[] {
                "_id",
                "title",
                "artist",
                "album",
                "album_id",
                "guid",
                "name", };

        return args;
    }

    @Override
    public void setFirstOptionClickListener(MlsBaseFragment.OnOptionClickListener listener) {
        // Both overrides ignore the passed listener and install fixed cancel and remove handlers.
        super.setFirstOptionClickListener(new CancelOptionImpl());
    }

    @Override
    public void setSecondOptionClickListener(MlsBaseFragment.OnOptionClickListener listener) {
        super.setSecondOptionClickListener(new RemoveOptionImpl());
    }
}
