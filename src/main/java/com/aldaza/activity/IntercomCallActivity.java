/*
 * Runs the incoming intercom call screen: it rings, shows live video from the calling device, and
 * lets the user answer, hang up, open the door, take snapshots and switch the speaker or video.
 * onCreate reads the EventInfo extra and finishes at once if it is missing; otherwise it opens the
 * video call, builds the views, registers the network receiver and proximity sensor, wakes the
 * screen and starts ringing. Callbacks from IntercomManager arrive through the IntercomListener
 * methods, which post numbered messages to eventHandler, so all view and audio changes run there.
 * Flags such as inCall, videoEnabled and firstRing are shared by the button handlers, the listener
 * and eventHandler. onDestroy undoes what onCreate set up.
 */
package com.aldaza.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;

import com.aldaza.R;
import com.aldaza.ui.AudioPlayer;
import com.aldaza.ui.LoadingDialog;
import com.melrarel.VideoCallFragment;

import java.io.File;
import java.util.ArrayList;

import vendor.sdk.client.intercom.call.IntercomManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;

/**
 * 来电于拟视频
 */
public class IntercomCallActivity extends FragmentActivity implements SensorEventListener,
		AudioManager.OnAudioFocusChangeListener,IntercomListener {
	private static final String TAG = IntercomCallActivity.class.getSimpleName();
	
	/**
	 * Set to true only by enterCallMode; updateCallButtons uses it to choose between the ringing
	 * buttons and the in-call buttons.
	 */
	private boolean inCall;
	/**
	 * Ensures openAudioCall is made at most once, however often enterCallMode runs.
	 */
	private boolean callStarted; 
	private AudioManager audioManager;
	/**
	 * Shared by setWakeLockHeld, flashScreenWakeLock and releaseWakeLock; null means no lock
	 * currently exists.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * stopRinging cancels the vibration and clears this, so later stopRinging calls skip the
	 * vibrator.
	 */
	private Vibrator vibrator;

	private TextView deviceNameText;
	private Button answerButton;
	private Button hangupButton;
	private Button captureButton;
	private Button videoButton;
	private Button connectHangupButton;
	private Button speakerButton ;
	private ImageView defaultImage;

	private boolean videoEnabled = true;  //是否需要显示视频
	private boolean speakerOn;				//是否需要开启扬声器

	private SensorManager sensorManager;
	/**
	 * Paths of snapshots taken on this screen; onSnapImage refuses a sixth one, and onDestroy
	 * clears the list.
	 */
	private ArrayList<String> snapImagePaths= new ArrayList<String>();
	/**
	 * Built in initViews as a 2000 ms timer; it keeps the capture button disabled between
	 * snapshots.
	 */
	private CallCountdownTimer countdownTimer;
	
	private Button unlockButton;
	private VideoCallFragment videoFragment;
	/**
	 * Set by hangUp before finishing, so onDestroy does not stop the video call a second time.
	 */
	private boolean hungUp;
	/**
	 * Video state as reported through messages 1 and 2; onVideoChange asks IntercomManager for its
	 * opposite.
	 */
	private boolean videoOn;
	private EventInfo eventInfo;
	private Context appContext;
	
	private TextView noWifiText;
	private BroadcastReceiver networkReceiver;
	/**
	 * The first connectivity broadcast after registration only checks Wi-Fi and shows a warning;
	 * later broadcasts may start reconnectRunnable instead.
	 */
	private boolean firstNetworkCheck;
	
	private boolean callConnected;
	/**
	 * Set in onAnswer; message 8 warns about a bad network once the call is answered, even with
	 * video off.
	 */
	private boolean answered=false;
	
	/**
	 * Stays true until the video has been opened or revealed once; updateCallButtons, toggleVideo
	 * and onAnswer each clear it.
	 */
	private boolean firstRing = true;
	
	/**
	 * Tick callbacks do nothing; only the finish, 2 s after start, matters.
	 */
	private class CallCountdownTimer extends CountDownTimer {
		public CallCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// If video was turned off during the 2 s wait, the button stays disabled.
			captureButton.setEnabled(videoEnabled ? true : false);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
	/**
	 * Run on a new background thread by the network receiver whenever mobile data or Wi-Fi reports
	 * connected after the first broadcast.
	 */
	private  Runnable reconnectRunnable = new Runnable() {
		
		@Override
		public void run() {
			int ret = IntercomManager.closeCallSession();
			Log.i(TAG,"reconnectIntercom+Ret:" + ret);
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * While ringing, the answer and hangup buttons are visible; in a call only the connect-hangup
	 * button is shown and the speaker button becomes usable.
	 */
	private void updateCallButtons() {

		connectHangupButton.setVisibility(inCall ? View.VISIBLE : View.INVISIBLE);
		hangupButton.setVisibility(inCall ? View.INVISIBLE : View.VISIBLE);
		answerButton.setVisibility(inCall ? View.INVISIBLE :View.VISIBLE);
		speakerButton.setEnabled(inCall);
		//修改扬声器的图片按钮
		if(inCall)
		{
			// The speaker icon reflects speakerOn; onCreate starts it true.
			Drawable drawable = (speakerOn) ? getResources().getDrawable(R.mipmap.btn_speaker_on) : getResources().getDrawable(R.mipmap.btn_speaker_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
                    drawable.getMinimumHeight());
			speakerButton.setCompoundDrawables(null, drawable, null, null);
		}
		
		captureButton.setEnabled(videoEnabled);
		
		
			  
		if (!videoEnabled)
		{
			defaultImage.setVisibility(View.VISIBLE);
		}
		else 
		{
			// On the first pass from onCreate, firstRing is true, so the placeholder image is
			// hidden after 1000 ms while the stream starts; a later pass (from enterCallMode)
			// resumes the fragment and hides it at once.
			if(firstRing)
			{
				Handler videoHandler = new Handler();
				
				videoHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						defaultImage.setVisibility(View.GONE);
					}
				}, 1000);
				
				firstRing = false;
				
			}
			else
			{
				videoFragment.onResume();
				defaultImage.setVisibility(View.GONE);
			}
			
		}
			
		

		// The video icon is refreshed on every pass, in or out of a call.
		Drawable drawable = (videoEnabled) ? getResources().getDrawable(R.mipmap.btn_video_on) : getResources().getDrawable(R.mipmap.btn_video_off);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
                drawable.getMinimumHeight());
		videoButton.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * hungUp must be set before finish, because finish leads to onDestroy, which checks it.
	 */
	private void hangUp() {
		Log.d(TAG,"hangup");
		hungUp = true;
		IntercomManager.stopVideoCall();
		this.finish();
		
	}
	
	/**
	 * Must stay paired with the unregisterReceiver call in onDestroy.
	 */
	private void registerNetworkReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, myIntentFilter);
	}

	/**
	 * Flips only the local video state. For example, message 2 with videoEnabled true makes it
	 * false, shows the placeholder and disables capture.
	 */
	private void toggleVideo() {
		videoEnabled = !videoEnabled;
		
		// Turning video on before it was ever opened also opens the video call and resumes the
		// fragment.
		if (videoEnabled && firstRing)
		{
			IntercomManager.openVideoCall();
			videoFragment.onResume();
			firstRing=false;
		}
			

		Drawable drawable = (videoEnabled) ? getResources().getDrawable(R.mipmap.btn_video_on) : getResources().getDrawable(R.mipmap.btn_video_off);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
                drawable.getMinimumHeight());
		videoButton.setCompoundDrawables(null, drawable, null, null);
		defaultImage.setVisibility(videoEnabled ? View.GONE : View.VISIBLE);
		captureButton.setEnabled(videoEnabled ? true : false);
	}

	/**
	 * Holding creates a proximity screen-off lock on demand and acquires it once, however often it
	 * is held. Releasing drops the reference, so the next hold builds a new lock.
	 */
	private void setWakeLockHeld(boolean held) {
		if (held) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "callscreen");
			}
			if (wakeLock != null && !wakeLock.isHeld())
				wakeLock.acquire();
		} else {
			if (wakeLock == null) {
				return;
			}
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Does nothing when no lock exists; used by onDestroy whichever lock type is current.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Acquiring and releasing at once only wakes the screen for the incoming call. Clearing the
	 * reference lets setWakeLockHeld later build its own proximity lock.
	 */
	private void flashScreenWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "incall");
		}
		wakeLock.acquire();
		wakeLock.release();
		wakeLock = null;
	}

	/**
	 * Shows the caller's device name when one is given, then rings according to the ringer mode.
	 */
	private void startRinging() {
		Log.i(TAG , "eventInfo.deviceName:"+eventInfo.deviceName );
		if(eventInfo.deviceName != null )
		{
			deviceNameText.setVisibility(View.VISIBLE);
			deviceNameText.setText(eventInfo.deviceName);
		}
		
		int ringerMode = audioManager.getRingerMode();
		Log.d(TAG, "startRinging mode is " + ringerMode);
		// Sound and vibration happen only in RINGER_MODE_NORMAL; silent and vibrate modes get
		// neither.
		if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				if (vibrator != null) {
					// With repeat index 1, the pattern waits 0 ms, then repeats 1000 ms on and
					// 1000 ms off until stopRinging cancels it.
					final long[] pattern = {0, 1000, 1000};
					vibrator.vibrate(pattern, 1);
				}
			}
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			String uri = Settings.System.DEFAULT_RINGTONE_URI.toString();
			AudioPlayer.getInstance().play(this, uri, AudioManager.STREAM_RING, true);
		}
	}

	/**
	 * Order matters: stopRinging resets the audio mode to MODE_NORMAL, so the call mode has to be
	 * set afterwards. callStarted keeps openAudioCall to a single call per activity.
	 */
	private void enterCallMode() {
		inCall = true;

		stopRinging();

		deviceNameText.setVisibility(View.GONE);
		
		
		updateCallButtons();

		setWakeLockHeld(true);

		if (!callStarted) {
			IntercomManager.openAudioCall();
			callStarted = true;
		}
		
		if(!callConnected) {
			callConnected = true;
		}

		// The speaker is turned on on entry, matching speakerOn's starting value of true.
		if (audioManager.isSpeakerphoneOn() == false) {
			/*
			 * 动态切换声音输出,需要：<uses-permission android:name="android.permission.MODIFY_AUDIO_SETTINGS" />
			 */
			audioManager.setSpeakerphoneOn(true);
		}
		audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, -1);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// MODE_IN_COMMUNICATION is used from API 21; older releases use MODE_IN_CALL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	/**
	 * Called both on entering the call and in onDestroy; the second call finds vibrator null and
	 * only resets the audio mode again.
	 */
	private void stopRinging() {
		AudioPlayer.getInstance().stop();

		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
		Log.d(TAG, "stopRinging");
	}

	/**
	 * Needs RECORD_AUDIO; without it a notice is shown and the call is not answered. Call mode
	 * itself starts later, when message 5 arrives from onVolume.
	 */
	public void onAnswer(View v) {
		
		boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		if(!hasPermission) {
			LoadingDialog.show(appContext,R.string.no_record_permission);
			return;
		}
		
		unlockButton.setEnabled(true);
		
		Log.d(TAG,"onAnswer");
		answered=true;
		videoEnabled = true;
		videoOn = true;
		
		// Opens the video first if toggleVideo or updateCallButtons has not already done so.
		if(firstRing)
		{
			IntercomManager.openVideoCall();
			firstRing=false;
		}
		
		IntercomManager.answerCall();
	}

	public void onAnswerHangUp(View v) {
		hangUp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		// Lets the call screen appear over the lock screen and keeps the display on while it is
		// shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		networkReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {				
				String action = intent.getAction();
				// Later broadcasts: if mobile data or Wi-Fi is connected, the session reset runs
				// off the main thread.
				if(!firstNetworkCheck){
					Log.e(TAG, "onReceive, action " + action);
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
						ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						boolean netWorkState = (gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected());
						
						if(netWorkState) {
							new Thread(reconnectRunnable).start();	
						}			
					}
				}else{
					// The first broadcast only checks Wi-Fi; without it the user is warned and
					// nothing reconnects.
					firstNetworkCheck = false;
					
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
						ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						boolean netWorkState = (wifi != null && wifi.isConnected());
						
						if(!netWorkState) {
							LoadingDialog.show(appContext, R.string.video_intercom_without_wifi);
						}			
					}
				}
			}
		};
		
		// Set before registerNetworkReceiver, so the first broadcast takes the Wi-Fi warning
		// branch.
		firstNetworkCheck = true;
		
		appContext = this;
		Bundle bundle = this.getIntent().getExtras();
		// Finishing here leaves views, managers and the receiver unset, which is why onDestroy
		// checks eventInfo first.
		eventInfo = bundle == null ? null : (EventInfo) bundle.getSerializable("eventInfo");
		if(eventInfo == null)
		{
			finish();
			return;
		}

		Log.i(TAG,"onCreate");
		videoOn = true;
		// Video opens before ringing, so the caller's picture can show while the phone rings.
		IntercomManager.openVideoCall();

		initViews();
		
		registerNetworkReceiver();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Unregistered in onDestroy; onSensorChanged ignores the readings.
		sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);

		speakerOn = true; // 默认使用扬声器
		// Wakes the screen before ringing starts.
		flashScreenWakeLock();

		startRinging();

		updateCallButtons();

		// Transient focus is requested on STREAM_MUSIC and abandoned in onDestroy;
		// onAudioFocusChange ignores changes.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		Toast.makeText(this, "呼叫住家号:" + eventInfo.neighStructure + "\n小区号:" + eventInfo.neighNo, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen that finished in onCreate for want of eventInfo set up nothing to release.
		if (eventInfo == null)
			return;
		// countdownTimer exists here because initViews runs whenever eventInfo was found.
		this.countdownTimer.cancel();
		
		// Covers screens closed some other way, such as onState finishing, so the video call is
		// still stopped.
		if(!hungUp)
			hangUp();
		
		stopRinging();
		releaseWakeLock();
		audioManager.abandonAudioFocus(this);

		IntercomManager.removeListener(this);

		sensorManager.unregisterListener(this);
		
		unregisterReceiver(networkReceiver);
		snapImagePaths.clear();
		
		LoadingDialog.dismiss();
	}
	

	public void onHangUp(View view) {
		hangUp();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hangs up the call instead of just leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hangUp();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Removing first keeps the activity registered once across repeated resumes; onDestroy
		// removes it for good.
		IntercomManager.removeListener(this);
		IntercomManager.addListener(this);
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onStop2() {
		// Message 8 shows a bad-network notice only when video is on or the call was answered.
		eventHandler.sendEmptyMessage(8);
	}

	public void onSnapImage(View view) {
		// At most five snapshots per screen; the limit counts every path recorded in
		// snapImagePaths.
		if (snapImagePaths.size() >= 5) {
			LoadingDialog.show(appContext, R.string.snapimage_max);
			return;
		}
		// Each file is named after the current time in milliseconds, in the external storage root.
		String path =  Environment.getExternalStorageDirectory().getPath() + File.separator + System.currentTimeMillis()+".jpg";
		IntercomManager.snapShot(path);
		
		
		// Capture stays disabled for the 2000 ms timer, then CallCountdownTimer re-enables it if
		// video is on.
		captureButton.setEnabled(false);
		countdownTimer.start();

		if(path != null) {
			snapImagePaths.add(path);
			LoadingDialog.show(appContext, R.string.snapimage_success);
		}else{
			LoadingDialog.show(appContext, R.string.snapimage_failed);
		}
		
	}

	/**
	 * Flips speakerOn, updates the icon and switches speakerphone output to match.
	 */
	public void onSpeakerChange(View v) {
		speakerOn = !speakerOn;
		Drawable drawable = (speakerOn) ? getResources().getDrawable(R.mipmap.btn_speaker_on) : getResources().getDrawable(R.mipmap.btn_speaker_off);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
                drawable.getMinimumHeight());
		speakerButton.setCompoundDrawables(null, drawable, null, null);;
		audioManager.setSpeakerphoneOn(speakerOn);
		// When the speaker goes off, output is routed to the earpiece and the call audio mode is
		// reapplied.
		if (!speakerOn) {
			audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, -1);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}
	}
	
	
	/**
	 * The button stays disabled until message 4 reports a failure; a success (message 3) leaves it
	 * disabled.
	 */
	public void onUnlock(View v) {
		Log.i(TAG,"unlock");
		unlockButton.setEnabled(false);
		LoadingDialog.show(appContext, R.string.unlocking);
		IntercomManager.openDoor();
	}

	/**
	 * Only sends the request; the local video flags change when message 1 or 2 comes back.
	 */
	public void onVideoChange(View v){
		
		IntercomManager.setVideoEnabled(videoOn?false:true);
	}

	/**
	 * Must run before updateCallButtons and the button handlers, which use these views and the
	 * timer.
	 */
	public void initViews(){
		setContentView(R.layout.activity_intercom_call);
		answerButton = (Button) findViewById(R.id.answer);
		hangupButton = (Button) findViewById(R.id.hangup);
		captureButton = (Button) findViewById(R.id.captureImage);
		videoButton = (Button) findViewById(R.id.video);
		speakerButton = (Button) findViewById(R.id.speaker);
		connectHangupButton = (Button) findViewById(R.id.connecthangup);
		defaultImage = (ImageView) findViewById(R.id.defaultimage);
		noWifiText = (TextView) findViewById(R.id.tv_no_wifi);
		deviceNameText = (TextView) findViewById(R.id.intercom_device_name);
		// The speaker can't be used until updateCallButtons enables it in a call.
		speakerButton.setEnabled(false);
		countdownTimer = new CallCountdownTimer(2000, 500);
		
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			
			ab.setDisplayShowHomeEnabled(false);
	        ab.setCustomView(R.layout.ui_actionbar);
	        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        // The action bar back control is hidden but still wired to hangUp.
	        ab.getCustomView().findViewById(R.id.actionbar_back).setVisibility(View.INVISIBLE);
	        
	        ab.getCustomView().findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					hangUp();
				}
			});
	        
	        TextView title = (TextView) ab.getCustomView().findViewById(R.id.actionbar_title_textview);
	        title.setText(R.string.visualIntercom);
		}		
		// The video fragment is placed into the display container; updateCallButtons and message 6
		// resume it.
		videoFragment = new VideoCallFragment();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.display, videoFragment);
		transaction.commit();
		
		unlockButton = (Button) findViewById(R.id.unlock);
	}


	@Override
	public void onText(String text) {
		
	}

	@Override
	public void onCode(int code) {
		
	}

	@Override
	public void onBytes(byte[] bytes) {
		
	}

	/**
	 * Status 1 enters call mode through message 5; any other value shows the network error
	 * (message 7).
	 */
	@Override
	public void onVolume(int status) {	
		if(status == 1)
			eventHandler.sendEmptyMessage(5);
		else
			eventHandler.sendEmptyMessage(7);
	}

	@Override
	public void onLegacyCode(int code) {
	
	}

	@Override
	public void onRing(int code) {
		Log.i(TAG, "networkErr:" + code );
		// Every code, whatever its value, shows the network error notice.
		eventHandler.sendEmptyMessage(7);
	}

	/**
	 * Code 1 posts the video-closed message, which turns video off through toggleVideo unless it
	 * is already off.
	 */
	@Override
	public void onAnswer2(int code) {
		if(code == 1){
			eventHandler.sendEmptyMessage(2);
		}
		else
			eventHandler.sendEmptyMessage(7);
	}

	@Override
	public void onHangup(int code) {
		
	}

	@Override
	public void onOpen() {
		// Message 9 is handled as a no-op.
		eventHandler.sendEmptyMessage(9);
	}

	@Override
	public void onConnected() {
		// Message 10 shows the video-stopped notice only while video is enabled.
		eventHandler.sendEmptyMessage(10);
	}

	@Override
	public void onType(int status) {		
		// Status 1 reports video opened (message 1); other values show the network error.
		if(status == 1){
			eventHandler.sendEmptyMessage(1);
		}
		else
			eventHandler.sendEmptyMessage(7);
		
	}

	@Override
	public void onMessage(String data) {
		
	}

	@Override
	public void onStatus(int type, boolean code, boolean joinOrLeave) {
		
	}

	@Override
	public void onState(int status) {
		// Any status closes the screen; onDestroy then hangs up unless hangUp already ran.
		finish();
	}

	@Override
	public void onClose() {
		
	}

	@Override
	public void onAddress(String addr) {
		
	}

	@Override
	public void onReady() {
		
	}

	@Override
	public void onName(String code) {
		
	}

	@Override
	public void onStarted() {
		
	}

	@Override
	public void onEvent(EventInfo code) {
		
	}

	@Override
	public void onReject(int code) {
		// Code 1 reports the door opened; any other code reports failure and re-enables unlock.
		if(code == 1)
			eventHandler.sendEmptyMessage(3);
		else
			eventHandler.sendEmptyMessage(4);
	}

	@Override
	public void onTimeout() {
		
	}

	@Override
	public void onProgress(int progress) {
		Log.i(TAG, "reconnectAck:" + progress);
		
		// Progress 1 resumes the video fragment through message 6; other values show the network
		// error.
		if(progress == 1)
			eventHandler.sendEmptyMessage(6);
		else
			eventHandler.sendEmptyMessage(7);
	}
	
	/**
	 * Created as a field while the activity is built, so it uses the main thread's looper.
	 * Listener callbacks post codes here: 1 video opened, 2 video closed, 3 unlock done, 4 unlock
	 * failed, 5 enter call, 6 resume video, 7 network error, 8 bad network, 9 nothing, 10 video
	 * stopped.
	 */
	private Handler eventHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				videoOn = true;
				noWifiText.setVisibility(View.GONE);
				LoadingDialog.show(appContext, R.string.intercom_video_open);
				// toggleVideo is called only when the local state differs, so a repeated message 1
				// can't switch video back off.
				if (!videoEnabled)
					toggleVideo();
				break;
			case 2:
				videoOn = false;
				LoadingDialog.show(appContext, R.string.intercom_video_close);
				if (videoEnabled)
					toggleVideo();
				break;
			case 3:
				LoadingDialog.show(appContext, R.string.intercom_talk_unlock_success);
				break;
			case 4: //开锁失败
				LoadingDialog.show(appContext, R.string.unlock_failed);
				unlockButton.setEnabled(true);
				break;
			case 5: //进入通话
				enterCallMode();
				break;
			case 6:
				videoFragment.onResume();
				break;
			case 7://服务器错误提示
				LoadingDialog.show(appContext, R.string.intercom_net_error);
				
				break;
			case 8:
				if(videoEnabled || answered){
					LoadingDialog.show(appContext, R.string.intercom_net_bad);
				}
					
				break;
			case 9:
				
				break;
			case 10:
				if(videoEnabled)
					LoadingDialog.show(appContext, R.string.intercom_video_stop);
				
				break;
			default:
				break;
			}
		}
		
	};
	
}
