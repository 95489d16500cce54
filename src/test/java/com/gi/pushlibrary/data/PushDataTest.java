/*
 * Checks the push library's stored data: C2DMDataTokens saved to preferences is read back and
 * builds the CRM register, unregister and checking URLs and the register POST body, with its store
 * code and subscribed token values. NotificationData is checked as it round-trips its fields
 * through preferences. The CRM server starts before each test, and its URL is the prefix the built
 * URLs are expected to carry.
 */
package com.gi.pushlibrary.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gi.genericlibrary.preferences.PreferencesGeneric;
import com.gi.pushlibrary.data.NotificationData.TypeIntentNotification;
import com.gi.pushlibrary.data.NotificationData.TypeNotification;
import com.gi.pushlibrary.data.NotificationData.TypeNotificationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PushCrmServer;

@RunWith(RobolectricTestRunner.class)
public class PushDataTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String crm;

	@Before
	public void setUp() throws Exception {
		crm = PushCrmServer.start().url();
	}

	@Test
	public void requestsAreBuiltFromTheStoredValues() throws Exception {
		// Nothing has been saved yet, so the data loaded from preferences reports that none
		// exists.
		assertFalse(new C2DMDataTokens(context).existsInPreferences());

		NotificationData notification = new NotificationData(context);
		notification.setStore(TypeNotificationStore.google);
		// Token values come from the "teams_file" preferences, and only keys set to true are sent,
		// so "7" appears as teams=teams-7 and "9" does not.
		PreferencesGeneric.setPreferenceBoolean(context, "teams_file", "7", true);
		PreferencesGeneric.setPreferenceBoolean(context, "teams_file", "9", false);
		new C2DMDataTokens(notification, "uid 1", "12", "es", "15:35", "maker:model x", "reg1", "132", "mail", "sender",
				new Token("teams", "teams_file"), true, true).saveToPreferences(context);

		C2DMData stored = new C2DMDataTokens(context);
		assertTrue(stored.existsInPreferences());
		// The device id "uid 1" is percent-encoded in the path as uid%201; in the body MODEL's
		// space becomes %20 while the colons stay.
		assertEquals(crm + "/register_download/uid%201/12/es/132", stored.buildRegisterRequestURL(context));
		assertEquals(crm + "/unregister_download/uid%201/132", stored.buildUnregisterRequestURL());
		assertEquals(crm + "/static/a.gif?reg1;check,132", stored.buildCheckingRequestURL());
		// The google store is sent as STORE=0 after the GCM flag, followed by the tokens.
		assertEquals("FIRMWARE=15:35&MODEL=maker:model%20x&REGISTRATION_ID=reg1&GCM=True&STORE=0&teams=teams-7",
				stored.buildRegisterRequestPOSTData(context));
	}

	@Test
	public void registerBodyWithoutTokensOrStore() {
		// With null notification data, the base C2DMData body ends at GCM, with no STORE or token
		// part.
		C2DMData data = new C2DMData(null, "u", "1", "en", "f", "m", "r", "132", "mail", "sender", true);
		assertEquals("FIRMWARE=f&MODEL=m&REGISTRATION_ID=r&GCM=True", data.buildRegisterRequestPOSTData(context));
		data = new C2DMDataTokens(null, "u", "1", "en", "f", "m", "r", "132", "mail", "sender", new java.util.ArrayList<Token>(), true, true);
		// An empty token list still ends the body with "teams=_".
		assertTrue(data.buildRegisterRequestPOSTData(context).endsWith("&GCM=True&teams=_"));
	}

	@Test
	public void notificationDataSavesAndLoadsFromAFreshStart() {
		NotificationData fresh = new NotificationData(context);
		// A NotificationData built when nothing is stored has no notification type.
		assertNull(fresh.getTypeNotification());
		fresh.setTitle("Title");
		fresh.saveToPreferences(context);
		// A new instance built from the context loads what the previous one saved.
		assertEquals("Title", new NotificationData(context).getTitle());

		fresh.setTypeNotification(TypeNotification.Check);
		// Strings are parsed on load: "View_link" becomes the matching enum, "true" becomes true,
		// and the non-boolean "maybe" becomes false.
		fresh.setTypeIntentNotification("View_link");
		fresh.setDefaultNotification("true");
		fresh.setCheckAlive("maybe");
		fresh.setMainClassQualifiedName("a.Main");
		fresh.setSection("league");
		fresh.setStore(TypeNotificationStore.blackberry);
		fresh.saveToPreferences(context);

		NotificationData loaded = new NotificationData(context);
		assertEquals(TypeNotification.Check, loaded.getTypeNotification());
		assertEquals(TypeIntentNotification.View_link, loaded.getTypeIntentNotification());
		assertTrue(loaded.getDefaultNotification());
		assertFalse(loaded.getCheckAlive());
		assertEquals("a.Main", loaded.getMainClassQualifiedName());
		assertEquals("league", loaded.getSection());
		assertEquals(TypeNotificationStore.blackberry, loaded.getStore());
		// loaded and fresh are separate instances, so equals must compare field values.
		assertTrue(loaded.equals(fresh));
	}
}
