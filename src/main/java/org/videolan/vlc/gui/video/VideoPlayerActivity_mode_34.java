/*
 * Runs a control screen for a camera reached over Wi‑Fi, showing its mode, record state, battery,
 * signal and resolution in paired portrait and landscape layouts. Background threads do all the
 * network work. One reads item status once, one polls mode and battery and then ticks the record
 * indicator until paused, and one keeps a TCP link to the camera on port 3333 to receive pushed
 * commands. Each thread reports through the single Handler built in CreatMessageHander, keyed by
 * numeric message codes, so views change only on the main thread. Most buttons act only when
 * mrecordSetting holds the idle value 65535, and several leave by writing MainActivity's static
 * fields and finishing.
 */
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.jght.sjcam.R;
import org.videolan.vlc.gui.MainActivity;

public class VideoPlayerActivity_mode_34 extends Activity {

	public final static String TAG = "VLC/VideoPlayerActivity_mode_34";
	
	/**
	 * Camera mode from the last poll, shared across threads and instances. The code treats 0, 1, 3
	 * and 4 as known modes, and video_button_OnClick highlights a menu icon for each.
	 */
	public static int PlayMode = 1;

	/**
	 * Record state shared with the click handlers. 65535 marks idle, and a positive value from
	 * handleCommand marks recording and is also shown as elapsed seconds by message 15.
	 */
	public static int mrecordSetting = 0;
	
	/**
	 * RSSI broadcast action registered in onResume, so the Wi‑Fi icons change only when the system
	 * reports a new signal strength.
	 */
	public static String wifi_signal_action = WifiManager.RSSI_CHANGED_ACTION;
	public static MediaPlayer mp_photo = null;

	public static MediaPlayer mp_video = null;

	/**
	 * Seconds last shown in the record timer by message 15; setupView resets it to 0.
	 */
	private static long videotime = 0;

	private ImageView mReturn_button;
	
	private ImageView kaiguan_button;
	
	private ImageView kaiguan_button_h;

	private RelativeLayout player_FrameLayout;

	private FrameLayout player_FrameLayout_h;

	/**
	 * Set in StartActivityTimer and cleared in onPause and onDestroy; the polling loop exits once
	 * it is false.
	 */
	private boolean ActivityRuning;

	/**
	 * This counts the pollers started. Only the newest one keeps looping.
	 */
	private int mTimerCount;
	private ImageView video_button;

	private ImageView hengxian;

	private ImageView video_button_h;
	
	private LinearLayout video_mode_setting;

	/**
	 * Hidden copies of the mode menu, used only to size video_mode_setting in message 23: the _bak
	 * copy for portrait and the _h_bak copy for landscape.
	 */
	private LinearLayout video_mode_setting_bak;
	
	private LinearLayout video_mode_setting_h_bak;
	
	private ImageView record_button;
	private ImageView record_button_h;

	
	private ImageView play_button;
	private ImageView play_button_h;
	
	private ImageView mCamera_wifi;
	
	private ImageView mCamera_wifi_h;
	
	private ImageView mDvBattery;
	
	private ImageView mDvBattery_h;
	
	private ImageView mSetting;
	
	private ImageView mSetting_h;
	
	private TextView cam_resolution;
	
	private TextView cam_resolution_h;
	
	private TextView video_time;
	
	private TextView video_time_h;
	
	private LinearLayout mPlay_mode_setting;
	
	private RelativeLayout RelativeLayout_up_h;
	
	private RelativeLayout RelativeLayout_down_h;

	private ProgressBar mProgressBar;

	private TextView play_error;
	
	private WifiManager wifiManager;
	
	/**
	 * Main-thread handler that receives every message code. The send helpers drop messages while
	 * it is null.
	 */
	private Handler mHandler_Connect = null;

	/**
	 * Keeps the socket reconnect loop alive; only onDestroy clears it.
	 */
	private boolean appIsRun = true;

	public String str;

	private ImageView timevideomode;

	private ImageView timepicmode;
	
	private ImageView videomode;

	private ImageView picmode;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_mode_34);
		
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		// The handler must exist before setupView and startTimer_get_camera_para start threads
		// that post to it, or their first messages are silently dropped.
		CreatMessageHander();
		
		setupView();
		
		startTimer_get_camera_para();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the polling loop started in onResume. The receiver is unregistered here to pair
		// with its registration in onResume, so it is registered once per resume.
		ActivityRuning = false;
		
		unregisterReceiver(netReceiver);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityRuning = false;
		appIsRun = false;
		// Drops queued messages so no view update or finish runs after destruction. The socket
		// thread sees appIsRun as false only after its current connection ends.
		mHandler_Connect.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This starts a fresh polling thread on every resume. The previous loop exits, as
		// onPause cleared ActivityRuning and it is no longer the newest poller.
		StartActivityTimer();
		
        IntentFilter mNetWorkFilter = new IntentFilter();      
        mNetWorkFilter.addAction(wifi_signal_action);      
        registerReceiver(netReceiver, mNetWorkFilter);
	}
	
	/**
	 * Refreshes the Wi‑Fi icons on each RSSI broadcast; a null action is ignored.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {      
        @Override      
        public void onReceive(Context context, Intent ItemIntent) {
            String action = ItemIntent.getAction();      
            if (action != null) {
                if (wifi_signal_action.equals(action)){     
                	getWifiLevel();
                } else {
                	Intent.ACTION_BATTERY_CHANGED.equals(action);
                }
            }      
        }      
    };

	/**
	 * Switches layouts. Portrait leaves fullscreen and shows player_FrameLayout, and landscape
	 * enters fullscreen and shows player_FrameLayout_h. The mode menu is closed either way, and
	 * when reopened, message 23 measures its height against whichever layout is then visible.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);
        int mCurrentOrientation = this.getResources().getConfiguration().orientation;
        if(Configuration.ORIENTATION_PORTRAIT == mCurrentOrientation)
        {
        	full(false);
        	player_FrameLayout_h.setVisibility(View.INVISIBLE);
        	player_FrameLayout.setVisibility(View.VISIBLE);
        }
        else if(Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)
        {
        	full(true);
        	player_FrameLayout.setVisibility(View.INVISIBLE);
        	player_FrameLayout_h.setVisibility(View.VISIBLE);
        }
        video_mode_setting.setVisibility(View.INVISIBLE);
    }

	/**
	 * Binds the views of both layout variants and wires each pair to one shared listener, so
	 * portrait and landscape buttons act alike. Only the layout for the current orientation is
	 * made visible here. The resolution read starts before the remaining views are bound, but
	 * message 14 touches only the two resolution views, which are bound just above it.
	 */
	private void setupView(){
		player_FrameLayout =(RelativeLayout)findViewById(R.id.player_FrameLayout);
		player_FrameLayout_h =(FrameLayout)findViewById(R.id.player_FrameLayout_h);
		RelativeLayout_up_h = (RelativeLayout)findViewById(R.id.RelativeLayout_up_h);
		RelativeLayout_down_h = (RelativeLayout)findViewById(R.id.RelativeLayout_down_h);
		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			player_FrameLayout_h.setVisibility(View.VISIBLE);
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	player_FrameLayout.setVisibility(View.VISIBLE);
        }
		
		video_button = (ImageView)findViewById(R.id.video_button);
		video_button.setOnClickListener(video_button_OnClick);
		video_button_h = (ImageView)findViewById(R.id.video_button_h);
		video_button_h.setOnClickListener(video_button_OnClick);
		
		record_button = (ImageView)findViewById(R.id.record_button);
		record_button.setOnClickListener(record_button_OnClick);
		record_button_h = (ImageView)findViewById(R.id.record_button_h);
		record_button_h.setOnClickListener(record_button_OnClick);

		play_button = (ImageView)findViewById(R.id.play_button);
		play_button.setOnClickListener(play_button_OnClick);
		play_button_h = (ImageView)findViewById(R.id.play_button_h);
		play_button_h.setOnClickListener(play_button_OnClick);
		
		mCamera_wifi = (ImageView)findViewById(R.id.camera_wifi);
		mCamera_wifi_h = (ImageView)findViewById(R.id.camera_wifi_h);

		mDvBattery = (ImageView)findViewById(R.id.dv_battery);
		mDvBattery_h = (ImageView)findViewById(R.id.dv_battery_h);

		cam_resolution = (TextView)findViewById(R.id.cam_resolution);
		cam_resolution_h = (TextView)findViewById(R.id.cam_resolution_h);
		hengxian = (ImageView)findViewById(R.id.hengxian);
		
		StartGetItemStatus();
		
		video_time = (TextView)findViewById(R.id.video_time);
		video_time_h = (TextView)findViewById(R.id.video_time_h);

		mSetting = (ImageView)findViewById(R.id.setting);
		mSetting.setOnClickListener(setting_button_OnClick);
		mSetting_h = (ImageView)findViewById(R.id.setting_h);
		mSetting_h.setOnClickListener(setting_button_OnClick);

		mReturn_button = (ImageView)findViewById(R.id.return_button);
		mReturn_button.setOnClickListener(return_button_OnClick);
		
		kaiguan_button = (ImageView)findViewById(R.id.kaiguan_button);
		kaiguan_button.setOnClickListener(kaiguan_button_OnClick);
		kaiguan_button_h = (ImageView)findViewById(R.id.kaiguan_button_h);
		kaiguan_button_h.setOnClickListener(kaiguan_button_OnClick);
		
		mProgressBar = (ProgressBar)findViewById(R.id.loading);
		play_error = (TextView)findViewById(R.id.play_error);
		mPlay_mode_setting = (LinearLayout)findViewById(R.id.play_mode_setting);
		
		video_mode_setting = (LinearLayout)findViewById(R.id.video_mode_setting);
		video_mode_setting_bak = (LinearLayout)findViewById(R.id.video_mode_setting_bak);
		// The backup copies stay invisible; they exist only so their measured heights can size
		// video_mode_setting.
		video_mode_setting_bak.setVisibility(View.INVISIBLE);
		video_mode_setting_h_bak = (LinearLayout)findViewById(R.id.video_mode_setting_h_bak);
		video_mode_setting_h_bak.setVisibility(View.INVISIBLE);
		
		videomode = (ImageView) findViewById(R.id.videomode);
		videomode.setOnClickListener(videomode_OnClick);
		picmode = (ImageView) findViewById(R.id.picmode);
		picmode.setOnClickListener(picmode_OnClick);
		timevideomode = (ImageView) findViewById(R.id.timevideomode);
		timevideomode.setOnClickListener(timevideomode_OnClick);
		timepicmode = (ImageView) findViewById(R.id.timepicmode);
		timepicmode.setOnClickListener(timepicmode_OnClick);
		
		// This sound is played in StartActivityTimer when the camera is found recording. One
		// player serves every instance of this screen, so it is created only once.
		if(mp_video == null)
			mp_video =MediaPlayer.create(this, R.raw.movierecord);
		videotime = 0;
	}

	/**
	 * Reads item 2019 on a worker thread and posts the label as message 14. Values 0 to 5 map to
	 * 1S, 2S, 3S, 10S, 30S and 60S, so for example 3 yields "1080P/10S". A negative reading or 255
	 * leaves "1080P/", and other values append an empty string, which gives the same text.
	 */
	public void StartGetItemStatus() {
		new Thread(new Runnable(){
			public void run(){
				String cam_resolution = "1080P/";
				String cam_video_slicetime = "";
				explorer_define mExplorer_define = new explorer_define();
				mExplorer_define.getTheStateValue("http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=3014", "2002", "Status");
				
				int mStatus = mExplorer_define.getTheStateValue("http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=3014", "2019", "Status");
				if(mStatus >= 0 && mStatus != 255){
					if(mStatus == 0)
						cam_video_slicetime = "1S";
					else if(mStatus == 1)
						cam_video_slicetime = "2S";
					else if(mStatus == 2)
						cam_video_slicetime = "3S";
					else if(mStatus == 3)
						cam_video_slicetime = "10S";
					else if(mStatus == 4)
						cam_video_slicetime = "30S";
					else if(mStatus == 5)
						cam_video_slicetime = "60S";
					cam_resolution += cam_video_slicetime;
				}
                
                sendMessage_obj(14,cam_resolution);
			}
		}).start();
	}

	/**
	 * Sends command 3007 with par=4 on a worker thread. The screen closes only when sendCmd
	 * reports success; otherwise nothing visible changes.
	 */
	public void OffCamera() {
		new Thread(new Runnable(){
			public void run(){
				explorer_define mExplorer_define = new explorer_define();
				String mCmd = "http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=3007&par=4";
		        if(mExplorer_define.sendCmd(mCmd,"3007")){
		        	VideoPlayerActivity_mode_34.this.finish();
		        }
			}
		}).start();
	}

	public void showWaitLog(){
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Also hides the error text, so message 6, sent after a 1.5 s sleep, is how error messages are
	 * cleared.
	 */
	public void closeWaitLog(){
		mProgressBar.setVisibility(View.GONE);
		play_error.setVisibility(View.GONE);
	}
	
	/**
	 * On a worker thread, this reads the mode, sets the icons and record state for it, reads the
	 * battery once, and then loops every 500 ms until paused or replaced. The captured timer value
	 * ties this thread to the mTimerCount it incremented.
	 */
	public void StartActivityTimer()
	{
		ActivityRuning = true;
		final int timer = ++mTimerCount;
		new Thread(new Runnable(){
			public void run(){
				explorer_define mExplorer_define = new explorer_define();
				int blink = 0;
				// The body runs for n = 1 and n = 2, so the mode is requested at most twice; a
				// value from 0 to 4 stops it early.
				for (int n = 0; ++n < 3;){
					PlayMode = mExplorer_define.getTheStateValue("http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=3016", "3016", "Status");
					if(PlayMode >= 0 && PlayMode <= 4)
						break;
				}
				// Mode 2 passes the retry check but has no branch here, so it falls into the
				// mode-read error path like any other value outside 0, 1, 3 and 4.
				// Only mode 3 records here, so the other modes are idle (65535).
				if (PlayMode == 0) {
					mrecordSetting = 65535;
					sendMessage(4);
				} else if (PlayMode == 1) {
					mrecordSetting = 65535;
					sendMessage(5);
				} else if (PlayMode == 3) {
					// Mode 3 asks item 2016 for the record state. A 0 is folded into 65535 so idle
					// has one value, and any other result counts as recording and plays the start
					// sound.
					mrecordSetting = mExplorer_define.getTheStateValue("http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=2016", "2016", "Value");
					if(mrecordSetting == 0)
					{
						mrecordSetting = 65535;
					}

					if(mrecordSetting != 65535)
					{
						mp_video.start();
					}
					// Messages 16 and 17 set the current-mode icons for modes 3 and 4.
					sendMessage(16);
				} else if (PlayMode == 4){
					mrecordSetting = 65535;
					sendMessage(17);
				} else{
					// For an unknown mode, the error text shows for about 1.5 s and is then
					// cleared by message 6.
					String dis = getString(R.string.modereaderror);
					sendMessage_obj(12,dis);
					try{Thread.currentThread().sleep(1500);}catch(InterruptedException e){}
					sendMessage(6);
				}
				// Counts loop passes, not errors; the battery is re-read on every 60th pass, about
				// every 30 seconds plus request time.
				int getBatteryerror = 0;
				
				int battery = mExplorer_define.getTheStateValue("http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=3019", "3019", "Value");
				// Only levels 0 to 5 are drawn. Message 13 then shows the battery icons whether or
				// not a valid level arrived.
				if(battery >= 0 && battery <= 5){
					sendMessage_arg1(11,battery);
				}
				
				sendMessage(13);
				
				while(ActivityRuning && timer == mTimerCount)
				{
                    getBatteryerror++;
                    if(getBatteryerror % 60 == 0){
                    	int battery1 = mExplorer_define.getTheStateValue("http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=3019", "3019", "Value");
                    	if(battery1 >= 0 && battery1 <= 5){
                    		getBatteryerror = 0;
                        	sendMessage_arg1(11,battery1);
                    	}else if(getBatteryerror >= 20){
                    		getBatteryerror = 0;
                    		String str = getString(R.string.getbattery);
            				sendMessage_obj(12,str);
            				try{Thread.currentThread().sleep(1500);}catch(InterruptedException e){}
            				sendMessage(6);
                    	}
                    }
                    try{Thread.currentThread().sleep(500);}catch(InterruptedException e){}
                    
                    // Record indicator updates pause while the loading spinner is visible, and
                    // apply only in mode 3.
                    if(mProgressBar.getVisibility() != View.VISIBLE)
                    {
                    	if(PlayMode == 3)
                    	{
	                    	if(mrecordSetting == 65535)
	                    	{
	                    		// When idle, every pass restores the normal record icon and shows
	                    		// all controls.
	                    		sendMessage(1);
	                    	}
	                        else if(mrecordSetting > 0)
	                        {
	                        	// blink the record button while recording
	                        	blink = 1 - blink;
	    						if(blink == 1)
	    						{
	    							sendMessage(2);
	    						}
	    						else
	    						{
	    							sendMessage(3);
	    						}
	                        }
                    	}
                    }
				}
	    }
		}).start();
	}
	
	/**
	 * calculateSignalLevel with 4 levels returns 0 to 3, mapped to wifi_1 through wifi_4 in both
	 * layouts; for example level 2 shows wifi_3. It runs on the main thread from the receiver, so
	 * it sets views directly, and it does nothing without connection info or an SSID.
	 */
	public void getWifiLevel(){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo != null){
			String mSSID = wifiInfo.getSSID();
			if(mSSID != null){
				int wifi_level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
				if(wifi_level == 0)
					mCamera_wifi.setImageResource(R.drawable.wifi_1);
				else if(wifi_level == 1)
					mCamera_wifi.setImageResource(R.drawable.wifi_2);
				else if(wifi_level == 2)
					mCamera_wifi.setImageResource(R.drawable.wifi_3);
				else if(wifi_level == 3)
					mCamera_wifi.setImageResource(R.drawable.wifi_4);
				
				if(wifi_level == 0)
					mCamera_wifi_h.setImageResource(R.drawable.wifi_1);
				else if(wifi_level == 1)
					mCamera_wifi_h.setImageResource(R.drawable.wifi_2);
				else if(wifi_level == 2)
					mCamera_wifi_h.setImageResource(R.drawable.wifi_3);
				else if(wifi_level == 3)
					mCamera_wifi_h.setImageResource(R.drawable.wifi_4);
			}
		}
	}
	
	/**
	 * Makes visible the same views as ShowAllView; messages 2 and 3 call it on each blink while
	 * recording.
	 */
	public void recordingShowView(){
		video_button.setVisibility(View.VISIBLE);
		video_button_h.setVisibility(View.VISIBLE);
		record_button.setVisibility(View.VISIBLE);
		record_button_h.setVisibility(View.VISIBLE);
		play_button.setVisibility(View.VISIBLE);
		play_button_h.setVisibility(View.VISIBLE);
		
		mCamera_wifi.setVisibility(View.VISIBLE);
		mCamera_wifi_h.setVisibility(View.VISIBLE);
		mDvBattery.setVisibility(View.VISIBLE);
		mDvBattery_h.setVisibility(View.VISIBLE);
		mSetting.setVisibility(View.VISIBLE);
		mSetting_h.setVisibility(View.VISIBLE);
		mReturn_button.setVisibility(View.VISIBLE);
		mPlay_mode_setting.setVisibility(View.VISIBLE);

		kaiguan_button.setVisibility(View.VISIBLE);
		kaiguan_button_h.setVisibility(View.VISIBLE);
		hengxian.setVisibility(View.VISIBLE);
		cam_resolution.setVisibility(View.VISIBLE);
		cam_resolution_h.setVisibility(View.VISIBLE);
		video_time.setVisibility(View.VISIBLE);
		video_time_h.setVisibility(View.VISIBLE);
		RelativeLayout_up_h.setVisibility(View.VISIBLE);
		RelativeLayout_down_h.setVisibility(View.VISIBLE);
	}

	public void ShowAllView(){
		video_button.setVisibility(View.VISIBLE);
		video_button_h.setVisibility(View.VISIBLE);
		record_button.setVisibility(View.VISIBLE);
		record_button_h.setVisibility(View.VISIBLE);
		play_button.setVisibility(View.VISIBLE);
		play_button_h.setVisibility(View.VISIBLE);
		
		mCamera_wifi.setVisibility(View.VISIBLE);
		mCamera_wifi_h.setVisibility(View.VISIBLE);
		mDvBattery.setVisibility(View.VISIBLE);
		mDvBattery_h.setVisibility(View.VISIBLE);
		mSetting.setVisibility(View.VISIBLE);
		mSetting_h.setVisibility(View.VISIBLE);
		mReturn_button.setVisibility(View.VISIBLE);
		mPlay_mode_setting.setVisibility(View.VISIBLE);

		kaiguan_button.setVisibility(View.VISIBLE);
		kaiguan_button_h.setVisibility(View.VISIBLE);
		hengxian.setVisibility(View.VISIBLE);
		cam_resolution.setVisibility(View.VISIBLE);
		cam_resolution_h.setVisibility(View.VISIBLE);
		video_time.setVisibility(View.VISIBLE);
		video_time_h.setVisibility(View.VISIBLE);
		RelativeLayout_up_h.setVisibility(View.VISIBLE);
		RelativeLayout_down_h.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides every control and also closes the mode menu, which ShowAllView does not reopen.
	 */
	public void hideAllView(){
		video_button.setVisibility(View.INVISIBLE);
		video_button_h.setVisibility(View.INVISIBLE);
		record_button.setVisibility(View.INVISIBLE);
		record_button_h.setVisibility(View.INVISIBLE);
		play_button.setVisibility(View.INVISIBLE);
		play_button_h.setVisibility(View.INVISIBLE);
		
		mCamera_wifi.setVisibility(View.INVISIBLE);
		mCamera_wifi_h.setVisibility(View.INVISIBLE);
		mDvBattery.setVisibility(View.INVISIBLE);
		mDvBattery_h.setVisibility(View.INVISIBLE);
		mSetting.setVisibility(View.INVISIBLE);
		mSetting_h.setVisibility(View.INVISIBLE);
		mReturn_button.setVisibility(View.INVISIBLE);
		mPlay_mode_setting.setVisibility(View.INVISIBLE);

		kaiguan_button.setVisibility(View.INVISIBLE);
		kaiguan_button_h.setVisibility(View.INVISIBLE);
		hengxian.setVisibility(View.INVISIBLE);
		cam_resolution.setVisibility(View.INVISIBLE);
		cam_resolution_h.setVisibility(View.INVISIBLE);
		video_time.setVisibility(View.INVISIBLE);
		video_time_h.setVisibility(View.INVISIBLE);
		
		video_mode_setting.setVisibility(View.INVISIBLE);
		RelativeLayout_up_h.setVisibility(View.INVISIBLE);
		RelativeLayout_down_h.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Leaves only when idle, so a tap during recording does nothing.
	 */
	private final View.OnClickListener return_button_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(mrecordSetting == 65535)
			{
				
					VideoPlayerActivity_mode_34.this.finish();				
			}
		}
	};
	
	/**
	 * Power-off is allowed only when idle, and OffCamera closes the screen once the camera
	 * acknowledges.
	 */
	private final View.OnClickListener kaiguan_button_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(mrecordSetting == 65535)
			{
				OffCamera();	
			}
		}
	};
	
	/**
	 * Opens settings and finishes this screen, only when idle.
	 */
	private final View.OnClickListener setting_button_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(mrecordSetting == 65535)
			{
			      Intent intent = new Intent();
			      intent.setClass(VideoPlayerActivity_mode_34.this, setting.class); 
			      VideoPlayerActivity_mode_34.this.startActivity(intent);
			      VideoPlayerActivity_mode_34.this.finish();
		     }
		}
	};
	
	/**
	 * Toggles the mode menu: it hides the menu if shown, otherwise message 23 sizes and shows it.
	 * All four icons are reset to their default selectors, then the one for the current PlayMode
	 * gets its pressed image; mode 2 or an unknown value highlights none.
	 */
	private final View.OnClickListener video_button_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(mrecordSetting == 65535)
			{
				if(video_mode_setting.getVisibility() == View.VISIBLE){
					video_mode_setting.setVisibility(View.INVISIBLE);
				}else{
					sendMessage(23);
				}
				
				videomode.setImageResource(R.drawable.videomode_xml);
				picmode.setImageResource(R.drawable.picmode_xml);
				timevideomode.setImageResource(R.drawable.timevideomode_xml);
				timepicmode.setImageResource(R.drawable.timepicmode_xml);
				if(PlayMode == 0){
					picmode.setImageResource(R.drawable.pic_mode_pre);
				}else if(PlayMode == 1){
					videomode.setImageResource(R.drawable.video_mode_pre);
				}else if(PlayMode == 3){
					timevideomode.setImageResource(R.drawable.time_video_mode_pre);
				}else if(PlayMode == 4){
					timepicmode.setImageResource(R.drawable.time_pic_mode_pre);
				}
			}
		}
	};
	
	/**
	 * The mode choices do not contact the camera. Each stores its number in
	 * MainActivity.vlcPlayModesetting, sets returnFrom to 1 and closes this screen, using
	 * PlayMode's numbering: video 1, photo 0, time video 3, time photo 4.
	 */
	private final View.OnClickListener videomode_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			video_mode_setting.setVisibility(View.INVISIBLE);
			MainActivity.vlcPlayModesetting = 1;
			MainActivity.returnFrom = 1;
			finish();
			
		}
	};
	
	private final View.OnClickListener picmode_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			video_mode_setting.setVisibility(View.INVISIBLE);
			MainActivity.vlcPlayModesetting = 0;
			MainActivity.returnFrom = 1;
			finish();
			
		}
	};
	
	private final View.OnClickListener timevideomode_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			video_mode_setting.setVisibility(View.INVISIBLE);
			MainActivity.vlcPlayModesetting = 3;
			MainActivity.returnFrom = 1;
			finish();
			
		}
	};
	
	private final View.OnClickListener timepicmode_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			video_mode_setting.setVisibility(View.INVISIBLE);
			MainActivity.vlcPlayModesetting = 4;
			MainActivity.returnFrom = 1;
			finish();
			
		}
	};
	
	/**
	 * Active only in mode 3. When idle (65535) it sets MainActivity.mrecordSetting to 1 to request
	 * a start, and when positive it sets 0 to request a stop. Any other value leaves it unchanged
	 * but still sets returnFrom and closes the screen.
	 */
	private final View.OnClickListener record_button_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(PlayMode == 3){
			    if(mrecordSetting == 65535){
					MainActivity.mrecordSetting = 1;
				}else if(mrecordSetting > 0){
					MainActivity.mrecordSetting = 0;
				}
			    MainActivity.returnFrom = 1;
				finish();
			}	
		}
	};
	
/**
 * Playback opens only when idle.
 */
private final View.OnClickListener play_button_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(mrecordSetting == 65535)
			{
				Intent intent = new Intent();
				intent.setClass(VideoPlayerActivity_mode_34.this, playBackFile.class); 
				VideoPlayerActivity_mode_34.this.startActivity(intent);
				VideoPlayerActivity_mode_34.this.finish();	
			}
		}
	};


	/**
	 * Created from onCreate, so it handles messages on the main thread. Codes: 1 is the idle
	 * record icon, 2 and 3 are the alternating recording icons, 4 and 5 are the photo and video
	 * mode icons, 6 clears wait and error, 11 is battery, 12 is error text, 13 shows the battery
	 * icons, 14 is resolution, 15 is elapsed time, 16 and 17 are the mode 3 and 4 icons, 20 is a
	 * pushed command, and 23 sizes the mode menu.
	 */
	public void CreatMessageHander( ) {
        mHandler_Connect = new Handler() {
        	@Override
        	public void handleMessage(Message msg) { 
        		
                switch (msg.what)
                {
                	case 1:
                		record_button.setImageResource(R.drawable.record_button_xml);
                		record_button_h.setImageResource(R.drawable.record_button_h_xml);
                		ShowAllView();
                		break;
                	case 2:
                		record_button.setImageResource(R.drawable.video_start);
                		record_button_h.setImageResource(R.drawable.video_start_h);
                		recordingShowView();
                		break;
                	case 3:
                		record_button.setImageResource(R.drawable.video_start_pressed);
                		record_button_h.setImageResource(R.drawable.video_start_pressed_h);
                		recordingShowView();
                		break;
                	case 4:
                		video_button.setImageResource(R.drawable.cur_mode_pic_xml);
                		video_button_h.setImageResource(R.drawable.cur_mode_pic_xml);
                		record_button.setImageResource(R.drawable.record_button_xml);
                		record_button_h.setImageResource(R.drawable.record_button_h_xml);
        				break;
        			case 5:
        				video_button.setImageResource(R.drawable.cur_mode_video_xml);
        				video_button_h.setImageResource(R.drawable.cur_mode_video_xml);
        				record_button.setImageResource(R.drawable.record_button_xml);
        				record_button_h.setImageResource(R.drawable.record_button_h_xml);
        				break;
        			case 6:
        				closeWaitLog();
        				break;
					case 11:
						int battery = msg.arg1;
						// Levels map inversely: 0 shows battery_4, 4 shows battery_0 and 5 shows
						// charge_on. Any other value leaves the icons unchanged.
						if(battery == 0)
							mDvBattery.setImageResource(R.drawable.battery_4);
						else if(battery == 1)
							mDvBattery.setImageResource(R.drawable.battery_3);
						else if(battery == 2)
							mDvBattery.setImageResource(R.drawable.battery_2);
						else if(battery == 3)
							mDvBattery.setImageResource(R.drawable.battery_1);
						else if(battery == 4)
							mDvBattery.setImageResource(R.drawable.battery_0);
						else if(battery == 5)
							mDvBattery.setImageResource(R.drawable.charge_on);
						
						if(battery == 0)
							mDvBattery_h.setImageResource(R.drawable.battery_4);
						else if(battery == 1)
							mDvBattery_h.setImageResource(R.drawable.battery_3);
						else if(battery == 2)
							mDvBattery_h.setImageResource(R.drawable.battery_2);
						else if(battery == 3)
							mDvBattery_h.setImageResource(R.drawable.battery_1);
						else if(battery == 4)
							mDvBattery_h.setImageResource(R.drawable.battery_0);
						else if(battery == 5)
							mDvBattery_h.setImageResource(R.drawable.charge_on);
						break;
        			case 12:
        				play_error.setVisibility(View.VISIBLE);
        				// msg.obj must be non-null here; only sendMessage_obj posts code 12.
        				play_error.setText(msg.obj.toString());
        				break;
        			case 13:
        				mDvBattery.setVisibility(View.VISIBLE);
        				mDvBattery_h.setVisibility(View.VISIBLE);
        				break;
        			case 14:
        				cam_resolution.setText(msg.obj.toString());
        				cam_resolution_h.setText(msg.obj.toString());
        				break;
        			case 15:
        				// Worked example: 3725 s gives 3725/3600 = 1 hour, 125/60 = 2 minutes and
        				// 5 seconds, shown as "01:02:05". Each part is padded to two digits, and
        				// hours of 100 or more print with three.
        				videotime = msg.arg1;
        				String hour = String.valueOf(videotime / 3600L);
        				String min = String.valueOf(videotime % 3600L / 60L);
        				String ss = String.valueOf(videotime % 60L);
        				
        				if(videotime / 3600L < 10L){
        					hour = "0" + hour;
        				}
        				if(videotime % 3600L / 60L < 10L){
        					min = "0" + min;
        				}
        				if(videotime % 60L < 10L){
        					ss = "0" + ss;
        				}
        				
        				video_time.setText((hour + ":" + min + ":" + ss));
        				video_time_h.setText((hour + ":" + min + ":" + ss));
        				break;
        			case 16:
        				video_button.setImageResource(R.drawable.cur_mode_2_xml);
        				video_button_h.setImageResource(R.drawable.cur_mode_2_xml);
        				break;
        			case 17:
        				video_button.setImageResource(R.drawable.cur_mode_3_xml);
        				video_button_h.setImageResource(R.drawable.cur_mode_3_xml);
        				break;
        			case 20:
        				// Carries text from the socket thread so handleCommand parses it and
        				// changes state on the main thread.
        				handleCommand(msg.obj.toString());
        				break;
        			case 23:
        				int mHeight;
        				
        				// The menu takes the measured height of the hidden copy for the visible
        				// layout, capped at 400 px; for example 520 becomes 400 and 300 stays 300.
        				if(player_FrameLayout_h.getVisibility() == View.VISIBLE){
        					mHeight=video_mode_setting_h_bak.getMeasuredHeight();
        				}else{
        					mHeight=video_mode_setting_bak.getMeasuredHeight();
        				}
        				ViewGroup.LayoutParams lp = video_mode_setting.getLayoutParams();
        				lp.height = mHeight;
        				if(lp.height > 400){
        					lp.height = 400;
        				}
        				video_mode_setting.setLayoutParams(lp);
        				video_mode_setting.setVisibility(View.VISIBLE);
        				break;
                }
        	}
        };
    }

	/**
	 * Reads two items from a pushed command. A positive 2020 value becomes mrecordSetting and is
	 * shown as elapsed seconds via message 15, which also makes the click guards treat the camera
	 * as recording. For item 3020, 3 finishes without touching MainActivity, 1 or 2 set returnFrom
	 * to 1 and then finish, and other values are ignored.
	 */
	public void handleCommand(String Command)
	{
		explorer_define mExplorer_define = new explorer_define();
		int mrecordStatus = mExplorer_define.handleCommand(Command, "2020");
		
		if(mrecordStatus > 0)
		{
			mrecordSetting = mrecordStatus;
			sendMessage_arg1(15,mrecordSetting);
		}
		
		int item14 = mExplorer_define.handleCommand(Command, "3020");
		
		if(item14 == 3)
		{
			VideoPlayerActivity_mode_34.this.finish();
		}
		else if(item14 > 0)
		{
			if(item14 == 1)
			{
				MainActivity.returnFrom = 1;
				VideoPlayerActivity_mode_34.this.finish();
				
			}
			else if(item14 == 2)
			{
				MainActivity.returnFrom = 1;
				VideoPlayerActivity_mode_34.this.finish();
				
			}
		}
	}

	/**
	 * Each of the three helpers allocates a fresh Message and drops it silently when the handler
	 * is null; worker threads and the main thread both call them.
	 */
	public void sendMessage_obj(int number,String dis) {
		Message msg = new Message();
		msg.what = number;
        msg.obj = dis;
		if (mHandler_Connect!= null) {
			mHandler_Connect.sendMessage(msg);
		}
	}

	public void sendMessage_arg1(int number, int arg1)
	{
		Message msg = new Message();
		msg.what = number;
        msg.arg1 = arg1;
		if (mHandler_Connect!= null) {
			mHandler_Connect.sendMessage(msg);
		}
	}

	public void sendMessage(int number) {
		Message msg = new Message();
		msg.what = number;
        msg.obj = null;
		if (mHandler_Connect != null) {
			mHandler_Connect.sendMessage(msg);
		}
	}

	/**
	 * Copies the window attributes, sets or clears FLAG_FULLSCREEN, and reapplies them with
	 * setAttributes so the change takes effect.
	 */
	public void full(boolean mEnable) {
		if (mEnable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
		}
	}
	
	/**
	 * Keeps a TCP connection to the camera on port 3333. Each chunk of up to 1024 bytes is decoded
	 * as GB2312 and posted as message 20. TCP keeps no message boundaries, so one chunk may hold
	 * part of a command or several commands.
	 */
	public void startTimer_get_camera_para() {
		new Thread(new Runnable(){
			public void run() {
				// Any connect or read failure closes the socket and is otherwise swallowed. The loop
				// then reconnects at once for as long as appIsRun holds, which means until onDestroy.
				while (appIsRun) {
					Socket s = new Socket();
					try {
						InetSocketAddress isa = new InetSocketAddress(explorer_define.CAMERA_IP, 3333);
						s.connect(isa);
						DataInputStream dis = new DataInputStream(s.getInputStream());
						int count = 0;
						byte [] inputByte = new byte[1024];
						// read returns -1 when the camera closes the connection, which ends this
						// loop so the outer loop reconnects.
						while ((count = dis.read(inputByte, 0, inputByte.length)) > 0) {
							String command = new String(inputByte, 0, count, "GB2312");
							sendMessage_obj(20,command);
						}
						dis.close();
						
						s.close();
						System.gc();
					} catch (UnknownHostException e) {
					} catch (Exception e) {
						try{s.close();}catch(Exception e1){}
					}
			
						
				}
			}
		}).start();	
	}
}
