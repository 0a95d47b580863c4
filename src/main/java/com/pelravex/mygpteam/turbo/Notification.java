/*
 * Unity-facing activity with static entry points that Unity calls to register or unregister with
 * GCM, read the token, count unread messages, and show or drop stored messages. The work is
 * delegated to MessageReceivingService, and results go back to the Unity "Notification" object
 * through UnitySendMessage.
 */
package com.pelravex.mygpteam.turbo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class Notification extends UnityPlayerActivity {

    private static String id;
    private static final String TAG = "NOTIFICATION_PLUGIN";

    //Constants
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static int number = 0;

    public static String getId(){
        // Returns null until the background registration has stored a token.
        id = MessageReceivingService.getInstance().getTokenID();
        Log.i(TAG, "ID richiesto");
        return id;
    }

    /**
     * Increments before returning, so the first call yields 1.
     */
    public static int getNumber(){
        number++;
        return number;
    }

    //User Registration on Play Server
    public static void register() {
        Log.i(TAG, "Chiamo Register");

        Activity activity = UnityPlayer.currentActivity;
        // The constructor makes this object the shared instance; registerUser runs the GCM call on
        // an AsyncTask and sends the token to Unity when it arrives.
        MessageReceivingService ms = new MessageReceivingService();
        ms.registerUser(activity, SENDER_ID);
    }

    public static void startService() {
        // Constructing only sets the static instance; the Android service itself is not started
        // here.
        new MessageReceivingService();
        numOfMessagesUnread();
    }

    //User UnRegistration on Play Server
    public static void unRegister() {
        Log.i(TAG, "Chiamo UnRegister");

        Activity activity = UnityPlayer.currentActivity;
        MessageReceivingService ms = new MessageReceivingService();
        ms.unRegisterUser(activity, SENDER_ID);
    }

    public static void destroyMessage(){
        Log.i(TAG, "Distruggo il messaggio");
        MessageReceivingService.destroyLastNotification();
    }

    public static void destroyAllMessage() { MessageReceivingService.clearAllNotifications(); }

    public static void numOfMessagesUnread() {
        int unread =0;
        // On an empty list the bound is -1, so the loop never runs and "0" is sent.
        for(int i = 0; i <= MessageReceivingService.retMessages().size()-1 ; i++) {
            Message tmp = MessageReceivingService.retMessages().get(i);
            if (!tmp.isRead) unread++;
        }
        UnityPlayer.UnitySendMessage("Notification", "setNumOfMessageUnread", ""+unread);
        Log.i(TAG, "Numero di messaggi non letti: " + unread);
    }

    public static void getAndShowMessageUnread() {
        MessageReceivingService.getInstance().showToastUnread();
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent i = new Intent(this, MessageReceivingService.class);
        startService(i);

        Log.i(TAG, "Chiamo Create");

    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
