/*
 * Bridges a native multi-device music-sharing engine, loaded from two libraries, to Java code that
 * drives it through the native methods: grouping receivers, opening and controlling playback, and
 * exchanging music lists and master changes. The engine reports events by calling the public
 * Notify methods. These pack their arguments into Message objects posted to a Handler bound to
 * this object. handleMessage later unpacks each message on the Handler's thread and forwards it to
 * the one OnManagerListener set by SetListener. The constructor loads or creates a device GUID
 * kept in a static field, and Initialize hands it to the native side, so construction must come
 * before Initialize.
 */
package com.sec.android.framework.mediasync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.UUID;

/**
 * Implements Handler.Callback so that the Handler in _handler delivers every posted message back
 * to handleMessage.
 */
public class MusicShareNativeMgr implements Handler.Callback{

private static final String TAG = "MusicShareNative";
private static final String LIB_CODEC = "masterless_common";
private static final String LIB_JNI = "masterless_controller";
private static final int DeviceLength = 10;
private OnManagerListener mListener;
/**
 * Group id given to the listener for volume and progress events, because those Notify calls do not
 * forward their own group argument. Callers keep it set to the group in use; it starts at 0.
 */
public int m_groupId;
private MediaPlayer mp = new MediaPlayer();
ContentResolver mContentResolver;
static {
// Runs once, at class initialization, before any native method can be called. If either library
// cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class fails to
// initialize. The common library is loaded ahead of the controller library.
System.loadLibrary(LIB_CODEC);
Log.d(TAG,"thinManager library");
System.loadLibrary(LIB_JNI);
}

// Identification by GUID
private static String g_uuid;

/**
 * Message.what codes for events posted by the Notify methods and switched on in handleMessage. The
 * switch tells events apart only by this value.
 */
public static final int MANAGER_ERROR = 110;
public static final int MANAGER_DEVICE_INFO = 102;
public static final int MANAGER_MUSIC_INFO = 101;
public static final int MANAGER_JOIN_DEVICE_INFO = 103;
public static final int MANAGER_DIED_DEVICE_INFO = 104;
public static final int MANAGER_DEVICE_INFO_IN_GROUP = 105;
public static final int MANAGER_SERVICE_STOP = 106;
public static final int MANAGER_LEAVE_DEVICE_INFO = 107;
public static final int MANAGER_SEARCH_COMPLETE = 108;
public static final int MANAGER_RESET_DEVICE_INFO = 109;
public static final int MANAGER_CONTENT_PROGRESS_CHANGED = 111;
public static final int MANAGER_RECEIVER_VOLUME_CHANGED = 112;
public static final int MANAGER_EXISTED_DEVICE_CONNECTED = 280;
public static final int ERROR_MSG = 281;
public static final int MUSIC_LIST_ADDED = 271;
public static final int MUSIC_LIST_REMOVED = 272;
public static final int ADD_MUSIC_LIST_REQUEST = 261;
public static final int REMOVE_MUSIC_LIST_REQUEST = 262;
public static final int MUSIC_INFO_RECEIVED = 285;
public static final int HEART_BEAT_EXPIRE_MSG = 282;
public static final int HEART_BEAT_EXPIRE_MASTER_MSG = 284;
public static final int ALL_MUSIC_LIST_REQ = 273;
public static final int ALL_MUSIC_LIST_RES = 274;
public static final int MASTER_CHANGING = 275;
public static final int MASTER_CHANGED = 276;
public static final int SLAVE_CONNECTED = 277;
public static final int SEARCH_MASTER_COMPLETE = 278;
public static final int MASTER_CHANGE_COMPLETE = 279;
public static final int END_MASTERLESS = 283;


public static final int STATE_UNKNOWN= 0;
public static final int STATE_MASTER_SEARCHING = 1;
public static final int STATE_MASTER_SEARCH_COMPLETE = 2;
public static final int STATE_MASTER = 3;
public static final int STATE_SLAVE = 4;
public static final int STATE_MASTER_CHANGING_TO_SLAVE = 5;
public static final int STATE_MASTER_CHANGE_COMPLETE = 6;
public static final int STATE_SLAVE_CHANGING_TO_MASTER = 7;
public static final int STATE_SLAVE_CHANGE_COMPLETE = 8;
public static final int STATE_SLAVE_CHANGING = 9;

public static final int ILLEGAL_STATE_REQ_MSEARCH = 0;
public static final int ILLEGAL_STATE_REQ_JOIN = 1;
public static final int ILLEGAL_STATE_REQ_MASTER_CONNECT = 2;
public static final int ILLEGAL_STATE_REQ_ADD_MUSIC_LIST = 3;
public static final int ILLEGAL_STATE_REQ_REMOVE_MUSIC_LIST = 4;
public static final int ILLEGAL_STATE_REQ_MUSIC_LIST = 5;

/**
 * The Handler(Callback) constructor binds to the Looper of the constructing thread. The manager
 * must therefore be created on a thread with a Looper, or this initializer throws. Every listener
 * callback then runs on that thread, whichever native thread called Notify.
 */
private Handler _handler = new Handler(this);

/**
 * Receives each event that handleMessage dispatches. Byte arrays and strings arrive exactly as the
 * native side passed them, with no parsing on the way.
 */
public interface OnManagerListener {
	public void onManagerError(int errorCode);
	public void onMusicInfo();
	public void onDeviceInfo(int nIndex, int nDeviceCnt, String ip, String mac, String userguid);
	public void onJoinDeviceInfo(int groupId, AVDevice dev);
	public void onDiedDeviceInfo(HandlerData h);
	public void onDeviceInfoInGroup(int groupId, String ip, String mac, String userguid, int nIndex, int deviceCount, int mediaType, int isAudioService);
	public void onMusicServiceStop(int groupId, int bNextPlay);
	public void onLeaveDeviceInfo(int groupId, HandlerData h);
	public void onResetDeviceInfo(int groupId, HandlerData h);
	public void onDeviceSearchComplete(int bIsSuccess);
	public void onContentProgressChanged(int groupId, int nProgress);
	public void onReceiverVolumeChanged(int groupId, AVDevice dev, int volume);
	public void onExistedDeviceConnected(int groupId, AVDevice dev);

	public void onAddMusicListRequested(byte[] byteMusicList);
	public void onRemoveMusicListRequested(byte[] byteMusicList);
	public void onMusicListAdded(byte[] byteMusicList);
	public void onMusicListRemoved(byte[] byteMusicList);
	public void onMusicInfoReceived(byte[] byteMusicInfo);

	public void onHeartBeatExpireSlave(String guid);
	public void onReqMusicList(String guid);
	public void onMusicListReceived(byte[] byteMusicList);

	public void onChangeMaster(byte[] byteMusicList);
	public void onMasterChanged(byte[] byteMusicList);
	public void onSlaveConnected();
	public void onSearchMasterComplete(int bFind);
	public void onMasterChangeComplete();

	public void onHeartBeatExpireMaster();	
	public void onMasterlessEnded();
	public void onMediaSyncFrameworkError(int param1, int param2);

}

public class AVDeviceInGroup
{
    public String ReceiverIP;
    public String ReceiverMac;
    public String ReceiverGUID;
    public int type;
    public int bIsService;
}

/**
 * Receiver description carried in msg.obj for join, volume and existing-device events. It is a
 * non-static inner class, so each instance is created through, and refers to, a manager.
 */
public class AVDevice
{
    public String ReceiverIP;
    public String ReceiverMac;
    public String ReceiverGUID;
    public String ReceiverName;
    public int channelType;
    public int speakNumber;
    
    /**
     * Starts every string as empty and both ints at 0. Fields that a Notify method leaves unset,
     * such as channelType and speakNumber for join and volume events, reach the listener as 0
     * rather than null.
     */
    public AVDevice()
    {
    	ReceiverIP = "";
    	ReceiverMac = "";
    	ReceiverGUID = "";
    	ReceiverName = "";
    	channelType = 0;
    	speakNumber = 0;
    }
}

/**
 * Payload for die, leave and reset events. GroupId stays 0 when the event has no group, as in
 * NotifyDieDeviceInfo.
 */
public class HandlerData
{
	public int GroupId;
	public String ip;
}

/**
 * Static nested class, so instances exist without a manager. GetNativeDeviceArrayInGroup expects
 * the native side to return an array of this type.
 */
public static class NativeDeviceInfo
{
	public String _strIp;
	public String _strMac;
	public String _strGUID;
	public String _strName;
	public int _devType;
	public int _speakerType;
	public int _vol;

	public int _speakerNumber;

// channel type
public final static int UNKNOWN_CHANNEL_TYPE = 0;
public final static int FRONT_LEFT_CHANNEL_TYPE = 1;
public final static int FRONT_RIGHT_CHANNEL_TYPE = 2;
public final static int CENTER_CHANNEL_TYPE = 3;
public final static int WOOFER_CHANNEL_TYPE = 4;
public final static int REAR_LEFT_CHANNEL_TYPE = 5;
public final static int REAR_RIGHT_CHANNEL_TYPE = 6;
public final static int PARTY_TYPE = 7;

// speaker channel
public final static int SPEAKER_UNKNOWN_CHANNEL = 0;
public final static int SPEAKER_1_CHANNEL = 1;
public final static int SPEAKER_2_CHANNEL = 2;
public final static int SPEAKER_5_1_CHANNEL = 3;



	/**
	 * Leaves every string null and every int 0.
	 */
	public NativeDeviceInfo()
	{

	}

	public NativeDeviceInfo( String strIp, String strMac, String strGUID, String strName, int deviceType, int speakertype, int vol, int speaker_number)
	{
		_strIp			= strIp;
		_strMac		= strMac;
		_strGUID 		= strGUID;
		_strName 		= strName;
		_devType		= deviceType;
		_speakerType 	= speakertype;
		_vol 			= vol;
		_speakerNumber 	= speaker_number;
	}
}

// loads the stored GUID or creates and stores a new one
public MusicShareNativeMgr(Context context)
{
	// OnLoadGuid assigns g_uuid itself, and a new id is made only when it comes back null.
	// UUID.toString gives 36 characters including four dashes, so removing the dashes leaves 32
	// hex digits. The boolean returned by OnSaveGuid is not checked.
	if (!OnLoadGuid(getSaveFilePath(context)))
	{
		UUID uid = UUID.randomUUID();
		g_uuid = uid.toString().replace("-", "");
		Log.i(TAG, "[GUID] GUID CRATED : " + g_uuid);
		OnSaveGuid(getSaveFilePath(context), g_uuid);
	}
	// Kept for the MediaStore query in getAudioDurationInfo.
	mContentResolver = context.getContentResolver();
}

// initialization
public native int SearchDevice();
public native int SearchDeviceAsync(int nTimeoutInSec);
public native int Finalize();

// set jni listener
public void SetListener( OnManagerListener listener ) {
	Log.d(TAG,"thinManager");
	// Only one listener is held, and a later call replaces it. Passing null makes handleMessage
	// drop every message still queued.
	mListener = listener;
}

//Call android callback from jni
public void NotifyContentsInfo( int nNumChannel, int nSampleRate ) {
	// The channel count and sample rate are only logged. The posted message carries neither, which
	// is why onMusicInfo takes no arguments.
	Log.d(TAG, "NotifyMusicInfo nNumChannel: "+nNumChannel);
	Log.d(TAG, "NotifyMusicInfo nSampleRate: "+nSampleRate);
	Message msg = _handler.obtainMessage(MANAGER_MUSIC_INFO, 0, 0);
	_handler.sendMessage(msg);
}

/**
 * Only logs: nothing is posted and no listener method runs.
 */
public void NotifyDeviceInfo( String ReceiverIP, String ReceiverMac, int nIndex, int nDeviceCnt ) {
	Log.d(TAG, "NotifyDeviceInfo nIndex: "+nIndex);
	Log.d(TAG, "NotifyDeviceInfo nDeviceCnt: "+nDeviceCnt);
}

/**
 * Posts the group in arg1 and the receiver in msg.obj, and handleMessage passes both to
 * onJoinDeviceInfo. The speaker fields keep their default of 0.
 */
public void NotifyJoinDeviceInfo(int groupId, String ReceiverIP, String ReceiverMac, String ReceiverGuid, String ReceiverName) {
	Log.d(TAG,"NotifyJoinDeviceInfo ReceiverGUID: "+ReceiverGuid);

	AVDevice d = new AVDevice();
	d.ReceiverIP = ReceiverIP;
	d.ReceiverMac = ReceiverMac;
	d.ReceiverGUID = ReceiverGuid;
	d.ReceiverName = ReceiverName;
	Message msg = _handler.obtainMessage( MANAGER_JOIN_DEVICE_INFO, groupId, 0);
	msg.obj = d;
	_handler.sendMessage(msg);
}

/**
 * The group id goes both into arg1 and into the HandlerData. handleMessage takes the first
 * listener argument from arg1.
 */
public void NotifyResetDeviceInfo(int groupId, String ReceiverIP)
{
	HandlerData h = new HandlerData();
	h.GroupId = groupId;
	h.ip = ReceiverIP;
	Message msg = _handler.obtainMessage( MANAGER_RESET_DEVICE_INFO, groupId, 0 );
	msg.obj = h;
	_handler.sendMessage(msg);
}

public void NotifyDieDeviceInfo( String ReceiverIP )
{
// No group is known here, so GroupId keeps its default of 0 and arg1 is 0 as well.
HandlerData h = new HandlerData();
h.ip = ReceiverIP;
Message msg = _handler.obtainMessage( MANAGER_DIED_DEVICE_INFO, 0, 0 );
msg.obj = h;
_handler.sendMessage(msg);

}

public void NotifyLeaveDeviceInfo(int groupId, String ReceiverIP)
{
	HandlerData h = new HandlerData();
	h.GroupId = groupId;
	h.ip = ReceiverIP;
	Message msg = _handler.obtainMessage( MANAGER_LEAVE_DEVICE_INFO, groupId, 0 );
	msg.obj = h;
	_handler.sendMessage(msg);
}

/**
 * Only logs: nothing is posted.
 */
public void NotifyDeviceInfoByGroupId( int groupId, String ReceiverIP, String ReceiverMac, int idx, int tot, int type, int bIsService ){
	Log.d(TAG, "NotifyDeviceInfoByGroupId tot: "+tot+", idx: "+idx+", type : "+type+", bIsService: "+bIsService);
}

/**
 * bNextPlay travels in arg2. handleMessage calls the native Stop for this group before it tells
 * the listener.
 */
public void NotifyServiceStop( int groupId, int bNextPlay )
{
	Log.d(TAG, "NotifyServiceStop groupId: "+groupId+ "bNextPlay : " + bNextPlay);
	Message msg = _handler.obtainMessage( MANAGER_SERVICE_STOP, groupId, bNextPlay );
	_handler.sendMessage(msg);
}

public void NoitfyDeviceSearchComplete( int bIsSuccess ) {
	// obtainMessage(what, obj) boxes bIsSuccess into msg.obj. handleMessage reads arg1, so the
	// value is copied there as well.
	Message msg = _handler.obtainMessage( MANAGER_SEARCH_COMPLETE, bIsSuccess );
	msg.arg1 = bIsSuccess;
	_handler.sendMessage(msg);
	Log.d(TAG, ">>>> search complete");
}

public void NotifyPlayProgress( int groupId, int nProgress ) {
	// groupId is not sent, and handleMessage pairs the progress with m_groupId. As with the
	// search-complete event, the progress is boxed into obj and also copied into arg1, which is
	// what the handler reads.
	Message msg = _handler.obtainMessage( MANAGER_CONTENT_PROGRESS_CHANGED, nProgress );
	msg.arg1 = nProgress;
	_handler.sendMessage(msg);
}

public void NotifyReceiverVolumeChanged( int groupId, String ReceiverIP, String ReceiverMac, String ReceiverGuid, String ReceiverName, int volume ) {
	AVDevice d = new AVDevice();
	d.ReceiverIP = ReceiverIP;
	d.ReceiverMac = ReceiverMac;
	d.ReceiverGUID = ReceiverGuid;
	d.ReceiverName = ReceiverName;
	// obtainMessage puts groupId in arg1, but the next lines overwrite arg1 with volume. The group
	// therefore reaches onReceiverVolumeChanged only as m_groupId.
	Message msg = _handler.obtainMessage( MANAGER_RECEIVER_VOLUME_CHANGED, groupId, 0 );
	msg.obj = d;
	msg.arg1 = volume;
	_handler.sendMessage(msg);
}

/**
 * The list and music-info Notify methods below store the array reference in msg.obj without
 * copying or parsing it, so the listener gets the same array object.
 */
public void NotifyAddMusicListRequested(byte[] byteMusicList)
{
	Message msg = _handler.obtainMessage( ADD_MUSIC_LIST_REQUEST, 0, 0 );
	msg.obj = byteMusicList;
	_handler.sendMessage(msg);
}

public void NotifyReqMusicList(String strGuid)
{
	// The requesting device's GUID rides in msg.obj and reaches onReqMusicList.
	Message msg = _handler.obtainMessage( ALL_MUSIC_LIST_REQ, 0, 0 );
	msg.obj = strGuid;
	_handler.sendMessage(msg);
}

public void NotifyRemoveMusicListRequested(byte[] byteMusicList)
{
	Message msg = _handler.obtainMessage( REMOVE_MUSIC_LIST_REQUEST, 0, 0 );
	msg.obj = byteMusicList;
	_handler.sendMessage(msg);
}

public void NotifyMusicListAdded(byte[] byteMusicList)
{
	Message msg = _handler.obtainMessage( MUSIC_LIST_ADDED, 0, 0 );
	msg.obj = byteMusicList;
	_handler.sendMessage(msg);
}

public void NotifyMusicListReceived(byte[] byteMusicList)
{
	Message msg = _handler.obtainMessage( ALL_MUSIC_LIST_RES, 0, 0 );
	msg.obj = byteMusicList;
	_handler.sendMessage(msg);
}

public void NotifyMusicListRemoved(byte[] byteMusicList)
{
	Message msg = _handler.obtainMessage( MUSIC_LIST_REMOVED, 0, 0 );
	msg.obj = byteMusicList;
	_handler.sendMessage(msg);
}

public void NotifyMusicInfoReceived(byte[] byteMusicInfo)
{
	Message msg = _handler.obtainMessage( MUSIC_INFO_RECEIVED, 0, 0 );
	msg.obj = byteMusicInfo;
	_handler.sendMessage(msg);
}

public void NotifyChangeMaster(byte[] byteMusicInfo)
{
	// Posted as MASTER_CHANGING, and the listener receives the bytes in onChangeMaster.
	Message msg = _handler.obtainMessage( MASTER_CHANGING, 0, 0 );
	msg.obj = byteMusicInfo;
	_handler.sendMessage(msg);
}

public void NotifyMasterChanged(byte[] byteMusicInfo)
{
	Message msg = _handler.obtainMessage( MASTER_CHANGED, 0, 0 );
	msg.obj = byteMusicInfo;
	_handler.sendMessage(msg);
}

public void NotifySlaveConnected()
{
	Message msg = _handler.obtainMessage( SLAVE_CONNECTED, 0, 0 );
	_handler.sendMessage(msg);
}

public void NotifySearchMasterComplete( int bFind )
{
	// bFind goes in arg1 and is passed unchanged to onSearchMasterComplete.
	Message msg = _handler.obtainMessage( SEARCH_MASTER_COMPLETE, bFind, 0 );
	_handler.sendMessage(msg);
}

public void NotifyMasterChangeComplete(  )
{
	Message msg = _handler.obtainMessage( MASTER_CHANGE_COMPLETE, 0, 0 );
	_handler.sendMessage(msg);
}

/**
 * The only device event here that fills channelType and speakNumber from its arguments.
 */
public void NotifyExistedDeviceConnected( int groupId, String ReceiverIP, String ReceiverMac, String ReceiverGuid, String ReceiverName, int channelType, int speakNumber) {
	AVDevice d = new AVDevice();
	d.ReceiverIP = ReceiverIP;
	d.ReceiverMac = ReceiverMac;
	d.ReceiverGUID = ReceiverGuid;
	d.ReceiverName = ReceiverName;
	d.channelType = channelType;
	d.speakNumber = speakNumber;
	Message msg = _handler.obtainMessage( MANAGER_EXISTED_DEVICE_CONNECTED, groupId, 0);
	msg.obj = d;
	_handler.sendMessage(msg);
}

public void NotifyError( int param1, int param2 ) {
	// The two native values go in arg1 and arg2 and reach onMediaSyncFrameworkError unchanged.
	Message msg = _handler.obtainMessage( ERROR_MSG, 0, 0 );
	msg.arg1 = param1;
	msg.arg2 = param2;
	_handler.sendMessage(msg);
}

public void NotifyMasterlessEnded() {

	Message msg = _handler.obtainMessage( END_MASTERLESS, 0, 0 );
	_handler.sendMessage(msg);
}

public void NotifyHeartBeatExpireSlave( String guid ) {
	Log.d( "MusicShareNativeMgr native", ">>>> NotifyHeartBeatExpireSlave guid "+guid);
	// The expired device's GUID goes in msg.obj. The master-side variant below carries no payload.
	Message msg = _handler.obtainMessage( HEART_BEAT_EXPIRE_MSG, 0, 0 );
	msg.obj = guid;
	_handler.sendMessage(msg);
}

public void NotifyHeartBeatExpireMaster(  ) {
	Log.d( "MusicShareNativeMgr native", ">>>> NotifyHeartBeatExpireMaster");
	Message msg = _handler.obtainMessage( HEART_BEAT_EXPIRE_MASTER_MSG, 0, 0 );
	_handler.sendMessage(msg);
}

public native int SetDeviceName( String Name );
public native int SetDeviceType( int deviceType );
public native int GetDeviceCount();
public native int GetDeviceHandle( int nIndex );
public native String GetDeviceName( int nIndex );
public native String GetDeviceIp( int nIndex );
public native String GetDeviceMac( int nIndex );
public native int SetReceiverUIType( String ReceiverIP, String ReceiverMac, int receiverType );
public native int CreateGroup( String strGroupName );
public native int DeleteGroup( int groupId );
public native int AddDevice( int groupId, String ReceiverIP, String ReceiverMac, int bIsService, boolean bIsPlay ); 
public native int DeleteDevice( int groupId, String ReceiverIP, String ReceiverMac );
public native int ChangeGroupName( int groupId, String strNewName );
public native int DebugPrintGroup();
public native int DevicePlay( int groupId, String ReceiverIP, String ReceiverMac, int channel, int volume );
public native int ReceiverIn( int groupId, String ReceiverIP, String ReceiverMac, int channelType, boolean adbSupport, int speakerPosition );
public native int ReceiverOut( int groupId, String ReceiverIP, String ReceiverMac );

// group
public native int GetGroupID( int nIndex );
public native int GetGroupIDByName( String strGroupName );
public native String GetGroupName( int nGroupID );
public native int GetServiceGroupIdOfReceiver( String ReceiverGUID );
public native String[] GetServiceDeviceList();

// target sync player
public native int IsContentValid( String source_url, String mime );
public native int GetContentInfo( String strPath );
public native int GetContentChannel( String strPath );
public native int GetContentSampleRate( String strPath );
public native int GetDeviceCountInGroup( int nGroupID );
public native String GetDeviceIpInGroup( int group_id, int nDeviceIndex);
public native String GetDeviceMacInGroup( int group_id, int nDeviceIndex);
public native int GetDeviceStateInGroup( int group_id, int nDeviceIndex );
public native String GetDeviceNameInGroup( int group_id, int nDeviceIndex );
public native int GetDeviceTypeInGroup( int group_id, int nDeviceIndex );
public native boolean IsDeviceServiceInGroup( int group_id, int nDeviceIndex );
public native boolean GetDeviceServiceIsPlayInGroup( int group_id, int nDeviceIndex );
public native int UpdateDeviceChannelType( int group_id, String ReceiverIP, String ReceiverMac, int channelType, int speakerOrder );


public int getContentDuration(String content_URI)
{

	// Returns whole seconds, truncated: a MediaStore duration of 185,999 ms gives 185. A path with
	// no matching row gives 0.
	return (int)(getAudioDurationInfo(content_URI)/1000);
}

/**
 * Looks up the path in MediaStore's external audio table by exact string match on the DATA column.
 * It returns that row's DURATION in milliseconds, or 0 when the cursor is null, empty or has no
 * matching row.
 */
private long getAudioDurationInfo(String path) {
	long duration = 0;

	final String[] proj = new String[] { 
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.AudioColumns.DURATION };
	// No selection is passed, so every external audio row comes back and the match is made in the
	// loop.
	Cursor colAudioInfo = mContentResolver.query(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,
			null);

	// moveToFirst returns false for an empty result, which skips the loop entirely.
	if (colAudioInfo != null && colAudioInfo.moveToFirst()) {
		// dataColumn holds the DATA column index and durationColumn the DURATION index.
		int dataColumn = colAudioInfo
				.getColumnIndex(MediaStore.Audio.Media.DATA);
		int durationColumn = colAudioInfo
				.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);

		do {
			String data = colAudioInfo.getString(dataColumn);
			Long rowDuration = colAudioInfo.getLong(durationColumn);

			// The comparison is case-sensitive and covers the whole string, and the first matching
			// row wins. A null path throws NullPointerException here.
			if (path.equals(data)) {
				duration = rowDuration;
				break;
			}
		} while (colAudioInfo.moveToNext());
	}
	// Closed after the loop, including when the loop ended through break.
	if (colAudioInfo != null) {
		colAudioInfo.close();
	}

	return duration;
}

/**
 * Full form of Open. The overload below derives title from source_url.
 */
public native int Open( int group_id, String source_url, String title, String mime, int nNumChannel, int nSample, int volume, int offset_time, boolean bAutoStart );

// title is the file name without its last four characters (the extension)
public int Open(int group_id, String source_url, String mime, int nNumChannel, int nSample, int nVolume, int offset_time, boolean bAutoStart){

	String[] array =  source_url.split("/");
	String strTitle = array[array.length-1];
	// The extension, from the last dot on, is removed: "/sdcard/Music/song.mp3" gives "song" and
	// "a.flac" gives "a". A name without a dot, or with only a leading one, is kept whole.
	if (strTitle.lastIndexOf('.') > 0) {
		strTitle = strTitle.substring(0, strTitle.lastIndexOf('.'));
	}
	return 	Open(group_id, source_url, strTitle, mime, nNumChannel, nSample, nVolume, offset_time, bAutoStart);

}

public native int Play();
public native int Stop( int groupId, boolean bLocalUIStopOnly );
public native int Pause( int groupId );
public native int Resume( int group_id );
public native int seekTo( int group_id, int offset_time );
public native int ConnectedWiFi();
public native int DisconnectedWiFi();
public native int GetMyDeviceState();
public native int LoadMyDevice();
public native int AddMyDevice( int groupId );
public native int ReceiverVolumeControl( int group_id, int nVolume );
public native int ReceiverDeviceVolumeControl( String ReceiverIP, String ReceiverMac, int nVolume );
public native int SetReceiverUITypeAll( int group_id, int speakerStyle );
public native int SetDeviceEnableInGroup( int group_id, String ReceiverIP, String ReceiverMac, boolean bIsEnable );
public native int SaveGroup( String PackagePath );
public native int LoadGroup( String PackagePath );

/**
 * Reached through Initialize, which supplies the stored GUID.
 */
public native int initialize(String guid);
public native int removeMusicList( byte [] byteMusicList );
public native int addMusicList( byte [] byteMusicList );
public native int sendMusicInfo( byte [] byteMusicInfo );
public native int reqMusicList();
public native int stopPlayer(int groupId);
public native int changeMaster( String guid, byte[] byteMusicInfo, boolean bIsPlaying );
public native int sendMusicListToDevice( String guid, byte [] byteMusicList );
public native int sendMusicInfoToDevice( String guid, byte [] byteMusicInfo );
public native int searchMasterAsync( int delay );
public native int EndMasterless();

/* GUID SAVE, LOAD */
public String getSaveFilePath(Context context)
{
	// The app's private files directory, used for both loading and saving the GUID.
	File filePath = context.getFilesDir();
	return filePath.getAbsolutePath();
}

/**
 * Returns true only when the native SaveGuid returns 0. Any Exception from that call yields false,
 * but Errors such as UnsatisfiedLinkError are not caught.
 */
public boolean OnSaveGuid(String PackagePath, String uuid)
{
	File file = new File(PackagePath);

	if (!file.exists())
	{
		// The result of mkdirs is ignored, so the native call below is attempted even if the
		// directory could not be created.
		file.mkdirs();
	}

	try {

		int nReturn = SaveGuid(PackagePath, uuid);
		return nReturn == 0;
	}
	catch (Exception e) {}

	return false;
}

public boolean OnLoadGuid(String PackagePath)
{
	File file = new File(PackagePath);

	if (!file.exists())
	{
		file.mkdirs();
	}

	// Assigns the static field directly. A failed load leaves g_uuid null, and the constructor
	// then generates a new id.
	g_uuid = LoadGuid(PackagePath);

	if (g_uuid != null)
	{
		Log.i(TAG, "[GUID] guid Load Successfully :" + g_uuid);
		return true;
	}
	else
	{
		return false;
	} 
}

public int Initialize()
{ 
	// Relies on the constructor having set g_uuid. Because the field is static, the value comes
	// from the most recently constructed manager.
	return initialize( g_uuid );
}

public int SeekTo( int group_id, int offset_time ) {
	return seekTo( group_id, offset_time );
}

public int SenderQuitNotification( int nGroupId )
{
	return stopPlayer( nGroupId );
}

public NativeDeviceInfo[] GetNativeDeviceArrayInGroup( int group_id )
{
	// The cast is checked at run time. It succeeds only if the native array's runtime type is
	// NativeDeviceInfo[], or if the result is null; a plain Object[] holding the same elements
	// throws ClassCastException.
	return( NativeDeviceInfo[] ) getDeviceInfoArrayInGroup( group_id );
}

public native String GetDeviceGuidInGroup( int group_id, int nDeviceIndex);
public native String LoadGuid(String packagepath);
public native int SaveGuid(String packagepath, String uuid);


private native Object[] getDeviceInfoArrayInGroup( int group_id );

public native String GetDeviceGuid( int nIndex );
public native int GetDeviceVolume( int nIndex );
public native int GetDeviceReceiverType( int nIndex );

@Override
public boolean handleMessage(Message msg) {
// With no listener, the message is dropped and false is returned. Messages are not kept for a
// listener set later.
if (mListener != null) {
	Log.d(TAG, "handleMessage : "+msg.what);
	// Any code without a case below falls through the switch and is still reported as handled by
	// returning true.
	switch( msg.what ) {
		case MANAGER_MUSIC_INFO: {
			mListener.onMusicInfo();
			break;
		}
		case MANAGER_JOIN_DEVICE_INFO: {
			mListener.onJoinDeviceInfo( msg.arg1, (AVDevice)msg.obj );
			break;
		}
		case MANAGER_DIED_DEVICE_INFO: {
			mListener.onDiedDeviceInfo( (HandlerData)msg.obj );
			break;
		}
		case MANAGER_SERVICE_STOP: {
			// An arg2 of 1 requests a local UI stop only; any other value, not just 0, requests a
			// full stop. The native Stop call is made before the listener is told.
			if( msg.arg2 == 1 ) {
				Stop( msg.arg1, true ); // local UI stop only
			}
			else {
				Stop( msg.arg1, false );
			}
			mListener.onMusicServiceStop( msg.arg1, msg.arg2 );
			break;
		}
		case MANAGER_LEAVE_DEVICE_INFO: {
			mListener.onLeaveDeviceInfo( msg.arg1, (HandlerData)msg.obj );
			break;
		}
		case MANAGER_RESET_DEVICE_INFO: {
			mListener.onResetDeviceInfo(msg.arg1, (HandlerData)msg.obj);
			break;
		}
		case MANAGER_SEARCH_COMPLETE: {
			mListener.onDeviceSearchComplete( msg.arg1 );
			break;
		}
		case MANAGER_RECEIVER_VOLUME_CHANGED: {
			// The volume is in arg1. The group comes from m_groupId, not from the message.
			mListener.onReceiverVolumeChanged( m_groupId, (AVDevice)msg.obj, msg.arg1 );
			break;
		}
		case MANAGER_CONTENT_PROGRESS_CHANGED:{
			// The progress is in arg1, and the group is again m_groupId.
			mListener.onContentProgressChanged( m_groupId, msg.arg1 );
			break;
		}
		case ADD_MUSIC_LIST_REQUEST: {
			mListener.onAddMusicListRequested( (byte[]) msg.obj );
			break;
		}
		case REMOVE_MUSIC_LIST_REQUEST: {
			mListener.onRemoveMusicListRequested( (byte[]) msg.obj );
			break;
		}
		case MUSIC_LIST_ADDED: {
			mListener.onMusicListAdded( (byte[]) msg.obj );
			break;
		}
		case MUSIC_LIST_REMOVED: {
			mListener.onMusicListRemoved( (byte[]) msg.obj );
			break;
		}
		case ALL_MUSIC_LIST_REQ: {
			mListener.onReqMusicList( (String) msg.obj );
			break;
		}
		case ALL_MUSIC_LIST_RES: {
			mListener.onMusicListReceived( (byte[]) msg.obj );
			break;
		}
		case HEART_BEAT_EXPIRE_MSG: {
			mListener.onHeartBeatExpireSlave( (String) msg.obj );
			break;
		}
		case HEART_BEAT_EXPIRE_MASTER_MSG: {
			mListener.onHeartBeatExpireMaster( );
			break;
		}		
		case MUSIC_INFO_RECEIVED: {
			mListener.onMusicInfoReceived( (byte[]) msg.obj );
			break;
		}
		case MASTER_CHANGING: {
			mListener.onChangeMaster( (byte[]) msg.obj );
			break;
		}
		case MASTER_CHANGED: {
			mListener.onMasterChanged( (byte[]) msg.obj );
			break;
		}
		case SLAVE_CONNECTED: {
			mListener.onSlaveConnected( );
			break;
		}
		case SEARCH_MASTER_COMPLETE: {
			mListener.onSearchMasterComplete( msg.arg1 );
			break;
		}
		case MASTER_CHANGE_COMPLETE: {
			mListener.onMasterChangeComplete( );
			break;
		}
		case END_MASTERLESS: {
			mListener.onMasterlessEnded();
			break;
		}
		case MANAGER_EXISTED_DEVICE_CONNECTED: {
			mListener.onExistedDeviceConnected( msg.arg1, (AVDevice)msg.obj);
			break;
		}
		case ERROR_MSG: {
			mListener.onMediaSyncFrameworkError( msg.arg1, msg.arg2);
			break;
		}
	}
	return true;
}
return false;
}

}
