/*
 * Shows the alarm settings screen: sound and vibration switches, and two radio-list dialogs, one
 * for notification contents and one for popup position, all routed to AlarmSettingsPresenter.
 * onCreate binds the views, loads the preview sound into a one-stream SoundPool, then creates,
 * attaches and initializes the presenter. The overridden contract methods (switch setters, text
 * setters, dialogs, playSound, runVibrate, stopSound) are the screen's side, for the presenter to
 * drive. onDestroy detaches the presenter, then stops and releases the pool.
 */
package net.brabevel.oitalk.setting;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.setting.data.AlarmSettingsModel;
import net.brabevel.oitalk.setting.presenter.AlarmSettingsContract;
import net.brabevel.oitalk.setting.presenter.AlarmSettingsPresenter;

public class AlarmSettingsActivity extends BasePermissionActivity implements AlarmSettingsContract.View, View.OnClickListener,
																			 CompoundButton.OnCheckedChangeListener
{
   //UI components
   private Switch soundSwitch, vibrateSwitch;
   private RelativeLayout notificationsButton;
   private TextView notificationsText;
   private TextView notificationPositionText;
   private LinearLayout notificationPositionContainer;
   
   /**
    * The pool holding the preview sample. soundId comes from load, and streamId from the last play
    * so that stopSound can stop it.
    */
   private SoundPool soundPool;
   private int soundId;
   private int streamId;
   private AudioManager audioManager;
   private float volume;
   private float maxVolume;
   /**
    * Computed as volume / maxVolume. For example, 5 of 7 gives about 0.714, which is used for both
    * channels.
    */
   private float volumeRatio;
   
   private AlarmSettingsPresenter presenter = null;
   
   private void initView()
   {
	  initAppBar(findViewById(R.id.v_app_bar));

      //Init controls
       soundSwitch = (Switch) findViewById(R.id.swc_notification);
       vibrateSwitch = (Switch) findViewById(R.id.swc_notification_vibrate);
       notificationsButton = (RelativeLayout) findViewById(R.id.btn_notifications);
       notificationsText = (TextView) findViewById(R.id.tv_show_notis);
       notificationPositionContainer = (LinearLayout) findViewById(R.id.v_notification_position_container);
       findViewById(R.id.btn_notification_pos).setOnClickListener(this);
       notificationPositionText = (TextView) findViewById(R.id.tv_noti_pos);

      //Set listeners
       soundSwitch.setOnCheckedChangeListener(this);
       vibrateSwitch.setOnCheckedChangeListener(this);
       notificationsButton.setOnClickListener(this);

       // The popup position row is hidden below Android N (API 24).
       if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) notificationPositionContainer.setVisibility(View.GONE);
   }
   
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   private SoundPool createSoundPool()
   {
	   // On API 21+ this builds a pool of up to 25 streams with game and sonification attributes.
	   // Older devices go through buildBeforeAPI21, which sets the field itself, so the field is
	   // returned either way.
	   if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
	   {
		   AudioAttributes attrs = new AudioAttributes.Builder()
				   .setUsage(AudioAttributes.USAGE_GAME)
				   .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				   .build();
		   
		   soundPool = new SoundPool.Builder()
				   .setMaxStreams(25)
				   .setAudioAttributes(attrs)
				   .build();
	   }
	   else
	   {
		   buildBeforeAPI21();
	   }
	   
	   return soundPool;
   }
   
   private void loadSound()
   {
	   // One stream is enough because only one preview plays at a time. API 21+ uses notification
	   // usage, and older devices use the alarm stream.
	   if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
	   {
		   AudioAttributes attrs = new AudioAttributes.Builder()
				   .setUsage(AudioAttributes.USAGE_NOTIFICATION)
				   .build();
		   
		   soundPool = new SoundPool.Builder()
				   .setMaxStreams(1)
				   .setAudioAttributes(attrs)
				   .build();
	   }
	   else
	   {
		   //noinspection deprecation
		   soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
	   }
	   
	   // load returns the sample id at once, but the sample can be played only after loading ends.
	   // The listener stores the id again at that point.
	   soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
	   {
			@Override
			public void onLoadComplete(SoundPool sound_pool, int sample_id, int status)
			{
				soundId = sample_id;
			}
		});
	   
	   soundId = soundPool.load(this, R.raw.oi, 1);
   }
     
   @SuppressWarnings("deprecation")
   public void buildBeforeAPI21()
   {
	   audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	   // Reads the alarm stream level into volumeRatio, and routes the hardware volume keys to the
	   // alarm stream while this screen is shown.
	   volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
	   maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
	   volumeRatio = volume / maxVolume;
	   setVolumeControlStream(AudioManager.STREAM_ALARM);
	   
	   // Here the API 21+ branch builds a pool without audio attributes. The pre-21 branch uses
	   // the deprecated constructor with the alarm stream.
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	   {
		   soundPool = new SoundPool.Builder()
				   .setMaxStreams(1)
				   .build();
	   }
	   else
	   {
		   //noinspection deprecation
		   soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
	   }
	   
	   soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
       {
			@Override
			public void onLoadComplete(SoundPool sound_pool, int sample_id, int status)
			{
			}
		});
	   
	   soundId = soundPool.load(this, R.raw.oi, 1);
   }

   
   //For BaseActivity
   
   @Override
   public IntentFilter getIntentFilter()
   {
      // No broadcast filter is registered for this screen.
      return null;
   }
   
   @Override
   public void initActionBar()
   {
      // Do nothing
   }
   
   @Override
   public void onActionBarHomeButtonClicked()
   {
      finish();
   }
   
   @Override
   public void onBackPressed()
   {
	  super.onBackPressed();
   }

   
   //UI Event Listeners
   
   @Override
   public void onCheckedChanged(CompoundButton view, boolean isChecked)
   {
      if(presenter == null) return;
      // Only the two switches register this listener, so any view other than soundSwitch counts as
      // the vibration switch.
      if(view == soundSwitch)
      {
    	  presenter.setSoundChecked(isChecked);
      }
      else
      {
    	  presenter.setVibrationChecked(isChecked);
      }
   }
   
   @Override
   public void onClick(View view)
   {
      switch(view.getId())
      {
         default:
            break;
         case R.id.btn_notifications:
            if(presenter != null) presenter.clickShowNotifications();

            break;
			
		case R.id.btn_notification_pos:
			if(presenter != null) presenter.clickNotiPos();
			
			break;
      }
   }
   
   
   //Activity Life Cycles
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
	  // The theme is set before super.onCreate so that it applies when the layout is inflated.
	  setTheme(R.style.DefaultTheme);
	  super.onCreate(savedInstanceState);

	  setContentView(R.layout.activity_alarm_settings);
	  
	  initView();
	  // The pool is created before the presenter, so it exists by the time the presenter is
	  // created and initialized.
	  loadSound();
	  
	  
	  
	  presenter = new AlarmSettingsPresenter(this);
	  presenter.attachView(this);
	  presenter.initAlarmSettings();
   }
   
   @Override
   protected void onDestroy()
   {
	  super.onDestroy();
	  
	  if(presenter != null)
	  {
		  presenter.detachView();
		  presenter = null;
	  }
	  
	  // stopSound dereferences the pool, so it runs only while the pool exists, and it stops
	  // playback before release.
	  if(soundPool != null)
	  {
		 stopSound();
		 soundPool.release();
		 soundPool = null;
	  }
   }
   
   @Override
   protected void onPause()
   {
	  super.onPause();
   }
   
   @Override
   protected void onResume()
   {
	  super.onResume();
	  
	  setTitle(getString(R.string.label_alert), "");
   }
   
   @Override
   public void playSound()
   {
	   audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	   volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	   maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
	   // Uses the notification stream here. For example, a level of 3 of 7 plays at about 0.43 on
	   // both channels.
	   volumeRatio = volume / maxVolume;
	   
	   // ADJUST_SAME leaves the level unchanged and only shows the system volume UI.
	   audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	   
	   // Plays once (loop 0) at normal rate with priority 1, and keeps the stream id for
	   // stopSound.
	   streamId = soundPool.play(soundId, volumeRatio, volumeRatio, 1, 0, 1);
   }

   @Override
   public void runVibrate()
   {
	   Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	   // Cancelling first means repeated toggles restart the vibration instead of queuing it. Each
	   // call vibrates for 500 ms.
	   vibrator.cancel();
	   
	   if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
	   {
		   vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
	   }
	   else
	   {
		   @SuppressWarnings("deprecation")
		final long pattern = 500;
		   vibrator.vibrate(pattern);
	   }
   }
   
   @Override
   public void setNotificationPosition(String name)
   {
	   if(notificationPositionText == null) return;
	   
	   notificationPositionText.setText(name);
   }
   
   @Override
   public void setShowNotifications(String name)
   {
	   if(notificationsText == null) return;
	   
	   notificationsText.setText(name);
   }
   
   @Override
   public void setSoundChecked(boolean isChecked)
   {
	   // setChecked fires onCheckedChanged when the state changes, so a value pushed here is
	   // passed back to the presenter.
	   soundSwitch.setChecked(isChecked);
   }
   
   @Override
   public void setVibrationChecked(boolean isChecked)
   {
	   vibrateSwitch.setChecked(isChecked);
   }
   
   @Override
   public void showNotificationPositionDlg(final List<ListDlg.Item> positions, int selected)
   {
	   ListDlg.show(this, getString(R.string.label_notification_popup_position),
	           	    positions,
	           	    -1,
	                ListDlg.LIST_ITEM_TYPE_RADIO,
	                -1,
	                selected,
	                false);

	   // The listener is set on the shared ListDlg instance right after show, so it belongs to
	   // this dialog.
	   ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener()
	   {

		@Override
		public void onItemClick(int position)
		{
			// A negative position is ignored. The adapter is refreshed so the radio mark redraws,
			// then the item's obj, which must be an NPType, goes to the presenter before the
			// dialog closes.
			if(presenter == null || position < 0) return; 	
			
			ListDlg.Item item = positions.get(position);
			
			if(item == null) return;
	
			@SuppressWarnings("unchecked")
			ArrayAdapter<ListDlg.Item> adapter = (ArrayAdapter<ListDlg.Item>)ListDlg.instance().getAdapter();
			
			if(adapter != null) adapter.notifyDataSetChanged();

			presenter.setNotificationPosition((AlarmSettingsModel.NPType) item.obj);
			ListDlg.instance().dismiss();
		}
		   
	   });
   }
   
   @Override
   public void showNotificationsDlg(final List<ListDlg.Item> items, int selected)
   {
	   ListDlg.show(this, getString(R.string.label_notifications_contents),
	           	    items,
	           	    -1,
	                ListDlg.LIST_ITEM_TYPE_RADIO,
	                -1,
	                selected,
	                false);

	   ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener()
	   {

		@Override
		public void onItemClick(int position)
		{
			if(presenter == null || position < 0) return; 	
			
			ListDlg.Item item = items.get(position);
			
			if(item == null) return;

			
			@SuppressWarnings("unchecked")
			ArrayAdapter<ListDlg.Item> adapter = (ArrayAdapter<ListDlg.Item>) ListDlg.instance().getAdapter();
			
			if(adapter != null) adapter.notifyDataSetChanged();

			// item.obj must hold an SNType here, or the cast throws ClassCastException.
			presenter.setShowNotificationsType((AlarmSettingsModel.SNType) item.obj);
			ListDlg.instance().dismiss();
		}
		   
	   });
   }
   
   @Override
   public void stopSound()
   {
	   // Stops the most recent stream. If nothing has played yet, streamId is still 0.
	   soundPool.stop(streamId);
   }
}
