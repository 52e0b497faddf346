/*
 * Shows a volume dialog with a master seek bar above a list of devices read from the device
 * content provider, each row holding a seek bar tagged with its device id. Drags, DPAD keys and
 * hardware volume keys go through handleVolume or setMasterVolume, which set the local audio
 * volume, update the bars and post provider and service updates through mVolumeHandler. A dismiss
 * timer closes the dialog after three seconds without interaction; each interaction cancels it and
 * restarts it later, and both expiry and cancel broadcast MY_DEVICE_VOLUME_CHANGED. While resumed,
 * the fragment turns the media volume listener off and refreshes slave rows on
 * SLAVE_VOLUME_CHANGED broadcasts. mVolumeDeviceId and mAdjustedVolume carry the bar in use from
 * one listener callback to the next.
 */
package com.sec.android.app.mediasync.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SeekBar;
import android.widget.SeekBarHover;
import android.widget.TextView;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.MlsAudioManager;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.ContentResolverWrapper;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

public class VolumeDialogFragment extends MlsBaseDialogFragment{

    public static final String TAG = VolumeDialogFragment.class.getSimpleName();

    /**
     * Used as the dual-color overlap point of a bar when the audio path is earjack or Bluetooth
     * headset; NO_EAR_SHOCK is passed in every other case.
     */
    private static final int EAR_SHOCK_VOLUME_VALUE = 10;
    /**
     * Message codes for mVolumeHandler; DISMISS_DIALOG shares the value 0 but goes to a different
     * handler, so the codes do not clash.
     */
    private static final int SET_ALL_DEVICE_VOLUME = 0;
    private static final int SET_DEVICE_VOLUME = 1;
    /**
     * Delay in milliseconds before a pending DISMISS_DIALOG message fires.
     */
    private static final int DISMISS_DELAYED_TIME = 3000;
    private static final int DISMISS_DIALOG = 0;
    private static final int NO_EAR_SHOCK = -1;

    private static final String ARGS_CHANNEL = "args_channel";
    private static final String ARGS_MASTER_DEVICE_ID = "args_master_device_id";

    /**
     * Tag of the master seek bar; handleVolume compares against it to send changes to
     * setMasterVolume instead of looking up a device.
     */
    private static final long MASTER_VOLUME_ID = -1;

    private DeviceListAdapter mAdapter;
    private MlsAudioManager mAudioManager;
    /**
     * Tag of the bar last touched or moved by the user; it stays 0 until the first touch.
     */
    private long mVolumeDeviceId;
    /**
     * Last volume for the tracked bar, committed with a provider update when a drag ends or a DPAD
     * key is released.
     */
    private int mAdjustedVolume;
    private String mColumnSpeakerType; // speaker type column chosen by channel count

    /**
     * A channel of 2 selects the 2ch speaker type column in initView; any other value selects the
     * 5ch column.
     */
    public static VolumeDialogFragment newInstance(int channel, long masterDeviceId) {
        VolumeDialogFragment f = new VolumeDialogFragment();
        Bundle args = new Bundle();

        args.putInt(ARGS_CHANNEL, channel);
        args.putLong(ARGS_MASTER_DEVICE_ID, masterDeviceId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        /**
         * disable MediaVolumeListener
         */
        ServiceUtils.setMediaVolumeListenerEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.HelpVolumeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iLog.d(TAG, "onCreateView()");
        // The dialog already exists when onCreateView runs, so tapping outside it cancels it and
        // triggers onCancel.
        getDialog().setCanceledOnTouchOutside(true);

        return inflater.inflate(R.layout.volume_dialog_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        iLog.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();

        // Must be set before initView, which reads volume and audio path from the audio manager.
        mAudioManager = MlsAudioManager.getInstance(activity.getApplicationContext());

        // initView calls getView(), which is only non-null after onCreateView has returned.
        initView();

        getDialog().setOnKeyListener(mOnKeyListener);

        // Removing first leaves exactly one dismiss message pending.
        mDismissHandler.removeMessages(DISMISS_DIALOG);
        mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAYED_TIME);
    }

    @Override
    public void onResume() {
        iLog.d(TAG, "onResume()");
        super.onResume();

        final IntentFilter filter = new IntentFilter("samsung.musicliveshare.intent.action.SLAVE_VOLUME_CHANGED");
        // Registered on the application context, so onPause must unregister from that same
        // context.
        getActivity().getApplicationContext().registerReceiver(mVolumeChangedListener, filter);

        ServiceUtils.setMediaVolumeListenerEnabled(false);
    }

    @Override
    public void onPause() {
        iLog.d(TAG, "onPause()");
        // Pairs with the disabling in onResume and onServiceConnected, so the listener is on again
        // whenever the dialog is not in front.
        ServiceUtils.setMediaVolumeListenerEnabled(true);

        getActivity().getApplicationContext().unregisterReceiver(mVolumeChangedListener);

        // The pending message is removed before dismissing so the timer cannot fire into a
        // fragment that is going away.
        mDismissHandler.removeMessages(DISMISS_DIALOG);
        dismiss();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            Cursor cursor = mAdapter.getCursor();
            // The adapter owns the last cursor it was given, so it is closed here if it is still
            // open.
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A back press or a tap outside sends the same broadcast as timer expiry.
        notifyVolumeChanged();
    }

    private void initView() {
        iLog.d(TAG, "initView()");

        final Activity activity = getActivity();
        final Context context = activity.getApplicationContext();
        final View v = getView();

        View masterVolume = v.findViewById(R.id.master_volume);
        ((TextView) masterVolume.findViewById(R.id.volume_title)).setText(R.string.master_volume);
        SeekBar masterVolumeSeekBar = (SeekBar) masterVolume.findViewById(R.id.volume_seekbar);
        // The tag lets findViewWithTag in setMasterVolume find this bar and routes its changes to
        // the master branch of handleVolume.
        masterVolumeSeekBar.setTag(MASTER_VOLUME_ID);
        masterVolumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangedListener);
        masterVolumeSeekBar.setOnKeyListener(mOnSeekBarKeyListener);

        // With one device, the current audio volume is applied again and pushed to all devices
        // with a provider update; the list adapter is not yet set here, so only the master bar is
        // updated.
        if (DeviceUtils.getDeviceCount(context) == 1) {
            setMasterVolume(mAudioManager.getVolume(), true);
        } else {
            // With several devices the bar shows the masterVolume stored for the master device
            // passed in the arguments.
            DeviceInfo info = DeviceUtils.getDeviceInfo(getArguments().getLong(ARGS_MASTER_DEVICE_ID), context);
            masterVolumeSeekBar.setProgress(info.masterVolume);
        }

        ListView lv = (ListView) v.findViewById(R.id.volume_list);
        // Must be set before getDeviceCursor runs, because its projection includes this column.
        mColumnSpeakerType = (getArguments().getInt(ARGS_CHANNEL) == 2) ?
                "speaker_type_2ch":"speaker_type_5ch";
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter call onContentChanged when the provider
        // data changes.
        mAdapter = new DeviceListAdapter(activity, R.layout.volume_item, getDeviceCursor(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        lv.setAdapter(mAdapter);
        // Lets the seek bars inside rows take focus so the DPAD key listener can reach them.
        lv.setItemsCanFocus(true);
    }

    private Cursor getDeviceCursor() {
        iLog.d(TAG, "getDeviceCursor()");
        String[] projection = {"_id", "device_type", "name",
                mColumnSpeakerType, "volume", "speaker_order"};
        // Rows are sorted by device_type and then by name.
        return ContentResolverWrapper.query(getActivity(), MlsContents.Device.CONTENT_URI, projection, null, null, "device_type, name");
    }

    private class DeviceListAdapter extends ResourceCursorAdapter {

        public DeviceListAdapter(Context context, int layout, Cursor c, int flags) {
            super(context, layout, c, flags);
        }

        /**
         * Caches the row's title and seek bar so bindView skips findViewById on every bind.
         */
        class ViewHolder {
            TextView deviceName;
            SeekBar volume;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View v = super.newView(context, cursor, parent);
            final ViewHolder vh = new ViewHolder();

            vh.deviceName = (TextView) v.findViewById(R.id.volume_title);
            vh.volume = (SeekBar) v.findViewById(R.id.volume_seekbar);
            v.setTag(vh);

            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            iLog.d(TAG, "bindView() - position: " + c.getPosition());
            ViewHolder vh = (ViewHolder) view.getTag();

            // The title is name, speaker name and order; a row named "Phone" with speaker order 2
            // shows as "Phone(<speaker name> 2)".
            vh.deviceName.setText(String.format("%s(%s %d)",
                    c.getString(c.getColumnIndex("name")),
                    CommonUtils.getSpeakerName(getResources(), c.getInt(c.getColumnIndex(mColumnSpeakerType)), false),
                    c.getInt(c.getColumnIndex("speaker_order"))));
            int deviceType = c.getInt(c.getColumnIndex("device_type"));
            switch (deviceType){
            case DeviceInfo.DeviceType.MASTER:
                // The master row shows the live audio manager volume, not the stored column.
                if (mAudioManager.isAudioPathEarjack() || mAudioManager.isAudioPathBTHeadset()) {
                    SeekBarHover.setOverlapPointForDualColor(vh.volume, EAR_SHOCK_VOLUME_VALUE);
                } else {
                    SeekBarHover.setOverlapPointForDualColor(vh.volume, NO_EAR_SHOCK);
                }
                vh.volume.setProgress(mAudioManager.getVolume());
                break;
            case DeviceInfo.DeviceType.SLAVE:
                if (mAudioManager.isAudioPathEarjack() || mAudioManager.isAudioPathBTHeadset()) {
                    SeekBarHover.setOverlapPointForDualColor(vh.volume, EAR_SHOCK_VOLUME_VALUE);
                } else {
                    SeekBarHover.setOverlapPointForDualColor(vh.volume, NO_EAR_SHOCK);
                }
                // Slave rows show the volume stored in the provider.
                vh.volume.setProgress(c.getInt(c.getColumnIndex("volume")));
                break;
            default:
                break;
            }

            long deviceId = c.getLong(c.getColumnIndex("_id"));
            // The row's bar is tagged with its device id as a Long, which the broadcast receiver
            // and setMasterVolume look up by equality.
            vh.volume.setTag(deviceId);
            vh.volume.setOnSeekBarChangeListener(mOnSeekBarChangedListener);
            vh.volume.setOnKeyListener(mOnSeekBarKeyListener);
        }

        @Override
        protected void onContentChanged() {
            // Skips the new query once the fragment is detached; changeCursor closes the previous
            // cursor.
            if (getActivity() != null) {
                mAdapter.changeCursor(getDeviceCursor());
            }
        }
    }

    private void notifyVolumeChanged() {
        iLog.d(TAG, "notifyVolumeChanged()");
        getActivity().getApplicationContext().sendBroadcast(new Intent("samsung.musicliveshare.intent.action.MY_DEVICE_VOLUME_CHANGED"));
    }

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment.
     */
    final private android.os.Handler mDismissHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The broadcast is always sent when the timer fires, but dismiss is skipped unless the
            // activity is resumed; onPause dismisses in that case.
            if ((msg.what == DISMISS_DIALOG) && (getDialog() != null)) {
                notifyVolumeChanged();
                if (getActivity().isResumed()) {
                    dismiss();
                }
            }
        }
    };

    final private BroadcastReceiver mVolumeChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            iLog.d(TAG, "mVolumeChangedListener - ACTION_SLAVE_VOLUME_CHANGED");
            if ("samsung.musicliveshare.intent.action.SLAVE_VOLUME_CHANGED".equals(action)) {
                // The timer is stopped while rows refresh and restarted at the end, so each
                // incoming change gives a full three seconds.
                mDismissHandler.removeMessages(DISMISS_DIALOG);

                long[] deviceIds = DeviceUtils.getDeviceIds(context);
                int count = deviceIds.length;
                for (int i = 0; i < count ; i++) {
                    DeviceInfo info = DeviceUtils.getDeviceInfo(deviceIds[i], context);

                    // The master device is skipped because its row follows the local audio volume.
                    if (info.deviceType != DeviceInfo.DeviceType.MASTER) {
                        SeekBar volumeSeekBar = (SeekBar) getView().findViewWithTag(deviceIds[i]);

                        // Null when that device's row is not currently laid out in the list.
                        if (volumeSeekBar != null) {
                            // This fires onProgressChanged with fromUser false, which updates
                            // mAdjustedVolume only if this is the tracked bar.
                            volumeSeekBar.setProgress(info.volume);
                        }
                    }
                }

                mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAYED_TIME);
            }
        }
    };

    final private SeekBar.OnSeekBarChangeListener mOnSeekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            iLog.d(TAG, "onStartTrackingTouch() - seeBar.getTag(): " + seekBar.getTag());
            // A drag pauses auto-dismiss and records which bar moves and its starting value.
            mDismissHandler.removeMessages(DISMISS_DIALOG);
            mVolumeDeviceId = (Long) seekBar.getTag();
            mAdjustedVolume = seekBar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int volume, boolean fromUser) {
            iLog.d(TAG, "mVolumeSeekBarChangeListener - volume: " + volume + " fromUser: " + fromUser);
            // A setProgress call from code also lands here with fromUser false. Only the tracked
            // device's bar sets mAdjustedVolume, so another row moved by code leaves it alone.
            if (Long.valueOf(mVolumeDeviceId).equals(seekBar.getTag())) {
                mAdjustedVolume = volume;
            }

            if (fromUser) {
                mVolumeDeviceId = (Long) seekBar.getTag();
                // Applies the change at once without a provider update; that happens on release.
                mAdjustedVolume = handleVolume(mVolumeDeviceId, volume, false);

                // If the volume applied differs from the one asked for, the dialog dismisses right
                // away. For example, a request of 16 that reads back as 15 sends DISMISS_DIALOG
                // with no delay. A slave row always gets back its own value, so it never takes
                // this branch.
                if (mAdjustedVolume != volume) {
                    mDismissHandler.sendEmptyMessage(DISMISS_DIALOG);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            iLog.d(TAG, "onStopTrackingTouch() - seeBar.getTag(): " + seekBar.getTag());

            // On release the last volume is committed with a provider update for the tracked
            // device, then the timer restarts.
            mAdjustedVolume = handleVolume(mVolumeDeviceId, mAdjustedVolume, true);
            mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAYED_TIME);
        }
    };

    /**
     * Calls to ServiceUtils are posted as messages, so they run after the current listener
     * returns. arg1 holds the volume or device id, arg2 the slave volume, and obj the updateDb
     * Boolean.
     */
    final private Handler mVolumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SET_ALL_DEVICE_VOLUME:
                ServiceUtils.setAllDeviceVolume(msg.arg1, (Boolean) msg.obj);
                break;
            case SET_DEVICE_VOLUME:
                ServiceUtils.setDeviceVolume(msg.arg1, msg.arg2, (Boolean) msg.obj);
                break;
            }
        }
    };

    private int setMasterVolume(int volume, boolean updateDb) {
        return setMasterVolume(volume, updateDb, true);
    }

    /**
     * Returns the volume shown on the bars, or -1 when the master bar cannot be found. With
     * setVolume false the given volume is shown as is and the audio manager is not written.
     */
    private int setMasterVolume(int volume, boolean updateDb, boolean setVolume) {
        iLog.d(TAG, "setMasterVolume() - volume: " + volume + " updateDb: " + updateDb + " setVolume: " + setVolume);

        int masterVolume = volume;
        SeekBar masterVolumeSeekBar = (SeekBar)getView().findViewWithTag(MASTER_VOLUME_ID);

        if (masterVolumeSeekBar != null) {
            if (setVolume) {
                mAudioManager.setVolume(volume);
                // Read back so the bars show the volume the audio manager actually holds.
                masterVolume = mAudioManager.getVolume();
            }

            if (mAudioManager.isAudioPathEarjack() || mAudioManager.isAudioPathBTHeadset()) {
                SeekBarHover.setOverlapPointForDualColor(masterVolumeSeekBar, EAR_SHOCK_VOLUME_VALUE);
            } else {
                SeekBarHover.setOverlapPointForDualColor(masterVolumeSeekBar, NO_EAR_SHOCK);
            }

            masterVolumeSeekBar.setProgress(masterVolume);

            /**
             * Apply the master volume and ear shock point to the other devices' seek bars
             */
            long[] deviceIds = DeviceUtils.getDeviceIds(getActivity().getApplicationContext());
            int count = deviceIds.length;

            // Every device row found by tag is moved to the master volume, so a master change
            // shows on all rows.
            for (int i=0 ; i<count ; i++) {
                SeekBar volumeSeekBar = (SeekBar) getView().findViewWithTag(deviceIds[i]);
                if (volumeSeekBar != null) {
                    if (mAudioManager.isAudioPathEarjack() || mAudioManager.isAudioPathBTHeadset()) {
                        SeekBarHover.setOverlapPointForDualColor(volumeSeekBar, EAR_SHOCK_VOLUME_VALUE);
                    } else {
                        SeekBarHover.setOverlapPointForDualColor(volumeSeekBar, NO_EAR_SHOCK);
                    }
                    volumeSeekBar.setProgress(masterVolume);
                }
            }

            if (updateDb) {
                // arg2 is -1 because the SET_ALL_DEVICE_VOLUME branch only reads arg1.
                mVolumeHandler.sendMessage(mVolumeHandler.obtainMessage(SET_ALL_DEVICE_VOLUME, masterVolume, -1, updateDb));
            }
        } else {
            masterVolume = -1;
        }

        return masterVolume;
    }

    /**
     * Sends a change to the master bar path, the master device row, or a slave row, and returns
     * the volume the bar should hold.
     */
    private int handleVolume(long volumeDeviceId, int volume, boolean updateDb) {
        final Context context = getActivity().getApplicationContext();
        int adjustedVolume = volume;
        if (volumeDeviceId == MASTER_VOLUME_ID) {
            adjustedVolume = setMasterVolume(volume, updateDb);
        } else {
            final DeviceInfo info = DeviceUtils.getDeviceInfo(volumeDeviceId, context);

            if (info.deviceType == DeviceInfo.DeviceType.MASTER) { // for master device
                int deviceCount = DeviceUtils.getDeviceCount(context);
                // With a single device, the master device row acts like the master bar.
                if (deviceCount == 1) {
                    adjustedVolume = setMasterVolume(volume, updateDb);
                } else {
                    // With several devices, only the local audio volume changes and no provider
                    // update is posted, even when updateDb is true.
                    mAudioManager.setVolume(volume);
                    adjustedVolume = mAudioManager.getVolume();
                }
            } else if (info.deviceType == DeviceInfo.DeviceType.SLAVE) {
                // A slave change is only posted on commit. The device id is narrowed to int to fit
                // arg1, and the volume is returned unchanged.
                if (updateDb) {
                    mVolumeHandler.sendMessage(mVolumeHandler.obtainMessage(SET_DEVICE_VOLUME, (int) volumeDeviceId, adjustedVolume, updateDb));
                }
            }
        }

        return adjustedVolume;
    }

    private void handleVolumeByKeyEvent(int volume, boolean updateDb, boolean setVolume) {
        iLog.d(TAG, "handleVolumeByKeyEvent() - volume: " + volume + " updateDb: " + updateDb + "setVolume: " + setVolume);

        // Pauses auto-dismiss while the master volume changes, then starts a fresh three-second
        // wait.
        mDismissHandler.removeMessages(DISMISS_DIALOG);
        setMasterVolume(volume, updateDb, setVolume);
        mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAYED_TIME);
    }

    final private View.OnKeyListener mOnSeekBarKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Holding left or right pauses auto-dismiss while the seek bar moves itself.
                    mDismissHandler.removeMessages(DISMISS_DIALOG);
                    break;
                default:
                    break;
                }
                break;

            case KeyEvent.ACTION_UP:
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // On release, the last volume of the tracked device is committed with a
                    // provider update.
                    mAdjustedVolume = handleVolume(mVolumeDeviceId, mAdjustedVolume, true);
                    mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAYED_TIME);
                    break;
                default:
                    break;
                }
                break;
            }
            // Returning false lets the seek bar still handle the arrow keys and move its progress.
            return false;
        }
    };

    final private android.content.DialogInterface.OnKeyListener mOnKeyListener = new android.content.DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean handled = true;
            switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Each ACTION_DOWN, auto-repeats included, moves the local volume by one
                    // without a provider update; a volume of 7 becomes 8.
                    handleVolumeByKeyEvent(mAudioManager.getVolume() + 1, false, true);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    handleVolumeByKeyEvent(mAudioManager.getVolume() - 1, false, true);
                    break;
                default:
                    handled = false;
                    break;
                }
                break;

            case KeyEvent.ACTION_UP:
                switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // propagate the volume to other devices when the key is released
                    handleVolumeByKeyEvent(mAudioManager.getVolume(), true, false);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // propagate the volume to other devices when the key is released
                    handleVolumeByKeyEvent(mAudioManager.getVolume(), true, false);
                    break;
                default:
                    handled = false;
                    break;
                }
                break;
            default:
                // Unhandled keys and actions return false, so the dialog's default key handling
                // still applies.
                handled = false;
                break;
            }
            return handled;
        }
    };
}
