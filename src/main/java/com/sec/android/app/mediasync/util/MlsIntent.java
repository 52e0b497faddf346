/*
 * Holds the intent action and extra-key strings that broadcast senders and receivers share for
 * playback commands, session and group events, and playback-state notifications; nothing else is
 * in the class.
 */
package com.sec.android.app.mediasync.util;

public class MlsIntent {

    /**
     * Private so the class is only a holder of constants, reached through the class name and never
     * instantiated.
     */
    private MlsIntent() {
        // not use constructor
    }

    /**
     * BroadcastReceiver action command
     */
    public static final String ACTION_CMD_CLOSE = "samsung.musicliveshare.intent.action.CMD_CLOSE";
    public static final String ACTION_CMD_PREV = "samsung.musicliveshare.intent.action.CMD_PREV";
    public static final String ACTION_CMD_PLAY = "samsung.musicliveshare.intent.action.CMD_PLAY";
    /**
     * Intent action matching compares whole strings, so this value, which joins its last part with
     * an underscore rather than a dot, must be sent and registered exactly as written; the same
     * holds for the repeat and shuffle commands below.
     */
    public static final String ACTION_CMD_PAUSE = "samsung.musicliveshare.intent.action_CMD_PAUSE";
    public static final String ACTION_CMD_NEXT = "samsung.musicliveshare.intent.action.CMD_NEXT";
    public static final String ACTION_CMD_TOGGLE_REPEAT = "samsung.musicliveshare.intent.action_CMD_TOGGLE_REPEAT";
    public static final String ACTION_CMD_TOGGLE_SHUFFLE = "samsung.musicliveshare.intent.action_CMD_TOGGLE_SHUFFLE";
    /**
     * A single action for a receiver that flips between playing and paused, next to the separate
     * PLAY and PAUSE actions above.
     */
    public static final String ACTION_CMD_PLAY_PAUSE_TOGGLE = "samsung.musicliveshare.intent.action.CMD_PLAY_PAUSE_TOGGLE";

    /**
     * BroadcastReceiver action notifications
     */
    public static final String ACTION_MASTER_SEARCH_COMPLETED = "samsung.musicliveshare.intent.action.MASTER_SEARCH_COMPLETED";
    public static final String ACTION_SESSION_ID_CHANGED = "samsung.musicliveshare.intent.action.SESSION_ID_CHANGED";
    public static final String ACTION_GROUP_MEMBER_CHANGED = "samsung.musicliveshare.intent.action.GROUP_MEMBER_CHANGED";
    public static final String ACTION_MASTER_DIED = "samsung.musicliveshare.intent.action.MASTER_DIED";
    public static final String ACTION_SLAVE_VOLUME_CHANGED = "samsung.musicliveshare.intent.action.SLAVE_VOLUME_CHANGED";
    public static final String ACTION_MY_DEVICE_VOLUME_CHANGED = "samsung.musicliveshare.intent.action.MY_DEVICE_VOLUME_CHANGED";
    /**
     * This value is a bare string without the intent.action prefix the other actions share, so a
     * filter built from that prefix pattern would not match it.
     */
    public static final String ACTION_LAUNCH_SLAVE = "com.sec.musicliveshare.receiver";
    public static final String ACTION_MUSIC_LIVE_SHARE_ENDED = "samsung.musicliveshare.intent.action.MUSIC_LIVE_SHARE_ENDED";
    public static final String ACTION_ADD_PLAYLIST_COMPLETED = "samsung.musicliveshare.intent.action.ADD_PLAYLIST_COMPLETED";
    /* 이어듣기 스피커 타입 */
    public static final String ACTION_LAUNCH_HELP = "com.sec.musicliveshare.serverhelper";
    public static final String ACTION_DEVICE_TYPE_CHANGED = "samsung.musicliveshare.intent.action.DEVICE_TYPE_CHANGED";
    public static final String ACTION_DEVICE_SPEAKER_TYPE_CHANGED = "samsung.musicliveshare.intent.action.DEVICE_SPEAKER_TYPE_CHANGED";
    public static final String ACTION_SPEAKER_STYLE_CHANGED = "samsung.musicliveshare.intent.action.SPEAKER_STYLE_CHANGED";
    public static final String ACTION_SHOW_CHANGE_SPEAKER_TYPE_MESSAGE = "samsung.musicliveshare.intent.action.SHOW_CHANGE_SPEAKER_TYPE_MESSAGE";
    /**
     * The value ends in RESTORE_SPEAKER_TYPE_CANCELED; receivers match on the value, so register
     * this constant rather than a string spelled from its name.
     */
    public static final String ACTION_RESTORE_SPEAKER_TYPE_CHANGED = "samsung.musicliveshare.intent.action.RESTORE_SPEAKER_TYPE_CANCELED";
    public static final String ACTION_PLAY_SONG_DURING_THE_CALL = "samsung.musicliveshare.intent.action.PLAY_SONG_DURING_THE_CALL";
    public static final String ACTION_SONG_INFO_CHANGED = "samsung.musicliveshare.intent.action.SONG_INFO_CHANGED";
    public static final String ACTION_PLAY_STATE_CHANGED = "samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED";
    public static final String ACTION_DUPLECATE_MASTER_DETECTED = "samsung.musicliveshare.intent.action.DUPLECATE_MASTER_DETECTED";
    public static final String ACTION_PLAYLIST_CHANGED = "samsung.musicliveshare.intent.action.PLAYLIST_CHANGED";
    /**
     * Uses the underscore form like the shuffle and repeat commands, and must be matched exactly
     * as written.
     */
    public static final String ACTION_SHUFFLE_CHANGED_REFRESH = "samsung.musicliveshare.intent.action_SHUFFLE_CHANGED_REFRESH";
    public static final String ACTION_REPEAT_CHANGED_REFRESH = "samsung.musicliveshare.intent.action_REPEAT_CHANGED_REFRESH";
    public static final String ACTION_ALBUM_ART_CHANGED = "samsung.musicliveshare.intent.action.ALBUM_ART_CHANGED";
    public static final String ACTION_MLS_INIT_FAILED = "samsung.musicliveshare.intent.action.MLS_INIT_FAILED";
    public static final String ACTION_MLS_PROVIDER_SYNC_COMPLETED = "samsung.musicliveshare.intent.action.MLS_PROVIDER_SYNC_COMPLETED";
    /**
     * Receivers compare this exact value, so refer to the constant instead of retyping the action
     * string.
     */
    public static final String ACTION_WIFI_AP_DISABLED = "samsung.musicliveshare.intent.action.WIFI_AP_DISALBED";


    /**
     * BroadcastReceiver action notifications Extra data
     */
    public static final String EXTRA_SPEAKER_STYLE = "samsung.musicliveshare.intent.extra.SPEAKER_STYLE";
    /**
     * Extra keys use the intent.extra prefix and are written to and read from an intent's extras
     * with the same string.
     */
    public static final String EXTRA_SESSION_ID = "samsung.musicliveshare.intent.extra.SESSION_ID";
    public static final String EXTRA_ALBUM_ART = "samsung.musicliveshare.intent.extra.ALBUM_ART";
}
