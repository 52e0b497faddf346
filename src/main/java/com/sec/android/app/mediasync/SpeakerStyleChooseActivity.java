/*
 * Lets the user pick one of three speaker styles and, on apply, passes a change to the service and
 * returns it to the caller. The activity binds to the service in onCreate. Once connected, it
 * listens for device type changes and closes itself if this device becomes a slave. Row clicks and
 * the saved style both go through setChecked, which keeps the three radio buttons exclusive by
 * hand. Apply compares the checked button with the saved style, and only a real change produces
 * RESULT_OK with the SPEAKER_STYLE extra.
 */
package com.sec.android.app.mediasync;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

public class SpeakerStyleChooseActivity extends MlsBaseActivity {

    private static final String TAG = SpeakerStyleChooseActivity.class.getSimpleName();

    /**
     * Result extra key that holds the newly chosen style constant; it is set only when the style
     * actually changed.
     */
    public static final String SPEAKER_STYLE = "speaker_style";

    private RadioButton mRadioFunky;
    private RadioButton mRadioClassic;
    private RadioButton mRadioWave;

    /**
     * Menu item ids. Cancel is added before apply, so it appears first in the action bar.
     */
    private static final int MENU_APPLY = 0;
    private static final int MENU_CANCEL = 1;

    /**
     * Token from bindToService, handed back to unbindFromService in onDestroy.
     */
    private ServiceUtils.ServiceToken mToken;

    /**
     * Registration of mDeviceTypeChangedReceiver waits for the connection, so the receiver is
     * never registered if the service does not connect.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // finish when the device type changes to receiver
            IntentFilter f = new IntentFilter("samsung.musicliveshare.intent.action.DEVICE_TYPE_CHANGED");
            registerReceiver(mDeviceTypeChangedReceiver, f);
        }
    };

    /**
     * Clicks land on the whole row layout, not on the radio button, and each row is mapped to its
     * own button; other ids are ignored.
     */
    private final View.OnClickListener mRadioViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iLog.d(TAG, "mRadioViewClickListener() - v.getId(): " + v.getId());

            switch (v.getId()) {
                case R.id.speaker_style_layout_funky:
                    setChecked(mRadioFunky);
                    break;

                case R.id.speaker_style_layout_classic:
                    setChecked(mRadioClassic);
                    break;

                case R.id.speaker_style_layout_wave:
                    setChecked(mRadioWave);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Finishes only if the broadcast action matches and the service now reports SLAVE; any other
     * type change keeps the screen open.
     */
    private final BroadcastReceiver mDeviceTypeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.SLAVE
                    && "samsung.musicliveshare.intent.action.DEVICE_TYPE_CHANGED".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_style_choose_activity);
        initView();

        mToken = ServiceUtils.bindToService(this, mConnection);
    }

    @Override
    protected void onDestroy() {
        // the receiver is only registered once the service has connected
        try {
            // Closing before the connection arrives makes unregisterReceiver throw
            // IllegalArgumentException. The exception is swallowed so the unbind below still runs.
            unregisterReceiver(mDeviceTypeChangedReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        ServiceUtils.unbindFromService(mToken);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        iLog.d(TAG, "onCreateOptionsMenu() - menu: " + menu);

        menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, getResources().getString(R.string.cancel))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, MENU_APPLY, Menu.NONE, getResources().getString(R.string.apply))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for items handled here; unknown items return the superclass result.
        boolean result = true;

        iLog.d(TAG, "onOptionsItemSelected() - item: " + item);

        switch (item.getItemId()) {
            case android.R.id.home:
            case MENU_CANCEL:
                finish();
                break;

            case MENU_APPLY:
                // The checks run in classic, funky, wave order, and each one needs the checked
                // button to differ from the stored style. For example, with FUNKY stored and WAVE
                // checked, the classic and funky tests fail and the wave test passes, so
                // speakerStyle becomes WAVE. With FUNKY still checked, no branch matches and the
                // activity finishes without setting a result.
                int oldStyle = CommonUtils.getSpeakerStyle(mContext);
                Intent i = new Intent();
                boolean isChanged = false;
                // This initial value never takes effect on its own, because every branch that sets
                // isChanged also assigns speakerStyle.
                int speakerStyle = CommonUtils.SpeakerStyle.FUNKY;
                if (mRadioClassic.isChecked() && (oldStyle != CommonUtils.SpeakerStyle.CLASSIC)) {
                    isChanged = true;
                    speakerStyle = CommonUtils.SpeakerStyle.CLASSIC;
                } else if (mRadioFunky.isChecked() && (oldStyle != CommonUtils.SpeakerStyle.FUNKY)) {
                    isChanged = true;
                    speakerStyle = CommonUtils.SpeakerStyle.FUNKY;
                } else if (mRadioWave.isChecked() && (oldStyle != CommonUtils.SpeakerStyle.WAVE)) {
                    isChanged = true;
                    speakerStyle = CommonUtils.SpeakerStyle.WAVE;
                }

                if (isChanged) {
                    // The service is told the new style before the caller receives it through the
                    // result intent, which is also set as this activity's own intent.
                    ServiceUtils.setSpeakerStyle(speakerStyle, mContext);
                    i.putExtra(SPEAKER_STYLE, speakerStyle);
                    setIntent(i);
                    setResult(Activity.RESULT_OK, i);
                }

                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void initView() {
        iLog.d(TAG, "initView()");

        ActionBar bar = getActionBar();
        TextView category = (TextView) findViewById(R.id.speaker_style_category);

        // The AMERICANO UX shows the app icon with home-as-up. Other versions hide the icon and
        // restyle the category label as uppercase regular text.
        if (mUxVersion == CommonUtils.UxVersion.AMERICANO) {
            bar.setIcon(R.mipmap.groupcast_main_music);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
        } else {
            bar.setIcon(null);
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            CommonUtils.setRegularTypeface(category);
            category.setText(getString(R.string.select_speaker_style).toUpperCase());
        }

        View viewFunky = findViewById(R.id.speaker_style_layout_funky);
        View viewClassic = findViewById(R.id.speaker_style_layout_classic);
        View viewWave = findViewById(R.id.speaker_style_layout_wave);

        viewFunky.setOnClickListener(mRadioViewClickListener);
        viewClassic.setOnClickListener(mRadioViewClickListener);
        viewWave.setOnClickListener(mRadioViewClickListener);

        CommonUtils.setReferenceListBackgroundWithHover(mContext, viewFunky);
        CommonUtils.setReferenceListBackgroundWithHover(mContext, viewClassic);
        CommonUtils.setReferenceListBackgroundWithHover(mContext, viewWave);

        // No background for the RadioButton when selecting btn group.
        mRadioFunky = (RadioButton) findViewById(R.id.speaker_style_radio_funky);
        mRadioFunky.setBackground(null);

        mRadioClassic = (RadioButton) findViewById(R.id.speaker_style_radio_classic);
        mRadioClassic.setBackground(null);

        mRadioWave = (RadioButton) findViewById(R.id.speaker_style_radio_wave);
        mRadioWave.setBackground(null);

        // Preselects the stored style; a value outside the three constants leaves every button
        // unchecked.
        switch (CommonUtils.getSpeakerStyle(mContext)) {
            case CommonUtils.SpeakerStyle.CLASSIC:
                setChecked(mRadioClassic);
                break;
            case CommonUtils.SpeakerStyle.FUNKY:
                setChecked(mRadioFunky);
                break;
            case CommonUtils.SpeakerStyle.WAVE:
                setChecked(mRadioWave);
                break;
            default:
                break;
        }

        // On camera models the classic row and its divider are hidden, so classic cannot be chosen
        // here.
        if (MlsFeature.CAMERA_MODEL) { // remove classic speaker style
            viewClassic.setVisibility(View.GONE);
            findViewById(R.id.speaker_style_layout_classic_divider).setVisibility(View.GONE);
        }

        // For light theme
        if (((MlsApplication) getApplication()).isLightTheme()) {
            // In the light theme the label shadow is dropped and the label is made bold instead.
            category.setShadowLayer(0, 0, 0, 0);
            category.setTypeface(category.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Clears all three buttons before checking the chosen one, so at most one stays checked. The
     * click accessibility event announces the change, since the change is made in code.
     */
    private void setChecked(RadioButton radio) {
        iLog.d(TAG, "setChecked()");

        mRadioFunky.setChecked(false);
        mRadioClassic.setChecked(false);
        mRadioWave.setChecked(false);
        radio.setChecked(true);
        radio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }
}
