/*
 * Robolectric tests that play Android's and the game's parts around the Notification activity and
 * MessageReceivingService: the activity is launched, GCM pushes arrive as RECEIVE broadcasts, and
 * the game's static Notification calls are made directly. What the game receives is read back from
 * System.out, where the UnityPlayer stub prints each UnitySendMessage. Posted notifications come
 * from the shadow NotificationManager. Each test needs startFromKnownState first, which resets the
 * statics all tests share and redirects System.out into the game buffer; restoreOut undoes the
 * redirect.
 */
package com.pelravex.mygpteam.turbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppComponentFactory;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {

    /**
     * Collects everything printed during a test; received() returns it, so assertions compare
     * exact UnitySendMessage lines.
     */
    private final ByteArrayOutputStream game = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void startFromKnownState() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so plug-in calls that use AsyncTask
        // have finished before the test's next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Statics outlive a test under Robolectric: no game, no messages, a fresh service instance.
        UnityPlayer.currentActivity = null;
        MessageReceivingService.retMessages().clear();
        // The counter is private and static, so it is reset by reflection;
        // getNumberCountsUpFromOne relies on this to see 1, then 2.
        Field counter = Message.class.getDeclaredField("_numOfMessage");
        counter.setAccessible(true);
        counter.setInt(null, -1);
        new MessageReceivingService();
        System.setOut(new PrintStream(game, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    private ActivityController<Notification> launchGame() {
        // setup() takes the activity through create, start, resume and visible but never gives it
        // window focus; modal tests call windowFocusChanged(true) themselves.
        return Robolectric.buildActivity(Notification.class).setup();
    }

    private void push(String title, String message) {
        // messageIn is the title plus " in game", so push("Classifica", ...) gives "Classifica in
        // game", the text the modal assertions expect.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title)
                .putExtra("messageIn", title + " in game").putExtra("typeOfNotification", "info");
        if (message != null) intent.putExtra("message", message);
        app.sendBroadcast(intent);
        // Broadcasts go through the main looper; idling it runs the receiver before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.app.Notification onlyNotification() {
        List<android.app.Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String title(android.app.Notification n) {
        // String.valueOf turns a missing title into "null" instead of throwing, so a wrong
        // notification fails as a mismatch.
        return String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
    }

    private String received() {
        return game.toString();
    }

    private static boolean logged(String tag) {
        return !ShadowLog.getLogsForTag(tag).isEmpty();
    }

    @Test
    public void appStartCreatesTheServiceThroughAndroid() throws Exception {
        Notification activity = launchGame().get();
        assertSame(activity, UnityPlayer.currentActivity);

        // Robolectric only records startService; the service named in the recorded intent is built
        // through AppComponentFactory and created here, so its onCreate runs as it would under
        // Android.
        Intent started = shadowOf(app).getNextStartedService();
        Service service = new AppComponentFactory()
                .instantiateService(app.getClassLoader(), started.getComponent().getClassName(), started);
        ServiceController.of(service, started).create();

        assertSame(service, MessageReceivingService.getInstance());
        Field gcm = MessageReceivingService.class.getDeclaredField("gcm");
        gcm.setAccessible(true);
        assertNotNull(gcm.get(service));
    }

    @Test
    public void registerSendsTheTokenToTheGameAndGetIdReturnsIt() {
        launchGame();
        assertNull(Notification.getId());

        Notification.register();

        String token = Notification.getId();
        assertNotNull(token);
        // The UnityPlayer stub prints gameObject.method(message), so the token must appear inside
        // saveTokenId(...).
        assertTrue(received().contains("Notification.saveTokenId(" + token + ")"));
    }

    @Test
    public void refusedRegistrationIsLoggedAndSendsNoToken() {
        Notification activity = launchGame().get();

        // The GCM stub throws IOException("INVALID_SENDER") for an empty sender id, so this call
        // is expected to end in the "Registration Error" log with no token saved.
        new MessageReceivingService().registerUser(activity, "");

        assertTrue(logged("Registration Error"));
        assertFalse(received().contains("saveTokenId"));
        assertNull(Notification.getId());
    }

    @Test
    public void unRegisterDropsTheRegistration() {
        launchGame();
        Notification.register();

        Notification.unRegister();

        assertTrue(logged("ALETAG"));
        assertFalse(logged("UnRegistration Error"));
    }

    @Test
    public void pushWithoutGameShowsAnUnreadNotificationThatOpensTheGame() {
        // No game was launched, so currentActivity stays null and the push must become a
        // status-bar notification.
        push("Nuova gara", "Iscriviti ora");

        android.app.Notification n = onlyNotification();
        assertEquals("Nuova gara", title(n));
        assertEquals("Iscriviti ora", String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        // getIdentifier returns 0 for a missing resource; the next line keeps this from passing
        // when the lookup and the icon are both 0.
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()),
                n.getSmallIcon().getResId());
        assertTrue(n.getSmallIcon().getResId() != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Notification.class.getName(), tap.getComponent().getClassName());
        assertFalse(MessageReceivingService.retMessages().get(0).isRead);
    }

    @Test
    public void pushWhileTheGameHasFocusShowsTheModal() {
        launchGame().windowFocusChanged(true);

        push("Classifica", "Sei terzo");

        // The modal gets messageIn, not message, and these four calls must come in this order with
        // nothing else printed.
        assertEquals("UnitySendMessage Notification.setNotificationModalTitle(Classifica)\n"
                + "UnitySendMessage Notification.setNotificationModalMessage(Classifica in game)\n"
                + "UnitySendMessage Notification.setNotificationModalType(info)\n"
                + "UnitySendMessage Notification.showNotificationModal()\n", received());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void pushWhileTheGameHasNoFocusShowsANotification() {
        launchGame();

        push("Classifica", "Sei terzo");

        assertEquals("Classifica", title(onlyNotification()));
        assertFalse(received().contains("showNotificationModal"));
    }

    @Test
    public void pushWithoutMessageAndIntentWithoutExtrasAreIgnored() {
        push("Solo titolo", null);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();

        // The first push lacks message and the second broadcast has no extras; only one "Nessun
        // Messaggio" log is expected across both, with nothing posted or stored.
        assertEquals(1, ShadowLog.getLogsForTag("NOTIFICATION_PLUGIN").stream()
                .filter(item -> item.msg.equals("Nessun Messaggio")).count());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertTrue(MessageReceivingService.retMessages().isEmpty());
    }

    @Test
    public void unreadCountReachesTheGameFromBothCalls() {
        push("Uno", "primo");
        push("Due", "secondo");

        // Both calls report the same count, 2 after two pushes, so the line appears twice.
        Notification.numOfMessagesUnread();
        Notification.startService();

        assertEquals("UnitySendMessage Notification.setNumOfMessageUnread(2)\n"
                + "UnitySendMessage Notification.setNumOfMessageUnread(2)\n", received());
    }

    @Test
    public void getAndShowMessageUnreadShowsTheNewestMessage() {
        Notification.getAndShowMessageUnread();
        assertEquals("", received());

        push("Uno", "primo");
        push("Due", "secondo");

        // The newest message is the last pushed, "Due", and the modal shows its messageIn.
        Notification.getAndShowMessageUnread();

        assertTrue(received().startsWith("UnitySendMessage Notification.setNotificationModalTitle(Due)\n"
                + "UnitySendMessage Notification.setNotificationModalMessage(Due in game)\n"));
    }

    @Test
    public void destroyMessageDropsTheNewestMessage() {
        Notification.destroyMessage();
        push("Uno", "primo");
        push("Due", "secondo");

        // Drops "Due", the newest, so the count falls to 1 and "Uno" is the one shown.
        Notification.destroyMessage();
        Notification.numOfMessagesUnread();
        Notification.getAndShowMessageUnread();

        assertTrue(received().startsWith("UnitySendMessage Notification.setNumOfMessageUnread(1)\n"
                + "UnitySendMessage Notification.setNotificationModalTitle(Uno)\n"));
    }

    @Test
    public void destroyAllMessageClearsNotificationsAndLaterPushesWork() {
        launchGame();
        push("Uno", "primo");
        push("Due", "secondo");

        Notification.destroyAllMessage();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertTrue(MessageReceivingService.retMessages().isEmpty());

        push("Tre", "terzo");
        Notification.numOfMessagesUnread();

        // A push after clearing still posts, and the unread count restarts at 1, not 3.
        assertEquals("Tre", title(onlyNotification()));
        assertEquals("UnitySendMessage Notification.setNumOfMessageUnread(1)\n", received());
    }

    @Test
    public void getNumberCountsUpFromOne() {
        assertEquals(1, Notification.getNumber());
        assertEquals(2, Notification.getNumber());
    }
}
