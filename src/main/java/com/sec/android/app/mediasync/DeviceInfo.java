/*
 * Serializable record of one device's name, identifiers, addresses, volume levels, master/slave
 * role and speaker roles, with integer constant sets for the role codes.
 */
package com.sec.android.app.mediasync;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = -4222501852647969497L;
    /**
     * Marker for an int field that has not been set; the volume, type and speaker-type fields
     * start at it, but speakerOrder starts at 0.
     */
    public static final int UNKNOWN = -1;
    
    public String deviceName;
    public String guid;
    public String ip;
    public String mac;
    public int volume = UNKNOWN;
    public int masterVolume = UNKNOWN;
    public int deviceType = UNKNOWN;
    public int speakerType2ch = UNKNOWN;
    public int speakerType5ch = UNKNOWN;
    public int speakerOrder = 0;

    /**
     * Role codes for a device; neither equals UNKNOWN (-1).
     */
    public interface DeviceType {
        static final int MASTER = 0;
        static final int SLAVE = 1;
    }

    /**
     * Speaker position codes, from 0 (NONE) to 7 (STEREO).
     */
    public interface SpeakerType {
        static final int NONE = 0;
        static final int FRONT_LEFT = 1;
        static final int FRONT_RIGHT = 2;
        static final int CENTER = 3;
        static final int WOOFER = 4;
        static final int REAR_LEFT = 5;
        static final int REAR_RIGHT = 6;
        static final int STEREO = 7;
    }
}
