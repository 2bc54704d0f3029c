/*
 * Plays one audio item in the background. An ACTION_LOAD_AUDIO start intent supplies the URI,
 * title, subtitle, thumbnail URL and content Nav; loadFromIntent stores these, builds the
 * MediaNotification and starts the player. Later start intents from the notification buttons go
 * through handleAction to seek, play, pause or cancel, and bound clients drive the same player
 * through AudioBinder. Player callbacks reach onStateChanged, which marks the service prepared on
 * the first ready state, keeps the wake and Wi-Fi locks and the notification in step with
 * playWhenReady, and forwards each state to the binder's listener. Stopping is requested by a
 * local broadcast, and releasePlayer drops focus, locks, player and notification.
 */
package com.pritelor.player.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.PowerManager;
import android.text.TextUtils;

import app.audio.PlaybackBinder;
import app.audio.ServiceListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.events2.Nav;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.LogUtil;

import player.DefaultPlayerFactory;
import player.Player;
import player.PlayerFactory;

public class GenericAudioService extends Service implements Player.PlayerListener, AudioManager.OnAudioFocusChangeListener {

   private static final String TAG = "GenericAudioService";

   /**
    * handleAction dispatches these actions; the notification's buttons send play, pause, the two
    * seeks and cancel back to this service as start intents.
    */
   public static final String ACTION_LOAD_AUDIO = "AudioService.action.LOAD_AUDIO";
   public static final String ACTION_SEEK_BACKWARD = "AudioService.action.SEEK_BACKWARD";
   public static final String ACTION_SEEK_FORWARD = "AudioService.action.SEEK_FORWARD";
   public static final String ACTION_CANCEL = "AudioService.action.CANCEL_AUDIO";
   public static final String ACTION_PLAY = "AudioService.action.PLAY_WHEN_READY";
   public static final String ACTION_PAUSE = "AudioService.action.PAUSE_WHEN_READY";

   /**
    * loadFromIntent reads these extras; a null data URI or an empty title fails the load through
    * onError.
    */
   public static final String EXTRA_TITLE = "AudioService.extra.TITLE";
   public static final String EXTRA_SUBTITLE = "AudioService.extra.SUBTITLE";
   public static final String EXTRA_THUMBNAIL_URL = "AudioService.extra.THUMBNAIL_URL";
   public static final String EXTRA_CONTENT_NAV = "AudioService.extra.CONTENT_NAV";

   protected Uri uri;
   /**
    * True only for http or https URIs; only then does acquireLocks take the Wi-Fi lock.
    */
   protected boolean remote;
   /**
    * Set on the first ready state and cleared by releasePlayer; until it is set, onStateChanged
    * leaves the locks and the notification alone.
    */
   protected boolean prepared;

   protected String title;
   protected String subtitle;
   protected String thumbnailUrl;
   protected Nav contentNav;

   protected Player player;
   /**
    * Null until the first buildNotification; releasePlayer cancels it but never nulls it, so
    * onStartCommand can tell whether anything was ever loaded.
    */
   protected MediaNotification notification;

   /**
    * Created once in onCreate, so every onBind returns the same binder and its registered
    * listener.
    */
   private AudioBinder binder;
   private PowerManager.WakeLock wakeLock;
   private WifiManager.WifiLock wifiLock;

   @Override
   public void onCreate() {
      super.onCreate();

      PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
      // A partial wake lock keeps the CPU running with the screen off; acquireLocks and
      // releaseLocks take and drop it with playback.
      wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":WakeLock");

      WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + ":WifiLock");

      binder = new AudioBinder();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      releasePlayer();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // A non-load intent that arrives before any notification exists is not handled: a throwaway
      // notification is built only to cancel the media notification id. A null intent falls to
      // handleAction, which ignores it.
      if (notification == null && intent != null && !ACTION_LOAD_AUDIO.equalsIgnoreCase(intent.getAction())) {
         // This PendingIntent only fills the Builder's play and pause arguments; the throwaway
         // notification is never shown.
         PendingIntent pendingIntent = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class),
               PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

         new MediaNotification.Builder(this, pendingIntent, pendingIntent)
               .build()
               .cancel();

      } else {
         handleAction(intent);
      }

      // START_NOT_STICKY means the system does not recreate the service after killing it.
      return START_NOT_STICKY;
   }

   @Override
   public PlaybackBinder onBind(Intent intent) {
      return binder;
   }

   @Override
   public void onAudioFocusChange(int focusChange) {
      // For a focus code without a case, the log shows only the number and a colon.
      String info = focusChange + ": ";

      switch (focusChange) {
         case AudioManager.AUDIOFOCUS_GAIN: {
            info = "AUDIOFOCUS_GAIN : unducking audio...";
            // Only restores volume after ducking; a loss pauses playback and regaining focus does
            // not resume it.
            player.setVolume(1.0f);
            break;
         }
         case AudioManager.AUDIOFOCUS_LOSS:
            info = "AUDIOFOCUS_LOSS : pausing audio...";
            player.setPlayWhenReady(false);
            break;

         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            info = "AUDIOFOCUS_LOSS_TRANSIENT : pausing audio...";
            player.setPlayWhenReady(false);
            break;

         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            info = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : ducking audio...";
            // Ducks to a tenth of full volume instead of pausing.
            player.setVolume(0.1f);
            break;
      }

      LogUtil.logInfo(TAG, info);
   }

   @Override
   public void onStateChanged(boolean playWhenReady, int state) {
      if (prepared) {
         // once prepared, keep the locks and the notification in sync with playback
         if (playWhenReady) {
            acquireLocks();
         } else {
            releaseLocks();
         }

         notification.show(player.isPlaying());
      }

      switch (state) {
         case 5: {
            // playback ended: rewind and stay paused
            player.seekTo(0);
            player.setPlayWhenReady(false);
            break;
         }
         case 4: {
            // ready for the first time
            if (!prepared) {
               prepared = true;
               resumeNotification();
            }
            break;
         }
      }

      // The binder's notifyState takes playWhenReady as its playing argument, and it is called on
      // every callback, prepared or not.
      binder.notifyState(state, playWhenReady);
   }

   @Override
   public void onError(Exception ex) {
      // With getEnabled true, the error goes to the bound listener and is dropped if none is
      // registered; otherwise a separate error notification is posted. In both cases a stop is
      // broadcast.
      if (AndroidUtils.getEnabled()) {
         binder.notifyError(ex);
      } else {
         notification.showDismissable();
      }
      stopService();
   }

   /**
    * Also works with no player loaded. Clearing prepared makes the next load wait for its own
    * first ready state before the locks and notification follow playback.
    */
   public void releasePlayer() {
      AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
      manager.abandonAudioFocus(this);

      releaseLocks();
      if (player != null) {
         player.release();
         player = null;
      }

      if (notification != null) {
         // The notification object is kept, so a later buildNotification replaces it.
         notification.cancel();
      }
      prepared = false;
   }

   /**
    * All these service PendingIntents share request code 1 with FLAG_UPDATE_CURRENT; they stay
    * distinct because their intent actions differ.
    */
   public void buildNotification() {
      PendingIntent playIntent = PendingIntent.getService(this, 1, new Intent(this, getClass()).setAction(ACTION_PLAY),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      PendingIntent pauseIntent = PendingIntent.getService(this, 1, new Intent(this, getClass()).setAction(ACTION_PAUSE),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      PendingIntent seekBackIntent = PendingIntent.getService(this, 1, new Intent(this, getClass()).setAction(ACTION_SEEK_BACKWARD),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      PendingIntent seekForwardIntent = PendingIntent.getService(this, 1, new Intent(this, getClass()).setAction(ACTION_SEEK_FORWARD),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      // No Nav in the load intent means no content intent on the notification.
      PendingIntent contentIntent = contentNav == null ? null : contentNav.createPendingIntent(1);
      // Used as the delete intent and the cancel button; it sends ACTION_CANCEL, which leads to
      // stopService.
      PendingIntent cancelIntent = PendingIntent.getService(this, 1, new Intent(this, getClass()).setAction(ACTION_CANCEL),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      // The two dummy entries with icon -1 fill the outer slots. The resulting order is dummy,
      // seek back, play/pause, seek forward, dummy, with compact indices 1, 2 and 3.
      PendingIntent dummyIntent = PendingIntent.getService(this, 1, new Intent(this, getClass()).setAction("dummy_action"),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      notification = new MediaNotification.Builder(this, playIntent, pauseIntent)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setSubText(getString(StringRes.audioPlayerLabel))
            .addAction(-1, dummyIntent, true, false)
            .addSeekBackwardAction(seekBackIntent, true, true)
            .addSeekForwardAction(seekForwardIntent, false, true)
            .addAction(-1, dummyIntent, false, false)
            .setContentIntent(contentIntent)
            .setDeleteIntent(cancelIntent)
            .build();
   }

   public void loadThumbnail() {
      if (!TextUtils.isEmpty(thumbnailUrl)) {
         // A 72dp square converted to pixels. A null or empty URL skips loading, and the Builder's
         // default large icon stays.
         int size = AndroidUtils.dipToPixels(72);
         ImageUtil.UrlBitmapLoader.create(thumbnailUrl, this::onThumbnailLoaded)
               .setSize(size, size)
               .execute();
      }
   }

   public void stopService() {
      // Only broadcasts the stop request; this method releases nothing itself.
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudioServiceManager.action.STOP_SERVICE"));
   }

   private void loadFromIntent(Intent intent) {
      uri = intent.getData();
      title = intent.getStringExtra(EXTRA_TITLE);
      subtitle = intent.getStringExtra(EXTRA_SUBTITLE);
      thumbnailUrl = intent.getStringExtra(EXTRA_THUMBNAIL_URL);
      contentNav = (Nav) intent.getSerializableExtra(EXTRA_CONTENT_NAV);

      // An "https" URI gives true; a content or file URI gives false.
      remote = uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));

      boolean error = uri == null || TextUtils.isEmpty(title);

      // Built before the error check so that onError can use the notification for showDismissable.
      buildNotification();

      if (error) {
         onError(new Exception("Invalid Intent supplied to service. Uri and Title must not be null or empty"));
      } else {
         // The thumbnail loads in the background and is applied whenever it arrives, so playback
         // does not wait for it.
         loadThumbnail();
         startPlayback();

         // The broadcast carries the concrete class name, so receivers can tell which service
         // class started.
         Intent readyIntent = new Intent("AudioServiceManager.action.ON_SERVICE_STARTED").putExtra("AudioServiceManager.extra.SERVICE_CLASS",
               this.getClass().getName());
         LocalBroadcastManager.getInstance(this).sendBroadcast(readyIntent);
      }

   }

   public void handleAction(Intent intent) {
      if (intent != null) {
         String action = intent.getAction();

         // Actions with no case, such as the dummy action, are ignored.
         switch (action) {
            case ACTION_LOAD_AUDIO: {
               loadFromIntent(intent);
               break;
            }
            case ACTION_CANCEL: {
               stopService();
               break;
            }
            case ACTION_SEEK_BACKWARD:
            case ACTION_SEEK_FORWARD: {
               if (player != null) {
                  long duration = player.getDuration();

                  if (duration != -1) {
                     // A jump of 10,000 ms back or forward.
                     long offset = ACTION_SEEK_BACKWARD.equals(action) ? -10 * 1000 : 10 * 1000;
                     // At 5,000 ms, seeking back gives -5,000, which is clamped to 0. At 175,000
                     // ms of 180,000, seeking forward gives 185,000, which is clamped to 179,950,
                     // just short of the end.
                     long newPos = Math.min(Math.max(player.getCurrentPosition() + offset, 0), duration - 50);

                     player.seekTo(newPos);
                  }
               }
               break;
            }
            case ACTION_PLAY:
            case ACTION_PAUSE: {
               if (player != null) {
                  player.setPlayWhenReady(ACTION_PLAY.equals(action));
               }
               break;
            }
         }
      }
   }

   /**
    * Called on every load from startPlayback; a subclass can override it to supply a different
    * player.
    */
   public PlayerFactory createPlayer() {
      return new DefaultPlayerFactory();
   }

   public void acquireLocks() {
      // The isHeld checks keep acquire and release paired, since wake locks are reference-counted
      // by default.
      if (!wakeLock.isHeld()) {
         wakeLock.acquire();
      }

      // releaseLocks drops the Wi-Fi lock whenever it is held, whatever the value of remote.
      if (remote && !wifiLock.isHeld()) {
         wifiLock.acquire();
      }
   }

   public void releaseLocks() {
      if (wakeLock.isHeld()) {
         wakeLock.release();
      }

      if (wifiLock.isHeld()) {
         wifiLock.release();
      }
   }

   /**
    * Needs both notification and player to be non-null; it is called only after the first ready
    * state.
    */
   public void resumeNotification() {
      notification.show(player.isPlaying());
   }

   private void startPlayback() {
      // Clears any previous player, focus, locks and prepared flag first; this also cancels the
      // notification that loadFromIntent just built, until it is shown again below.
      releasePlayer();

      PlayerFactory factory = createPlayer();
      player = factory.create(this, uri, 0);
      player.setListener(this);
      player.retry();

      AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
      // Registering this service as the listener routes later focus changes to onAudioFocusChange.
      int result = manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
         // we have permission to play, enable play when ready
         player.setPlayWhenReady(true);
      } else {
         // focus has NOT been granted, don't automatically play when we are ready
         player.setPlayWhenReady(false);
      }

      // Shown before the player is prepared so a notification appears while loading. The locks are
      // taken even if focus was denied; once prepared, onStateChanged releases them while
      // playWhenReady is false.
      notification.show(player.isPlaying());
      acquireLocks();
   }

   private void refreshNotification() {
      if (prepared && player != null && notification != null) {
         notification.show(player.isPlaying());
      }
   }

   /**
    * Before the first ready state, the bitmap is only stored and appears when resumeNotification
    * first shows it; after that, the redraw is posted to the main thread.
    */
   private void onThumbnailLoaded(String url, Bitmap bitmap, boolean cancelled) {
      if (notification != null && bitmap != null) {
         notification.setLargeIcon(bitmap);
         if (prepared) {
            AndroidUtils.runOnMainThread(GenericAudioService.this::refreshNotification);
         }
      }
   }

   /**
    * Reads the enclosing service's fields directly. It holds one listener, and registering another
    * replaces it.
    */
   public class AudioBinder extends Binder implements PlaybackBinder {

      private ServiceListener callback;

      @Override
      public void registerListener(ServiceListener callback) {
         this.callback = callback;
      }

      public void notifyState(int state, boolean playing) {
         if (callback != null) {
            callback.onStateChanged(state, playing);
         }
      }

      public void notifyError(Exception ex) {
         if (callback != null) {
            callback.onError(ex);
         }
      }

      @Override
      public String getTitle() {
         return title;
      }

      @Override
      public String getArtist() {
         return subtitle;
      }

      @Override
      public boolean isPrepared() {
         return prepared;
      }

      @Override
      public boolean isPlaying() {
         return player != null && player.isPlaying();
      }

      @Override
      public int getBufferedPercentage() {
         return player != null ? player.getBufferedPercentage() : 0;
      }

      @Override
      public void setPlayWhenReady(boolean playWhenReady) {
         if (player != null) {
            player.setPlayWhenReady(playWhenReady);
         }
      }

      @Override
      public void stop() {
         stopService();
      }

      @Override
      public void seekTo(long ms) {
         if (player != null) {
            player.seekTo(ms);
         }
      }

      @Override
      public long getDuration() {
         // -1 with no player, the same unknown-duration value that the seek handler skips.
         return player != null ? player.getDuration() : -1;
      }

      @Override
      public long getPosition() {
         return player != null ? player.getCurrentPosition() : 0;
      }

      @Override
      public int getState() {
         return player == null ? 1 : player.getState();
      }

      /** Plays the one loaded item once it is ready. */
      @Override
      public void play() {
         setPlayWhenReady(true);
      }

      /** One item plays, so there is nothing to shuffle. */
      @Override
      public void setShuffle(boolean shuffle) {
      }

      @Override
      public boolean isLooping() {
         // Ended playback rewinds and pauses in onStateChanged instead of looping.
         return false;
      }

      /** The one item's index. */
      @Override
      public int getQueueIndex() {
         return 0;
      }
   }
}
