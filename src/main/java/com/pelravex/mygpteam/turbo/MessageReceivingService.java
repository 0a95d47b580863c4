package com.pelravex.mygpteam.turbo;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the static message list shared by every instance, and posts notifications for it.
 */
public class MessageReceivingService extends Service{

    //Data
    private GoogleCloudMessaging gcm;
    private Activity mainContext;
    private String  tokenID;

    private static MessageReceivingService instance;

    /**
     * Static, so it is shared by all instances. The newest entry is read at
     * Message.numOfMessage(), not at size()-1.
     */
    private static ArrayList<Message> messages = new ArrayList<Message>();

    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    public static ArrayList<Message> retMessages() { return messages; }

    /**
     * Lazy and unsynchronized.
     */
    public static MessageReceivingService getInstance(){
        if(instance == null){
            instance = new MessageReceivingService();
        }
        return instance;
    }

    //Constructor
    public MessageReceivingService(){
        Log.i("NOTIFICATION_PLUGIN", "Costruttore MRS");
        // Every construction, including the one Android makes when starting the service, replaces
        // the shared instance.
        instance = this;
    }

    public void onCreate() {
        super.onCreate();
        // Runs only when the system starts the service; instances made with new get gcm from
        // registerUser or unRegisterUser.
        gcm = GoogleCloudMessaging.getInstance(this.getBaseContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void registerUser(Activity context, final String SENDER_ID) {

        this.mainContext = context;
        gcm = GoogleCloudMessaging.getInstance(this.mainContext);

        // gcm.register blocks on the network, so it runs off the main thread.
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                try {
                    // tokenID stays null until a registration succeeds; getTokenID can return null
                    // before then.
                    tokenID = gcm.register(SENDER_ID);
                    Log.i("NOTIFICATION_PLUGIN", "Token ricevuto");
                    if(tokenID != null)
                        UnityPlayer.UnitySendMessage("Notification", "saveTokenId", tokenID);
                } catch (IOException e) {
                    // On failure nothing is sent to Unity and tokenID keeps its previous value.
                    Log.i("Registration Error", e.getMessage());
                }
                return true;
            }
        }.execute(null, null, null);

    }

    public void unRegisterUser(Activity context, final String SENDER_ID) {

        this.mainContext = context;
        gcm = GoogleCloudMessaging.getInstance(this.mainContext);

        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                try {
                    // unregister is also a blocking network call.
                    gcm.unregister();
                    Log.i("ALETAG", "User Cancellato");
                } catch (IOException e) {
                    Log.i("UnRegistration Error", e.getMessage());
                }
                return true;
            }
        }.execute(null, null, null);

    }

    /**
     * Stores the message first, because the modal fields read it back at numOfMessage. The field
     * setters must reach Unity before showNotificationModal.
     */
    protected void showToast(Bundle extras) {

        prepareMessage(extras);

        UnityPlayer.UnitySendMessage("Notification", "setNotificationModalTitle", messages.get(Message.numOfMessage()).title);
        UnityPlayer.UnitySendMessage("Notification", "setNotificationModalMessage", messages.get(Message.numOfMessage()).messageIn);
        UnityPlayer.UnitySendMessage("Notification", "setNotificationModalType", messages.get(Message.numOfMessage()).type);
        UnityPlayer.UnitySendMessage("Notification", "showNotificationModal", "");

    }

    protected void showToastUnread() {

        // With no message there is nothing to show.
        if (messages.isEmpty()) return;

        // Shows the entry at numOfMessage without adding a new message.
        UnityPlayer.UnitySendMessage("Notification", "setNotificationModalTitle", messages.get(Message.numOfMessage()).title);
        UnityPlayer.UnitySendMessage("Notification", "setNotificationModalMessage", messages.get(Message.numOfMessage()).messageIn);
        UnityPlayer.UnitySendMessage("Notification", "setNotificationModalType", messages.get(Message.numOfMessage()).type);
        UnityPlayer.UnitySendMessage("Notification", "showNotificationModal", "");

    }

    /**
     * Missing keys give null fields. Every call appends one entry and advances the counter.
     */
    public void prepareMessage(Bundle extras) {
        String title = extras.getString("title");
        String message = extras.getString("message");
        String messageIn = extras.getString("messageIn");
        String type = extras.getString("typeOfNotification");

        // The constructor advances the counter that indexes the list, so add must follow right
        // away, under the lock that clear and destroy hold, to keep the two in step.
        synchronized (MessageReceivingService.class) {
            messages.add(new Message(title, message, messageIn, type));
        }
    }

    protected void createNotification(Bundle extras, Context context) {

        // Must run before postNotification, which reads this message through numOfMessage.
        prepareMessage(extras);

        // Creo l'intent per l'activity che si vuole aprire quando si lancia la notifica, in questo caso
        // la mia Unity Activity
        Intent intentAction = new Intent(context, UnityPlayerProxyActivity.class);

        postNotification(intentAction, context);

    }

    protected static void postNotification(Intent intentAction, Context context) {

        // Setto l'intent del Launcher di default dell'app quando lancio la notifica
        PackageManager manager = context.getPackageManager();
        // The tap opens the package's launcher activity; intentAction is not used.
        Intent i = manager.getLaunchIntentForPackage(context.getPackageName());
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the context may come from a receiver rather than an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // Creo il pending intent
        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY,
                i, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);


        // The placeholder title and empty text are replaced below by the newest message.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle("MyGPTeam TURBO")
                .setContentText("");

        // Imposto il titolo della notifica
        mBuilder.setContentTitle(messages.get(Message.numOfMessage()).title);
        // Imposto il testo che si vede nello scorrimento rapido
        mBuilder.setContentText(messages.get(Message.numOfMessage()).message);
        // Imposto la notifica per farla scomparise quando viene premuta
        mBuilder.setAutoCancel(true);
        // Imposto un led colorato
        mBuilder.setLights(Color.CYAN, 1000, 1000);
        // Imposto la vibrazione in millisec
        long[] pattern = {0, 100, 200, 300};
        // Pattern: wait 0 ms, vibrate 100, pause 200, vibrate 300. The defaults set below include
        // sound, vibration and lights, and these take precedence over the custom values.
        mBuilder.setVibrate(pattern);
        // Imposto il tempo in cui vado ad inviare la notifica
        mBuilder.setWhen(System.currentTimeMillis());

        // Imposto l'icona di default definita nell'app
        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable named app_icon exists.
        mBuilder.setSmallIcon(res.getIdentifier("app_icon", "drawable", context.getPackageName()));

        //Setto il suono che deve fare la notifica
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(uri);
        //Setto i default di suono, vibrazione e luci
        mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS);
        // Imposto il pending intent appena creato per poter avviare l'action quando
        // viene premuta la notifica
        mBuilder.setContentIntent(contentIntent);


        // Every notify call uses the same id, so each new notification replaces the previous one.
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Invio la notifica
        mNotificationManager.notify(REQUEST_CODE_UNITY_ACTIVITY, mBuilder.build());

        // New messages count as unread in numOfMessagesUnread.
        messages.get(Message.numOfMessage()).isRead = false;

    }

    public static synchronized void clearAllNotifications(){
        // Requires a current Unity activity. cancelAll removes every notification of this app.
        NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // The counter in Message goes back to -1 with the list, so the next message is read at 0.
        while (Message.numOfMessage() >= 0) Message.decNumOfMessage();
        messages.clear();
    }

    public static synchronized void destroyLastNotification(){
        // numOfMessage returns an int, so remove takes the index overload. Decrementing afterwards
        // points the counter at the new last entry. An empty list has nothing to drop.
        if (messages.isEmpty()) return;
        messages.remove(Message.numOfMessage());
        Message.decNumOfMessage();
    }

    public String getTokenID() {
        return tokenID;
    }
}
