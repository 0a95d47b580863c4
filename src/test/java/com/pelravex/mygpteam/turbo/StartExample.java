/*
 * Runs the plug-in once end to end with no assertions; what matters is the printed output, the
 * UnitySendMessage lines from the UnityPlayer stub interleaved with the notification lines that
 * push prints. Unlike NotificationPluginTest it resets no statics before starting.
 */
package com.pelravex.mygpteam.turbo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppComponentFactory;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (mvn -q test -Dtest=StartExample): does the hosts' part, Android launching the game and
 * GCM delivering two pushes, while the game calls the plug-in; prints what the game receives and
 * each notification posted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // AsyncTask work runs inline, so register has finished before getId is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();

        // Android launches the game and creates the service that it asks for.
        ActivityController<Notification> game = Robolectric.buildActivity(Notification.class).setup();
        // Robolectric only records the start request, so the service is built and created by hand
        // as Android would.
        Intent started = shadowOf(app).getNextStartedService();
        Service service = new AppComponentFactory()
                .instantiateService(app.getClassLoader(), started.getComponent().getClassName(), started);
        ServiceController.of(service, started).create();

        Notification.register();
        System.out.println("getId() = " + Notification.getId());

        // The game has no focus yet, so this push is expected to print as a notification.
        push(app, "Nuova gara", "La gara di domani è aperta", "Iscriviti ora");
        // With focus gained, the next push goes to the in-game modal and push prints no
        // notification for it.
        game.windowFocusChanged(true);
        push(app, "Classifica", "Sei salito in classifica", "Sei al terzo posto");

        // Sends the unread count, then the newest stored message, to the game.
        Notification.numOfMessagesUnread();
        Notification.getAndShowMessageUnread();
    }

    private static void push(Context app, String title, String message, String messageIn) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", title).putExtra("message", message)
                .putExtra("messageIn", messageIn).putExtra("typeOfNotification", "info"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        nm.cancelAll(); // the player swipes it away, so the next push shows only its own
    }
}
