/*
 * Routes each broadcast that carries a "message" extra to the service singleton. If no Unity
 * activity exists, or its window lacks focus, it posts a system notification; otherwise it shows
 * the message as an in-app modal via showToast. Broadcasts with no extras are ignored, and extras
 * without "message" are only logged.
 */
package com.pelravex.mygpteam.turbo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ExternalReceiver extends BroadcastReceiver {
    String URL;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            Bundle extras = null;
            try {
                extras = intent.getExtras();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (extras != null) {

                if (extras.containsKey("message")) {
                    // A null currentActivity means no Unity activity is running, so the message
                    // can only surface as a system notification.
                    if (null == UnityPlayer.currentActivity) {
                        Log.i("NOTIFICATION_PLUGIN", "Messaggio ricevuto app chiusa");
                        MessageReceivingService.getInstance().createNotification(extras, context);
                    } else if (UnityPlayer.currentActivity.hasWindowFocus()) {
                        Log.i("NOTIFICATION_PLUGIN", "App non in background");
                        MessageReceivingService.getInstance().showToast(extras);
                    } else if (!UnityPlayer.currentActivity.hasWindowFocus()) {
                        Log.i("NOTIFICATION_PLUGIN", "Messaggio ricevuto app in background");
                        MessageReceivingService.getInstance().createNotification(extras, context);
                    }
                }
                else {
                    Log.i("NOTIFICATION_PLUGIN", "Nessun Messaggio");
                }
            }
        }
    }
}
