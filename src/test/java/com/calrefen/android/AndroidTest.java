/*
 * Robolectric tests of the Android host. They check that the application starts NetworkService,
 * that the service registers with a server and receives notifications and messages, that
 * broadcasts start the service, and that the application supplies the device uuid, app storage and
 * settings. Started services are read from the application's shadow, one intent at a time.
 */
package com.calrefen.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calrefen.Config;
import com.calrefen.Path;
import com.calrefen.entities.Notification;
import com.calrefen.javascript.Json;
import com.calrefen.net.Message;
import com.calrefen.net.Network;
import com.calrefen.net.Server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android components as the host runs them (Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidTest {
	/**
	 * The launcher activity of the test host.
	 */
	public static class HostActivity extends Activity {
	}

	private static Application application() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/**
	 * getNextStartedService removes the intent it returns, so each call checks exactly one start
	 * of NetworkService.
	 */
	private static void assertStartsNetworkService() {
		Intent started = shadowOf(application()).getNextStartedService();
		assertNotNull(started);
		assertEquals(NetworkService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theServiceConnectsAndDeliversNotificationsAndMessages() throws Exception {
		assertSame(application(), Application.getInstance());
		// Starting the application has already queued one start of NetworkService.
		assertStartsNetworkService();

		Server server = Network.getServer();
		assertNotNull(server);
		String uuid = Application.getUUID();
		// Creating and starting the service makes it connect. The loop polls up to 200 times at 50
		// ms each, about 10 seconds, until the server lists this device's uuid.
		Robolectric.buildService(NetworkService.class).create().startCommand(0, 1);
		for (int i = 0; i < 200 && !server.isOnLine(uuid); i++)
			Thread.sleep(50);
		assertTrue(server.isOnLine(uuid));
		// The device registers with client type android.
		assertEquals("android", server.getClients().get(uuid).getType());

		// With no receiver registered, the notification goes to the status bar.
		ComponentName host = new ComponentName(application(), HostActivity.class);
		// Registers HostActivity as the package's MAIN activity before the status-bar notification
		// is posted.
		shadowOf(application().getPackageManager()).addActivityIfNotPresent(host);
		shadowOf(application().getPackageManager()).addIntentFilterForActivity(host, new IntentFilter(Intent.ACTION_MAIN));
		NotificationManager notifications = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.setTitle("标题");
		notification.setContent("内容");
		// The arguments are type, receiver uuid, content and a flag; the server writes the message
		// to this device's socket.
		assertTrue(server.send(new Message(Message.TYPE_NOTIFICATION, uuid, notification, false)).isSuccess());
		for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertEquals("标题", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

		BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		// With receivers registered, a notification no longer reaches the status bar. The message
		// receiver first gets the raw message, then the notification receiver gets the decoded
		// Notification, and the status-bar count stays at 1.
		NetworkService.registerNotificationReceiver(n -> received.add(n));
		NetworkService.registerMessageReceiver(m -> received.add(m));
		assertTrue(server.send(new Message(Message.TYPE_NOTIFICATION, uuid, notification, false)).isSuccess());
		assertEquals(Message.TYPE_NOTIFICATION, ((Message) received.poll(10, TimeUnit.SECONDS)).getType());
		assertEquals("内容", ((Notification) received.poll(10, TimeUnit.SECONDS)).getContent());
		// A message of any other type reaches only the message receiver.
		assertTrue(server.send(new Message("chat", uuid, "hi", false)).isSuccess());
		assertEquals("chat", ((Message) received.poll(10, TimeUnit.SECONDS)).getType());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// Stopping the server closes the device's socket as well.
		server.stop();
	}

	@Test
	public void broadcastsStartTheService() throws Exception {
		// A manifest receiver gets CONNECTIVITY_CHANGE on a device only for a target below 24.
		assertTrue(application().getApplicationInfo().targetSdkVersion < 24);
		// Each broadcast below should start the service once, and the check after it consumes that
		// start.
		assertStartsNetworkService();
		BroadcastReceiver receiver = new BroadcastReceiver();
		receiver.onReceive(application(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertStartsNetworkService();
		receiver.onReceive(application(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertStartsNetworkService();

		ConnectivityManager connectivity = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the broadcast starts nothing, and the application logs a line to
		// today's yyyyMMdd.log file under ~/logs.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		receiver.onReceive(application(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(shadowOf(application()).getNextStartedService());
		assertFalse(Application.isNetworkConnected());
		String log = new String(Files.readAllBytes(new java.io.File(Path.getRealPath("~/logs"),
				new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("没有可用网络。"));
	}

	@Test
	public void deviceIdentityStorageAndSettingsComeFromTheApplication() {
		String uuid = Application.getUUID();
		// The device uuid has 32 characters and is the same on every call.
		assertEquals(32, uuid.length());
		assertEquals(uuid, Application.getUUID());
		String storage = Application.getAppStorageDirectory();
		assertTrue(storage.endsWith("calrefen"));
		// Here ~ resolves against the app storage directory.
		assertEquals(storage + java.io.File.separator + "x", Path.getRealPath("~/x"));
		assertEquals("127.0.0.1", Config.getString("/config/server/@address"));
		// Runs whatever is queued on the main looper so that no task is left pending.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
