/*
 * Wraps one media-style notification with fixed ids. show rebuilds and posts it from the stored
 * fields on each call, cancel removes it, and showDismissable posts a separate auto-cancelling
 * error notification under its own id. Builder creates the instance with its play and pause
 * actions and passes extra actions straight to addAction. On build, it fills in defaults for the
 * small icon, the large icon and the title, then copies its fields across. addActions lays the
 * extra actions out around a play-or-pause button and works out which indices the compact view
 * shows.
 */
package com.pritelor.player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.config.SemanticsStrings;
import androidx.media.app.NotificationCompat.MediaStyle;
import app.res.DrawableResIds;
import app.res.StringRes;
import app.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaNotification {

   private static final String CHANNEL_ID = "com.pritelor.notifications.media";
   /**
    * Separate ids, so the error notification is neither replaced by show nor removed by cancel.
    */
   private static final int NOTIFICATION_ID_MEDIA = 214754;
   private static final int NOTIFICATION_ID_ERROR = 214755;

   private final Context context;
   private final NotificationManager notificationManager;

   private final ActionSpec playAction;
   private final ActionSpec pauseAction;
   /**
    * Filled only by addAction and never cleared, so each show adds the same actions to a fresh
    * builder.
    */
   private final List<ActionSpec> startActions;
   private final List<ActionSpec> endActions;

   private int smallIcon;
   private Bitmap largeIcon;

   private PendingIntent contentIntent;
   private PendingIntent deleteIntent;
   private String contentTitle;
   private String contentText;
   private String subText;

   /**
    * Counts the extra actions accepted as compact, capped at 2. With play/pause this gives at most
    * three compact indices.
    */
   private int compactActionCount = 0;

   private void createChannel() {
      // Notification channels exist only from Android 8.0; low importance posts without sound.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
         NotificationHelper.createChannel(context, CHANNEL_ID, context.getString(StringRes.mediaChannelName), context.getString(StringRes.mediaChannelDescription),
               NotificationManager.IMPORTANCE_LOW);
      }
   }

   public void setSmallIcon(int smallIcon) {
      this.smallIcon = smallIcon;
   }

   public void setLargeIcon(Bitmap largeIcon) {
      this.largeIcon = largeIcon;
   }

   public void setContentTitle(String contentTitle) {
      this.contentTitle = contentTitle;
   }

   public void setContentText(String contentText) {
      this.contentText = contentText;
   }

   public void setSubText(String subText) {
      this.subText = subText;
   }

   public void setContentIntent(PendingIntent contentIntent) {
      this.contentIntent = contentIntent;
   }

   public void setDeleteIntent(PendingIntent deleteIntent) {
      this.deleteIntent = deleteIntent;
   }

   /**
    * atStart places the action before the play/pause button, otherwise after it, keeping call
    * order within each side. For example, a third compact request is still added but is not
    * compact.
    */
   public void addAction(int icon, PendingIntent action, boolean atStart, boolean showInCompact) {
      // At most 4 added actions, and further calls are ignored. Of these at most 2 are compact,
      // and play/pause is always compact on top.
      int count = startActions.size() + endActions.size();
      if (count < 4) {
         showInCompact = showInCompact && compactActionCount < 2;
         compactActionCount = showInCompact ? compactActionCount + 1 : compactActionCount;

         ActionSpec spec = new ActionSpec(icon, action, showInCompact);
         if (atStart) {
            startActions.add(spec);
         } else {
            endActions.add(spec);
         }
      }
   }

   private void addActions(NotificationCompat.Builder builder, boolean playing) {
      int total = startActions.size() + endActions.size();
      List<Integer> compactActions = new ArrayList<>();

      // Runs total + 1 times, since the iteration at startActions.size() also places play/pause;
      // end actions therefore sit one index later (i + 1). With start [A] and end [B, C], the
      // order is A, play/pause, B, C, and play/pause is index 1.
      for (int i = 0; i <= total; i++) {
         if (i < startActions.size()) {
            // STAGE 1 - add actions that should be displayed at the start of the list.
            ActionSpec spec = startActions.get(i);
            builder.addAction(spec);

            if (spec.isCompactAction()) {
               compactActions.add(i);
            }
         } else {
            // STAGE 2 - add either a play or pause button
            if (i == startActions.size()) {
               // While playing, the button shows pause; otherwise it shows play.
               builder.addAction(playing ? pauseAction : playAction);
               compactActions.add(i);
            }

            // STAGE 3 - add actions that should be displayed at the end of the list
            if (i < total) {
               ActionSpec spec = endActions.get(i - startActions.size());
               builder.addAction(spec);

               if (spec.isCompactAction()) {
                  compactActions.add(i + 1);
               }
            }
         }
      }

      int[] actions = new int[compactActions.size()];
      for (int i = 0; i < actions.length; i++) {
         actions[i] = compactActions.get(i);
      }

      MediaStyle style = new MediaStyle();
      // The cancel button is shown only when a delete intent exists.
      if (deleteIntent != null) {
         style.setShowCancelButton(true).setCancelButtonIntent(deleteIntent);
      }
      style.setShowActionsInCompactView(actions);

      builder.setStyle(style);
   }

   /**
    * Removes only the media notification; any error notification stays.
    */
   public void cancel() {
      if (notificationManager != null) {
         notificationManager.cancel(NOTIFICATION_ID_MEDIA);
      }
   }

   /**
    * Builds a fresh notification on each call, so the setters take effect on the next show.
    */
   public void show(boolean playing) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setSmallIcon(smallIcon)
            .setLargeIcon(largeIcon)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSubText(subText)
            .setAutoCancel(false)
            .setOngoing(playing); // playing == ongoing, means that it cannot be dismissed

      if (contentIntent != null) {
         builder.setContentIntent(contentIntent);
      }

      // While playing, the notification is ongoing and cannot be swiped; once paused, swiping it
      // away fires the delete intent.
      if (!playing && deleteIntent != null) {
         builder.setDeleteIntent(deleteIntent);
      }

      addActions(builder, playing);

      if (notificationManager != null) {
         notificationManager.notify(NOTIFICATION_ID_MEDIA, builder.build());
      }
   }

   public void showDismissable(){
      // Auto-cancel, so tapping the error notification dismisses it; it reuses the content intent
      // if one is set.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setSmallIcon(DrawableResIds.errorNotificationIcon)
            .setContentTitle(SemanticsStrings.mediaPlayerError())
            .setContentText(context.getString(StringRes.audioPlayerLabel))
            .setAutoCancel(true)
            .setOngoing(false);

      if (contentIntent != null) {
         builder.setContentIntent(contentIntent);
      }

      if (notificationManager != null) {
         notificationManager.notify(NOTIFICATION_ID_ERROR, builder.build());
      }
   }

   /**
    * Only Builder creates instances.
    */
   private MediaNotification(Context context, ActionSpec playAction, ActionSpec pauseAction) {
      this.context = context;
      this.playAction = playAction;
      this.pauseAction = pauseAction;
      this.startActions = new ArrayList<>();
      this.endActions = new ArrayList<>();
      this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      createChannel();
   }

   public static class Builder {

      /**
       * Created in the Builder's constructor, so addAction calls apply to the notification at
       * once, while the other fields are copied only in build.
       */
      private final MediaNotification notification;
      private final Context context;

      private int smallIcon;
      private Bitmap largeIcon;

      private PendingIntent contentIntent;
      private PendingIntent deleteIntent;
      private String contentTitle;
      private String contentText;
      private String subText;

      public MediaNotification.Builder addAction(int icon, PendingIntent action, boolean atStart, boolean showInCompact) {
         notification.addAction(icon, action, atStart, showInCompact);
         return this;
      }

      public MediaNotification.Builder addSeekBackwardAction(PendingIntent action, boolean atStart, boolean showInCompact) {
         notification.addAction(DrawableResIds.seekBackwardIcon, action, atStart, showInCompact);
         return this;
      }

      public MediaNotification.Builder addSeekForwardAction(PendingIntent action, boolean atStart, boolean showInCompact) {
         notification.addAction(DrawableResIds.seekForwardIcon, action, atStart, showInCompact);
         return this;
      }

      public MediaNotification.Builder setContentIntent(PendingIntent contentIntent) {
         this.contentIntent = contentIntent;
         return this;
      }

      public MediaNotification.Builder setDeleteIntent(PendingIntent deleteIntent) {
         this.deleteIntent = deleteIntent;
         return this;
      }

      public MediaNotification.Builder setContentTitle(String contentTitle) {
         this.contentTitle = contentTitle;
         return this;
      }

      public MediaNotification.Builder setContentText(String contentText) {
         this.contentText = contentText;
         return this;
      }

      public MediaNotification.Builder setSubText(String subText) {
         this.subText = subText;
         return this;
      }

      public MediaNotification build() {
         // The Builder has no setters for the icons, so build supplies the default small and large
         // icons.
         if (smallIcon == 0) {
            smallIcon = DrawableResIds.notificationSmallIcon;
         }
         notification.setSmallIcon(smallIcon);

         if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), DrawableResIds.notificationLargeIcon);
         }
         notification.setLargeIcon(largeIcon);

         // Only a null title is replaced by the player label; an empty title is kept.
         if (contentTitle == null) {
            contentTitle = context.getString(StringRes.audioPlayerLabel);
         }
         notification.setContentTitle(contentTitle);
         notification.setContentText(contentText);
         notification.setSubText(subText);

         notification.setContentIntent(contentIntent);
         notification.setDeleteIntent(deleteIntent);

         return notification;
      }

      /**
       * Uses the default play and pause icons.
       */
      public Builder(Context context, PendingIntent playIntent, PendingIntent pauseIntent) {
         this(context, DrawableResIds.playIcon, playIntent, DrawableResIds.pauseIcon, pauseIntent);
      }

      public Builder(Context context, int playIcon, PendingIntent playIntent, int pauseIcon, PendingIntent pauseIntent) {
         // Both are marked compact; addActions also adds the play/pause index to the compact list
         // without checking the flag.
         ActionSpec playSpec = new ActionSpec(playIcon, playIntent, true);
         ActionSpec pauseSpec = new ActionSpec(pauseIcon, pauseIntent, true);

         notification = new MediaNotification(context, playSpec, pauseSpec);
         this.context = context;
      }
   }

   /**
    * A notification action that also records whether it belongs in the compact view; its title is
    * empty, so only the icon shows.
    */
   private static class ActionSpec extends NotificationCompat.Action {

      private final boolean showInCompact;

      private boolean isCompactAction() {
         return showInCompact;
      }

      private ActionSpec(int icon, PendingIntent intent, boolean showInCompact) {
         super(icon, "", intent); // we don't display any text on these, just icons
         this.showInCompact = showInCompact;
      }
   }
}
