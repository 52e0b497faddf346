/*
 * Static helpers that read and write device rows through ContentResolverWrapper, against the
 * MlsContents.Device table and the MyDevice table holding this device's own name, ip, mac and
 * guid. Device rows carry identity, a master or slave device_type, volumes, and a speaker type for
 * the two-channel and the six-channel layout. Each layout also has a speaker_order. A device whose
 * speaker type changes is placed after the others of that type, and reorderAllSpeaker later
 * renumbers each type from 1. backupSpeakerTypeInfo and restoreSpeakerTypeInfo copy the speaker
 * type columns to and from backup columns.
 */
package com.sec.android.app.mediasync.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;

import java.util.ArrayList;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    private DeviceUtils() {
        // Cannot instantiate this class
    }

    /**
     * Copies every DeviceInfo field into its matching column and inserts one new row. It returns
     * whatever Uri the wrapper's insert gives back. No lookup on guid is made first, so inserting
     * a guid that is already stored can leave two rows for it.
     */
    public static Uri insertDeviceDb(DeviceInfo deviceInfo, Context context) {
        iLog.d(TAG, "updateDeviceDb() - name: " + deviceInfo.deviceName +
                                   " ip: " + deviceInfo.ip + " mac: " + deviceInfo.mac + " guid: " + deviceInfo.guid +
                                   " device type: " + deviceInfo.deviceType +
                                   " speakerType2ch: " + deviceInfo.speakerType2ch +
                                   "speakerType5ch: " + deviceInfo.speakerType5ch);

        ContentValues values = new ContentValues();
        values.put("name", deviceInfo.deviceName);
        values.put("ip", deviceInfo.ip);
        values.put("mac", deviceInfo.mac);
        values.put("guid", deviceInfo.guid);
        values.put("device_type", deviceInfo.deviceType);
        values.put("speaker_order", deviceInfo.speakerOrder);
        values.put("volume", deviceInfo.volume);
        values.put("master_volume", deviceInfo.masterVolume);
        values.put("speaker_type_2ch", deviceInfo.speakerType2ch);
        values.put("speaker_type_5ch", deviceInfo.speakerType5ch);

        return ContentResolverWrapper.insert(context, MlsContents.Device.CONTENT_URI, values);
    }

    /**
     * Removes every Device row whose guid equals the given one. The guid is bound as a selection
     * argument, so no quoting is needed.
     */
    public static void deleteDeviceDb(String guid, Context context) {
        iLog.d(TAG, "deleteDeviceDb - guid: " + guid);

        String where = "guid = ? ";
        String[] selectionArgs = {guid};
        ContentResolverWrapper.delete(context, MlsContents.Device.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Moves the master role to the device with guid while keeping the master volume read from the
     * row of myGuid. That volume must be read before the bulk update below, which overwrites
     * master_volume with -1 on every row. If myGuid has no row, getDeviceId gives -1 and
     * getDeviceInfo returns a fresh DeviceInfo, so its default masterVolume is carried over.
     */
    public static void updateMasterInfo(String myGuid, String guid, Context context) {
        iLog.d(TAG, "updateMasterInfo() guid: " + guid);

        long masterId = getDeviceId("guid", myGuid, context);
        DeviceInfo masterInfo = getDeviceInfo(masterId, context);

        // Every device becomes a slave (device_type 1) first
        ContentValues slaveInfo = new ContentValues();
        slaveInfo.put("device_type", DeviceInfo.DeviceType.SLAVE);
        slaveInfo.put("master_volume", -1);
        // A null where clause makes this update reach every row, including the one about to become
        // master.
        ContentResolverWrapper.update(context, MlsContents.Device.CONTENT_URI, slaveInfo, null, null);

        // The target device becomes the master (device_type 0)
        ContentValues newMasterInfo = new ContentValues();
        newMasterInfo.put("device_type", DeviceInfo.DeviceType.MASTER);
        newMasterInfo.put("master_volume", masterInfo.masterVolume);
        String where = "guid = ? ";
        String[] selectionArgs = {guid};
        // Only the row matching guid is promoted. If no row has that guid, every device is left as
        // a slave.
        ContentResolverWrapper.update(context, MlsContents.Device.CONTENT_URI, newMasterInfo, where, selectionArgs);
    }

    public static void deleteAllDeviceDb(Context context) {
        iLog.d(TAG, "delateAllDeviceDb()");
        // A null where clause deletes every row in the Device table.
        ContentResolverWrapper.delete(context, MlsContents.Device.CONTENT_URI, null, null);
    }

    /**
     * Sets the device's speaker type for one layout: channel 2 writes speaker_type_2ch and channel
     * 6 writes speaker_type_5ch. Any other channel adds nothing to values. When the type really
     * changes, speaker_order is set to one past the highest order already used by that type. For
     * example, if two devices already have type 2 with orders 1 and 2, a device switching to type
     * 2 gets order 3.
     */
    public static void updateDeviceSpeakerTypeInfo(long id, int channel, int speakerType, Context context) {
        iLog.d(TAG, "updateDeviceSpeakerTypeInfo() - id: " + id + " channel: " + channel + " speakerType: " + speakerType);

        ContentValues values = new ContentValues();

        // The current row is read before the update so that the old and new types can be compared.
        DeviceInfo deviceInfo = getDeviceInfo(id, context);
        boolean exchanged = false;
        if (channel == 2) {
            values.put("speaker_type_2ch", speakerType);
            if (deviceInfo.speakerType2ch != speakerType) {
                exchanged = true;
            }
        } else if (channel == 6) {
            values.put("speaker_type_5ch", speakerType);
            if (deviceInfo.speakerType5ch != speakerType) {
                exchanged = true;
            }
        }

        if (exchanged) {
            // getMaxSpeakerOrder runs before this row is updated, so the row is not yet counted
            // among devices of the new type. When the type is unchanged, the existing order is
            // kept.
            values.put("speaker_order", getMaxSpeakerOrder(channel, speakerType, context));
        }

        String where = "_id = ? ";
        String[] selectionArgs = {String.valueOf(id)};
        ContentResolverWrapper.update(context, MlsContents.Device.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Writes the same value into volume and master_volume of every device row, one update per row
     * id.
     */
    public static void updateAllDeviceVolumeInfo(int volume, Context context) {
        long[] idList = DeviceUtils.getDeviceIds(context);
        // getDeviceIds returns null, not an empty array, when there are no rows or no cursor.
        if (idList == null) {
            return;
        }

        int length = idList.length;
        for (int i = 0; i < length; i++) {
            ContentValues values = new ContentValues();
            values.put("volume", volume);
            values.put("master_volume", volume);

            Uri uri = ContentUris.withAppendedId(MlsContents.Device.CONTENT_URI, idList[i]);
            ContentResolverWrapper.update(context, uri, values, null, null);
        }
    }

    /**
     * Changes only the volume column of the row with this id. master_volume is left as it was.
     */
    public static void updateDeviceVolumeInfo(long id, int volume, Context context) {
        iLog.d(TAG, "updateDeviceVolumeInfo() - id: " + id + " volume: " + volume);

        ContentValues values = new ContentValues();
        values.put("volume", volume);
        Uri uri = ContentUris.withAppendedId(MlsContents.Device.CONTENT_URI, id);
        ContentResolverWrapper.update(context, uri, values, null, null);
    }

    /**
     * Picks the speaker type used by the fewest devices in the layout. It scans the first 2 slots
     * of getSpeakerInfo for channel 2 and 6 slots for any other channel, and returns the slot
     * index plus one. For example, 2ch counts [2, 1] give minIndex 1 and type 2. Counts [1, 0]
     * stop at the empty slot and also give 2.
     */
    public static int getPredefinedSpeakerType(int channel, Context context) {
        int minIndex = 0;
        int[] speakerInfoList = getSpeakerInfo(channel, context);
        int length = (channel == 2) ? 2 : 6;

        for (int i = 0; i < length; i++) {
            // An unused type wins at once, so the first empty slot is chosen even if a later one
            // is also empty.
            if (speakerInfoList[i] == 0) {
                minIndex = i;
                break;
            }

            // The comparison is strict, so on equal counts the earlier slot is kept. Counts [1, 1]
            // give type 1.
            if (speakerInfoList[minIndex] > speakerInfoList[i]) {
                minIndex = i;
            }
        }

        int speakerType = minIndex + 1;
        iLog.d(TAG, "getPredefinedSpeakerType() - speakerType: " + speakerType + " channel: " + channel);

        return speakerType;
    }

    /**
     * Counts the devices of each speaker type, using the 2ch column for channel 2 and the 5ch
     * column for every other channel. The slots run in a fixed order: front left, front right,
     * center, woofer, rear left, rear right. Values outside these six, such as STEREO, are not
     * counted.
     */
    public static int[] getSpeakerInfo(int channel, Context context) {
        int[] speakerInfoList;
        Cursor cursor = null;
        try {
            String speakerTypeColumn = null;

            if (channel == 2) {
                speakerTypeColumn = "speaker_type_2ch";
            } else {
                speakerTypeColumn = "speaker_type_5ch";
            }

            // The array always has six slots, even for the two-channel layout. With no cursor or
            // no rows, every count stays zero.
            speakerInfoList = new int[6];
            String[] projection = {speakerTypeColumn};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int speakerType = cursor.getInt(0);
                    switch (speakerType) {
                    case DeviceInfo.SpeakerType.FRONT_LEFT:
                        speakerInfoList[0]++;
                        break;

                    case DeviceInfo.SpeakerType.FRONT_RIGHT:
                        speakerInfoList[1]++;
                        break;

                    case DeviceInfo.SpeakerType.CENTER:
                        speakerInfoList[2]++;
                        break;

                    case DeviceInfo.SpeakerType.WOOFER:
                        speakerInfoList[3]++;
                        break;

                    case DeviceInfo.SpeakerType.REAR_LEFT:
                        speakerInfoList[4]++;
                        break;

                    case DeviceInfo.SpeakerType.REAR_RIGHT:
                        speakerInfoList[5]++;
                        break;

                    default :
                        break;
                    }
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return speakerInfoList;
    }

    /**
     * count(_id) is an aggregate, so the cursor holds a single row with the total. Without a
     * cursor the result stays 0.
     */
    public static int getDeviceCount(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            String[] projection = {"count(_id)"};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        iLog.d(TAG, "getDeviceCount() - deviceCount: " + count);
        return count;
    }

    /**
     * Counts the rows whose guid differs from the given one. Under SQL comparison rules, rows with
     * a NULL guid do not match "!=" and are not counted.
     */
    public static int getOtherDeviceCount(String guid, Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            String[] projection = {"count(_id)"};
            String where = "guid != ? ";
            String[] selectionArgs = {guid};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        iLog.d(TAG, "getOtherDeviceCount() - guid: " + guid + " count: " + count);
        return count;
    }

    /**
     * Returns the _id of the first row whose column key equals value, or -1 when none matches.
     * Only value is bound as an argument; key is placed into the where text as it is, so it must
     * be a column name.
     */
    public static long getDeviceId(String key, String value, Context context) {
        Cursor cursor = null;
        long id = -1;
        try {
            String[] projection = {"_id"};
            String where = key + " = ? ";
            String[] selectionArgs = {value};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Collects the _id of every Device row in cursor order. It returns null rather than an empty
     * array when the query yields no cursor or no rows.
     */
    public static long[] getDeviceIds(Context context) {
        Cursor cursor = null;
        long[] id = null;
        try {
            String[] projection = {"_id"};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                id = new long[count];
                // The loop runs exactly getCount times, moving the cursor after each read, so
                // every row is visited once.
                for (int i = 0; i < count; i++) {
                    id[i] = cursor.getLong(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Loads the row addressed by the id appended to the content Uri. It never returns null: when
     * no row matches, the fresh DeviceInfo comes back with its default field values.
     * getColumnIndexOrThrow throws if a column is missing from the result.
     */
    public static DeviceInfo getDeviceInfo(long id, Context context) {
        Cursor cursor = null;
        Uri uri = null;
        DeviceInfo deviceInfo = new DeviceInfo();
        try {
            uri = ContentUris.withAppendedId(MlsContents.Device.CONTENT_URI, id);
            cursor = ContentResolverWrapper.query(context, uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                deviceInfo.deviceName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                deviceInfo.ip = cursor.getString(cursor.getColumnIndexOrThrow("ip"));
                deviceInfo.mac = cursor.getString(cursor.getColumnIndexOrThrow("mac"));
                deviceInfo.guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
                deviceInfo.deviceType = cursor.getInt(cursor.getColumnIndexOrThrow("device_type"));
                deviceInfo.speakerOrder = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_order"));
                deviceInfo.volume = cursor.getInt(cursor.getColumnIndexOrThrow("volume"));
                deviceInfo.masterVolume = cursor.getInt(cursor.getColumnIndexOrThrow("master_volume"));
                deviceInfo.speakerType2ch = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_type_2ch"));
                deviceInfo.speakerType5ch = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_type_5ch"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        iLog.d(TAG, "getDeviceInfo() - uri: " + uri + " name: " + deviceInfo.deviceName +
                                   " ip: " + deviceInfo.ip + " mac: " + deviceInfo.mac + " guid: " + deviceInfo.guid +
                                   " deviceType: " + deviceInfo.deviceType + "speakerOrder : " + deviceInfo.speakerOrder + 
                                   " volume: " + deviceInfo.volume + " masterVolume: " + deviceInfo.masterVolume +
                                   " speakerType2ch: " + deviceInfo.speakerType2ch +
                                   " speakerType5ch: " + deviceInfo.speakerType5ch);

        return deviceInfo;
    }

    /**
     * Builds one DeviceInfo per row, sized by the cursor's row count. It returns null, not an
     * empty array, when there are no rows or no cursor.
     */
    public static DeviceInfo[] getDeviceInfoAll(Context context) {
        Cursor cursor = null;
        DeviceInfo[] deviceInfo = null;
        try {
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int size = cursor.getCount();
                int i = 0;

                deviceInfo = new DeviceInfo[size];
                do {
                    deviceInfo[i] = new DeviceInfo();
                    deviceInfo[i].deviceName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    deviceInfo[i].ip = cursor.getString(cursor.getColumnIndexOrThrow("ip"));
                    deviceInfo[i].mac = cursor.getString(cursor.getColumnIndexOrThrow("mac"));
                    deviceInfo[i].guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
                    deviceInfo[i].deviceType = cursor.getInt(cursor.getColumnIndexOrThrow("device_type"));
                    deviceInfo[i].speakerOrder = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_order"));
                    deviceInfo[i].volume = cursor.getInt(cursor.getColumnIndexOrThrow("volume"));
                    deviceInfo[i].masterVolume = cursor.getInt(cursor.getColumnIndexOrThrow("master_volume"));
                    deviceInfo[i].speakerType2ch = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_type_2ch"));
                    deviceInfo[i].speakerType5ch = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_type_5ch"));
                    i++;
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceInfo;
    }

    /**
     * Returns the guid of the first row whose ip matches, or null when none does.
     */
    public static String getDeviceGuid(String ip, Context context) {
        Cursor cursor = null;
        String guid = null;
        try {
            String[] projection = {"guid"};
            String where = "ip = ? ";
            String[] selectionArgs = {ip};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                guid = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return guid;
    }

    /**
     * Returns true only when a row for guid exists and its device_type is SLAVE. A master row, any
     * other type, or a missing row all give false. Returning from inside the try still runs the
     * finally block, so the cursor is closed on every path.
     */
    public static boolean connectedSlave(String guid, Context context) {
        Cursor c = null;
        try {
            String[] projection = {"device_type"};
            String where = "guid = ? ";
            String[] selectionArgs = {guid};
            c = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, where, selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                int deviceType = c.getInt(c.getColumnIndex("device_type"));
                switch (deviceType) {
                case DeviceInfo.DeviceType.MASTER: {
                    iLog.d(TAG, "connectedSlave() - connected master");
                    return false;
                }
                case DeviceInfo.DeviceType.SLAVE: {
                    iLog.d(TAG, "connectedSlave() - connected slave");
                    return true;
                }
                default: {
                    iLog.d(TAG, "connectedSlave() - all of the others exceptions");
                    return false;
                }
                }
            } else {
                iLog.d(TAG, "connectedSlave() - " + (c == null ? "c is null" : "c.moveToFirst() returns false"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Returns the ip of the first row whose guid matches, or null when none does.
     */
    public static String getDeviceIp(String guid, Context context) {
        Cursor cursor = null;
        String ip = null;
        try {
            String[] projection = {"ip"};
            String where = "guid = ? ";
            String[] selectionArgs = {guid};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                ip = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ip;
    }

    /**
     * Renumbers speaker_order within each speaker type of the layout so that the orders run 1, 2,
     * 3 and so on, keeping their existing relative order. For example, devices with orders 3, 1
     * and 7 become 2, 1 and 3. Channels other than 2 or 6 return without changing anything.
     */
    public static void reorderAllSpeaker(int channel, Context context) {
        iLog.d(TAG, "reorderSpeaker() - channel: "+ channel);

        int[] speakerTypeList = null;
        switch(channel) {
        case 2:
            // STEREO is included here, so stereo devices are renumbered too, even though
            // getSpeakerInfo does not count them.
            speakerTypeList = new int[] {DeviceInfo.SpeakerType.FRONT_LEFT, DeviceInfo.SpeakerType.FRONT_RIGHT,
                    DeviceInfo.SpeakerType.STEREO};
            break;

        case 6:
            speakerTypeList = new int[] {DeviceInfo.SpeakerType.FRONT_LEFT, DeviceInfo.SpeakerType.FRONT_RIGHT,
                    DeviceInfo.SpeakerType.CENTER, DeviceInfo.SpeakerType.WOOFER, DeviceInfo.SpeakerType.REAR_LEFT,
                    DeviceInfo.SpeakerType.REAR_RIGHT, DeviceInfo.SpeakerType.STEREO};
            break;
        default :
            return;
        }

        for (int speakerInex: speakerTypeList) {
            int order = 1;

            DeviceOrderList deviceOrderList = getDeviceOrderList(channel, speakerInex, context);
            int length = deviceOrderList.order.size();

            // Renumber the speakers of this type from 1, lowest current order first
            for (int i = 0; i < length; i++) {
                // Each pass takes the device with the lowest remaining order, so the numbers
                // follow the old order. Equal orders keep their list order.
                int index = getMinValueIndex(deviceOrderList.order);
                String guid = deviceOrderList.guid.get(index);
                updateSpeakerOrder(guid, order++, context);
                // Removing the same index from both lists keeps the guid and order lists aligned,
                // so the next minimum maps to the right guid.
                deviceOrderList.guid.remove(index);
                deviceOrderList.order.remove(index);
            }
        }
    }

    /**
     * Returns one past the highest speaker_order among devices whose speaker type for this channel
     * equals speakerInex. When there is no cursor or no row, maxOrder stays 0 and the result is 1.
     */
    public static int getMaxSpeakerOrder(long channel, int speakerInex, Context context) {
        Cursor cursor = null;
        int maxOrder = 0;
        try {
            String[] projection = {"MAX(speaker_order)"};
            String key = null;
            if (channel == 2) {
                key = "speaker_type_2ch";
            } else if (channel == 6) {
                key = "speaker_type_5ch";
            }
            String where = key + " = ? ";
            String[] selectionArgs = {String.valueOf(speakerInex)};

            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                maxOrder = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        iLog.d(TAG, "getMaxSpeakerOrder() - order: " + maxOrder);
        return maxOrder + 1;
    }

    /**
     * Updates by guid, so every row sharing that guid receives the same order.
     */
    private static void updateSpeakerOrder(String guid, int order, Context context) {
        iLog.d(TAG, "updateSpeakerOrder() - guid: " + guid + " order: " + order);

        ContentValues values = new ContentValues();
        values.put("speaker_order", order);
        String where = "guid = ? ";
        String[] selectionArgs = {guid};
        ContentResolverWrapper.update(context, MlsContents.Device.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Reads the guid and speaker_order of every device with the given speaker type in the
     * channel's column. Entry i of the guid list and entry i of the order list come from the same
     * row.
     */
    private static DeviceOrderList getDeviceOrderList(int channel, int speakerInex, Context context) {
        Cursor cursor = null;
        DeviceOrderList deviceOrderList = new DeviceOrderList();
        iLog.d(TAG, "getDeviceOrderList() - speakerType: " + speakerInex);
        try {
            String[] projection = {"guid", "speaker_order"};
            String key = null;
            if (channel == 2) {
                key = "speaker_type_2ch";
            } else  if (channel == 6) {
                key = "speaker_type_5ch";
            }
            String where = key + " = ? ";
            String[] selectionArgs = {String.valueOf(speakerInex)};

            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String guid = cursor.getString(cursor.getColumnIndex("guid"));
                    int order = cursor.getInt(cursor.getColumnIndex("speaker_order"));

                    deviceOrderList.guid.add(guid);
                    deviceOrderList.order.add(order);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceOrderList;
    }

    /**
     * Returns the position of the smallest non-null value, keeping the first one when values are
     * equal because the test is strict. It returns -1 when the list is empty or every entry is
     * null. For example, [4, 2, 2] gives 1.
     */
    private static int getMinValueIndex(ArrayList<Integer> list) {
        Integer minIndex = -1;
        Integer minValue = null;

        Integer index = 0;
        for (Integer val: list) {
            if (val != null) {
                if (minValue == null) {
                    minValue = val;
                    minIndex = index;
                } else if (val < minValue) {
                    minValue = val;
                    minIndex = index;
                }
            }
            index++;
        }
        iLog.d(TAG, "getMinValueIndex() - minIndex: " + minIndex);

        return minIndex;
    }

    /**
     * Copies each row's current 2ch and 5ch speaker types into the backup columns, row by row
     * through its id Uri. Together with restoreSpeakerTypeInfo, this lets the layout be changed
     * and then put back.
     */
    public static void backupSpeakerTypeInfo(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "speaker_type_2ch", "speaker_type_5ch"};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // One ContentValues is reused for every row. Both keys are overwritten on each
                // pass, so no value from an earlier row is carried into a later update.
                ContentValues values = new ContentValues();
                do {
                    Uri uri = ContentUris.withAppendedId(MlsContents.Device.CONTENT_URI, cursor.getLong(0));
                    // The cursor columns are read by position, so they must stay in the order of
                    // the projection: _id, then the 2ch column, then the 5ch column.
                    values.put("backup_speaker_type_2ch", cursor.getInt(1));
                    values.put("backup_speaker_type_5ch", cursor.getInt(2));
                    ContentResolverWrapper.update(context, uri, values, null, null);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes each row's backup speaker types back into the live columns. It does not check whether
     * a backup was ever taken.
     */
    public static void restoreSpeakerTypeInfo(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "backup_speaker_type_2ch", "backup_speaker_type_5ch"};
            cursor = ContentResolverWrapper.query(context, MlsContents.Device.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                do {
                    Uri uri = ContentUris.withAppendedId(MlsContents.Device.CONTENT_URI, cursor.getLong(0));
                    values.put("speaker_type_2ch", cursor.getInt(1));
                    values.put("speaker_type_5ch", cursor.getInt(2));
                    ContentResolverWrapper.update(context, uri, values, null, null);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // MyDevice Table
    public static Uri insertMyDeviceDb(DeviceInfo deviceInfo, Context context) {
        // Replaces the stored own-device row with the name, ip, mac and guid from deviceInfo.
        // Other DeviceInfo fields are not stored in this table.
        iLog.d(TAG, "insertMyDeviceDb() - name: " + deviceInfo.deviceName +
                                   " ip: " + deviceInfo.ip + " mac: " + deviceInfo.mac + " guid: " + deviceInfo.guid);

        // The table is cleared first, so after the insert it holds only this row, and
        // getMyDeviceInfo's read of the first row returns it.
        ContentResolverWrapper.delete(context, MlsContents.MyDevice.CONTENT_URI, null, null);

        ContentValues values = new ContentValues();
        values.put("name", deviceInfo.deviceName);
        values.put("ip", deviceInfo.ip);
        values.put("mac", deviceInfo.mac);
        values.put("guid", deviceInfo.guid);

        return ContentResolverWrapper.insert(context, MlsContents.MyDevice.CONTENT_URI,values);
    }

    /**
     * The four getters below each read a single column of the own-device row through
     * getMyDeviceInfo.
     */
    public static String getMyName(Context context) {
        return getMyDeviceInfo("name", context);
    }

    public static String getMyIp(Context context) {
        return getMyDeviceInfo("ip", context);
    }

    public static String getMyMac(Context context) {
        return getMyDeviceInfo("mac", context);
    }

    public static String getMyGuid(Context context) {
        return getMyDeviceInfo("guid", context);
    }

    /**
     * Uses type as the column to project and returns that column from the first row. It returns
     * null when the table is empty or no cursor comes back.
     */
    private static String getMyDeviceInfo(String type, Context context) {
        Cursor cursor = null;
        String info = null;
        try {
            String[] projection = {type};
            cursor = ContentResolverWrapper.query(context, MlsContents.MyDevice.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                info = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Holds two parallel lists filled row by row, where index i in guid and in order describes the
     * same device. Any removal must take the same index from both lists.
     */
    private static class DeviceOrderList {
        public ArrayList<String> guid = new ArrayList<String>();
        public ArrayList<Integer> order = new ArrayList<Integer>();
    }
}
