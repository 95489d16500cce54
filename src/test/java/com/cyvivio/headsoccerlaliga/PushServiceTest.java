/*
 * Checks the game's push handling under Robolectric against a CRM server started for each test. It
 * covers device data saved at init, registration through C2DM and then straight with the CRM,
 * unregistration, incoming pushes, registration errors, and settings that outlive a restart.
 * Robolectric only queues the services the app starts. runStartedServices runs them to their end,
 * and await pumps the main looper until a condition holds or fails the test.
 */
package com.cyvivio.headsoccerlaliga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gi.genericlibrary.preferences.PreferencesGeneric;
import com.gi.genericlibrary.system.exception.RegisterCRMException;
import com.gi.pushlibrary.C2DMManager;
import com.gi.pushlibrary.Prueba;
import com.gi.pushlibrary.c2dm.C2DMessaging;
import com.gi.pushlibrary.data.C2DMData;
import com.gi.pushlibrary.data.NotificationData;
import com.gi.pushlibrary.data.Token;
import com.google.android.c2dm.C2DMService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.PushCrmServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * This is the preferences file in which the push library keeps its C2DM data.
	 */
	private static final String PREFS = C2DMData.NAME_FILE_PREFERENCE;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * nanoTime gives each test its own device id, which is the key the CRM server files devices
	 * under.
	 */
	private final String uid = "device-" + System.nanoTime();
	private PushCrmServer crm;

	@Before
	public void setUp() throws Exception {
		crm = PushCrmServer.start();
		// Clears the manager singleton, so each test starts as a fresh process would.
		newProcess();
		// Robolectric keeps the System and Secure tables apart, so the id is written to System,
		// which the uid assertion below relies on.
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, uid);
	}

	@Test
	public void initStoresNotificationSettingsAndDeviceData() {
		// The default locale and time zone are saved here and restored in finally, so later tests
		// see the originals even if an assertion fails.
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try {
			Locale.setDefault(new Locale("es", "ES"));
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
			// Without enableLogging no start-up message is logged; the second instance shows that
			// enabling it does log one.
			new PushService().init(app);
			assertFalse(logged("Initializing push"));
			PushService push = new PushService();
			push.enableLogging(true);
			push.init(app);
			assertTrue(logged("Initializing push"));
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
		C2DMData data = C2DMManager.shareC2DMManager().getC2dmData(app);
		assertEquals(uid, data.getUid());
		assertEquals("5", data.getTimeZoneId());
		assertEquals("es", data.getLangIsoCode());
		// Firmware is stored as release:SDK level, and model as manufacturer:model.
		assertEquals(Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT, data.getFirmware());
		assertEquals(Build.MANUFACTURER + ":" + Build.MODEL, data.getModel());
		assertEquals("132", data.getVersionId());
		assertEquals(PushService.PUSH_SERVICE_CLASS_NAME, new NotificationData(app).getServiceClassQualifiedName());
	}

	@Test
	public void firstRunRegistersThroughC2dmAndALaterRunInTheCrmDirectly() throws Exception {
		// The first run asks C2DM for an id, saves it in the preferences and sends it to the CRM
		// together with the version id.
		String registrationId = register(new PushService());
		assertNotNull(registrationId);
		assertEquals(registrationId, PreferencesGeneric.getPreferenceString(app, PREFS, C2DMData.REGISTRATION_ID));
		assertEquals(registrationId, crm.devices.get(uid).get("REGISTRATION_ID"));
		assertEquals("132", crm.devices.get(uid).get("VERSION_ID"));

		// This simulates a restart: the CRM forgets the device and C2DM holds no registrations.
		newProcess();
		crm.devices.remove(uid);
		C2DMService.registrations.clear();
		PushService push = new PushService();
		push.init(app);
		push.registerInPushNotifications(app);
		// The saved id is sent straight to the CRM; the empty registration map shows that C2DM was
		// not asked.
		await(() -> crm.devices.containsKey(uid));
		assertEquals(registrationId, crm.devices.get(uid).get("REGISTRATION_ID"));
		assertTrue(C2DMService.registrations.isEmpty());
	}

	@Test
	public void unRegisterForgetsTheDeviceAndDisablesPushUntilARegistrationAsksC2dmAgain() throws Exception {
		PushService push = new PushService();
		register(push);
		assertTrue(PreferencesGeneric.getPreferenceBoolean(app, PREFS, C2DMData.PUSH_ENABLED));
		// The push flag is turned off before the unregistration service runs, which is why the
		// test awaits the flag and only then runs services.
		push.unRegister(app);
		await(() -> !PreferencesGeneric.getPreferenceBoolean(app, PREFS, C2DMData.PUSH_ENABLED));
		runStartedServices();
		assertFalse(crm.devices.containsKey(uid));
		assertFalse(C2DMService.registrations.containsKey(app.getPackageName()));
		// The last request the CRM logged must be the unregister GET for this device and version.
		assertTrue(crm.log.get(crm.log.size() - 1).startsWith("GET /unregister_download/" + uid + "/132"));

		// Registering again goes back through C2DM, and the new id is what the CRM stores.
		push.registerInPushNotifications(app);
		runStartedServices();
		await(() -> crm.devices.containsKey(uid));
		assertEquals(C2DMService.registrations.get(app.getPackageName()), crm.devices.get(uid).get("REGISTRATION_ID"));
	}

	@Test
	public void incomingPushesShowNotificationsThatOpenTheGameOrALink() throws Exception {
		new PushService().init(app);
		NotificationManager manager = app.getSystemService(NotificationManager.class);

		// Extras are key/value pairs. Because default_notification is false the custom layout is
		// used, and because the named icon does not exist the app icon is used.
		receive("payload", "Gol!", "title", "Liga", "type_notification", "Notification", "section", "league",
				"default_notification", "false", "name_icon", "no_such_icon");
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("league", tap.getStringExtra(C2DMManager.SECTION_TO_OPEN));
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(com.gi.pushlibrary.R.layout.custom_notification, notification.contentView.getLayoutId());
		assertEquals(R.drawable.app_icon, notification.icon);
		// A second push must not change the section carried by the first notification's tap
		// intent.
		receive("payload", "Copa", "type_notification", "Notification", "section", "cup");
		assertEquals("league", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(C2DMManager.SECTION_TO_OPEN));

		// Clearing the manager first makes get(0) the link notification.
		manager.cancelAll();
		// A link push opens the URL itself, with no component, and a default notification has no
		// custom view.
		receive("payload", "Web", "type_intent", "View_link", "url", "http://127.0.0.1/news", "default_notification", "true");
		notification = shadowOf(manager).getAllNotifications().get(0);
		tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("http://127.0.0.1/news", tap.getDataString());
		assertNull(tap.getComponent());
		assertNull(notification.contentView);
	}

	@Test
	public void checkPushSendsTheAliveCheckOnlyForThisVersion() throws Exception {
		String registrationId = register(new PushService());
		// The alive check is sent only when check_id equals this build's version id, and a check
		// never shows a notification.
		receive("type_notification", "Check", "check_id", "131");
		assertFalse(crm.checks.contains(registrationId + ";check,131"));
		receive("type_notification", "Check", "check_id", "132");
		assertTrue(crm.checks.contains(registrationId + ";check,132"));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void registrationErrorsAreReportedAndNotSaved() throws Exception {
		new PushService().init(app);
		// An empty sender makes C2DM answer INVALID_SENDER; the error is logged and nothing is
		// saved.
		C2DMessaging.register(app, "");
		runStartedServices();
		assertTrue(logged("C2DM registration error: INVALID_SENDER"));
		assertEquals("", PreferencesGeneric.getPreferenceString(app, PREFS, C2DMData.REGISTRATION_ID));

		Locale locale = Locale.getDefault();
		try {
			// With the root locale the CRM answers not-found to the register POST, and the library
			// raises RegisterCRMException.
			Locale.setDefault(Locale.ROOT);
			newProcess();
			new PushService().init(app);
			C2DMManager.shareC2DMManager().registerInGeneraCRM(app, "reg-1");
			// This line is reached only if no exception was thrown.
			fail();
		} catch (RegisterCRMException e) {
			assertTrue(e.getMessage().startsWith("Not found: POST /register_download/" + uid + "/"));
		} finally {
			Locale.setDefault(locale);
		}
		// After both failures, neither the preferences nor the CRM hold a registration.
		assertEquals("", PreferencesGeneric.getPreferenceString(app, PREFS, C2DMData.REGISTRATION_ID));
		assertFalse(crm.devices.containsKey(uid));

		// validateResponse gives success for success ok and failure for an empty or non-JSON body.
		// When an errors array is present it gives the first error's description, as with the
		// uppercase OK here.
		assertEquals(C2DMManager.REGISTER_SUCCESS, C2DMManager.validateResponse("{\"success\":\"ok\"}"));
		assertEquals(C2DMManager.REGISTER_FAILURE, C2DMManager.validateResponse(""));
		assertEquals(C2DMManager.REGISTER_FAILURE, C2DMManager.validateResponse("<html>"));
		assertEquals("bad", C2DMManager.validateResponse("{\"success\":\"OK\",\"errors\":[{\"code\":\"E\",\"description\":\"bad\"}]}"));
	}

	@Test
	public void pruebaShowsItsLayout() {
		// The test activity shows its text as the first child of its layout's root view and logs
		// the default time zone.
		Prueba prueba = Robolectric.buildActivity(Prueba.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) prueba.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Prueba", ((TextView) root.getChildAt(0)).getText().toString());
		assertTrue(logged("TIME ZONE: " + TimeZone.getDefault().getID()));
	}

	@Test
	public void pushSwitchAndTeamsRoundTripThroughThePreferences() throws Exception {
		new PushService().init(app);
		// Team 7 is switched on in teams_file. The teams token maps to that file, so the register
		// data gets teams=teams-7.
		PreferencesGeneric.setPreferenceBoolean(app, "teams_file", "7", true);
		C2DMManager.shareC2DMManager().setListTokens(app, Arrays.asList(new Token("teams", "teams_file")));
		// The disabled flag and the token list must both survive the restart that follows.
		C2DMManager.shareC2DMManager().disablePush(app);

		newProcess();
		C2DMManager manager = C2DMManager.shareC2DMManager();
		assertFalse(manager.getC2dmData(app).isPushEnabled());
		List<Token> tokens = manager.getListTokens();
		assertEquals("teams_file", tokens.get(0).getNameFilePreference());
		assertTrue(manager.getC2dmData(app).buildRegisterRequestPOSTData(app).endsWith("&teams=teams-7"));
		// Enabling is saved too, as the next fresh manager shows.
		manager.enablePush(app);
		newProcess();
		assertTrue(C2DMManager.shareC2DMManager().getC2dmData(app).isPushEnabled());
	}

	/** Runs the game's push start-up and the C2DM answer; returns the registration id. */
	private String register(PushService push) throws Exception {
		// init must come before registration; the CRM write is awaited because it finishes on
		// another thread.
		push.init(app);
		push.registerInPushNotifications(app);
		runStartedServices();
		await(() -> crm.devices.containsKey(uid));
		return C2DMService.registrations.get(app.getPackageName());
	}

	private void receive(String... extras) throws Exception {
		// The category is the package name, so only this app's receiver takes the broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Pairs are read two at a time: receive("a", "1", "b", "2") puts a=1 and b=2. An odd count
		// throws on its last key.
		for (int i = 0; i < extras.length; i += 2) {
			push.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(push);
		runStartedServices();
	}

	/** Does what the system does with the services that the app starts: runs each to its end. */
	private void runStartedServices() throws Exception {
		// At least one service must have been started, or await fails the test.
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent;
		// The queue is drained until empty, because a service can start another; each service runs
		// until it stops itself.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<HeadSoccerC2DMReceiver> service = Robolectric.buildService(HeadSoccerC2DMReceiver.class, intent).create().startCommand(0, 1);
			await(() -> shadowOf(service.get()).isStoppedBySelf());
			service.destroy();
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// The check runs up to 500 rounds of looper idling and a 10 ms sleep, about five seconds.
		// The final assert turns a timeout into a test failure.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean logged(String text) {
		// Matches messages from any tag that contain the text.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}

	/** A new process: the push manager's singleton starts empty, the preferences stay. */
	private static void newProcess() throws Exception {
		// Nulling the static field makes shareC2DMManager build a new manager; the preferences on
		// disk are left as they are.
		Field singleton = C2DMManager.class.getDeclaredField("c2DMManager");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}
}
