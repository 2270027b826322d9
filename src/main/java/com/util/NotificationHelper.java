/*
 * Builds the ongoing notification for a foreground service and registers the low-importance
 * channel "ls_channel" it uses on API 26 and up. buildForegroundNotification first looks for a
 * notification that is already posted and returns that instead of building a new one. It matches
 * by channel on API 26 and up, and by DETECT_DRIVING_NOTIFICATION_ID on API 23 to 25. Otherwise it
 * builds a notification whose text depends on the API level and whose tap sends a broadcast to
 * ForegroundNotificationReceiver. createNotificationChannel must run before such a notification is
 * posted on API 26 and up, because the builder only names the channel.
 */
package com.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.belranex.R;
import com.belranex.receivers.ForegroundNotificationReceiver;

/**
 * A helper class for creating notifications.
 */

public class NotificationHelper {
	/**
	 * On API 23 to 25, findExistingNotification recognises an already posted notification only by
	 * this id.
	 */
	public static int DETECT_DRIVING_NOTIFICATION_ID = 20188102;
	
	/**
	 * Creates a Notification Channel if the OS requires it.
	 */
	public static void createNotificationChannel(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    
		// Create the NotificationChannel, but only on API 26+
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
	      // The id "ls_channel" must match setChannelId and the lookup in
	      // findExistingNotification. Creating a channel that already exists does not reset
	      // settings the user has changed.
	      NotificationChannel notificationChannel = new NotificationChannel("ls_channel", "RoadCalm Service", NotificationManager.IMPORTANCE_LOW);
	      
	      notificationChannel.enableLights(false);
	      notificationChannel.enableVibration(false);
	      notificationChannel.setShowBadge(false);
	      // Hides the notification on a secure lock screen.
	      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
	      
	      // Register the NotificationChannel
	      notificationManager.createNotificationChannel(notificationChannel);
	    }
	}

	/**
	 * Builds a notification suitable for a foreground service.
	 */
	public static Notification buildForegroundNotification(Context context) {
		
		String message;
		
		// Only need to create once for Android 6+
		if(hasExistingNotification(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			// On this path the lookup runs twice: once inside hasExistingNotification and again
			// here to get the object to return.
			return findExistingNotification(context);
			
		} else {
			// Get message depending on version
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				
				// The removal hint differs by API level, because the system settings screen the
				// user must reach differs.
				message = "Click and uncheck \"Show Notifications\" to remove";
				
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				
				message = "Click and turn off Notifications to remove";
				
			} else {
				
				message = "Press and Hold to remove this persistent notification.";
			}
			
			Intent notificationIntent = new Intent(context.getApplicationContext(), ForegroundNotificationReceiver.class);
			// Request code 1 with FLAG_UPDATE_CURRENT means repeated builds reuse one
			// PendingIntent rather than creating new ones.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder notificationBuilder =
					new NotificationCompat.Builder(context).setContentText(message)
			.setCategory(NotificationCompat.CATEGORY_SERVICE)
			.setContentTitle("RoadCalm")
			.setContentIntent(pendingIntent)
			.setOngoing(true)
			.setSmallIcon(R.drawable.launcher)
			.setTicker(message)
			.setWhen(System.currentTimeMillis());
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				
				// Below API 26 no channel is set, since channels do not exist there.
				notificationBuilder.setChannelId("ls_channel"); // Channel ID
			}
			
			return notificationBuilder.build();
		}
	}
	
	/**
	 * Returns the first matching posted notification, or null. Below API 23 no branch runs, so it
	 * always returns null there.
	 */
	private static Notification findExistingNotification(Context context) {
		
		Notification existingNotification = null;
		
		NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// getActiveNotifications lists only this app's posted notifications, so only the app's
			// own notifications are compared here.
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
			
			if(activeNotifications != null) {
				
				for (int i = 0; i < activeNotifications.length; i++) {
					if(activeNotifications[i].getNotification().getChannelId().equals("ls_channel")) {
						
						existingNotification = activeNotifications[i].getNotification();
						break;
					}
				}
			}
			
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			
			// On API 23 to 25, notifications are matched by id rather than by channel.
			for(StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
	            if (sbn.getId() == DETECT_DRIVING_NOTIFICATION_ID) {
	              
	            	existingNotification = sbn.getNotification();
	            	break;
	            }
	        }
			
		}
		
		return existingNotification;
	}
	
	/**
	 * True exactly when findExistingNotification returns a notification.
	 */
	private static boolean hasExistingNotification(Context context) {
		
		boolean hasNotification;
		
		if(findExistingNotification(context) == null) {
			hasNotification = false;
		} else {
			hasNotification = true;
		}
				
		return hasNotification;
	}
}
