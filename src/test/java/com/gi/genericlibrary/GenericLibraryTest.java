/*
 * Drives the generic library against a local CRM server that each HTTP test starts. HttpsManager's
 * GET and POST variants (raw body, form pairs, extra headers) reach the register, unregister and
 * checking endpoints, and the test reads the server's devices, checks and request log to see what
 * arrived. RegisterJSONParser is checked on server and literal answers. Other tests cover typed
 * preference storage, SystemInfo's device id, locale, currency and time zone, and CsvReader
 * reading rows from a stream and from a file URL.
 */
package com.gi.genericlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.gi.genericlibrary.net.HttpsManager;
import com.gi.genericlibrary.parser.csv.CsvColumn;
import com.gi.genericlibrary.parser.csv.CsvReader;
import com.gi.genericlibrary.parser.csv.CsvRow;
import com.gi.genericlibrary.parser.json.RegisterJSONParser;
import com.gi.genericlibrary.preferences.PreferencesGeneric;
import com.gi.genericlibrary.system.SystemInfo;
import com.gi.genericlibrary.system.exception.SecureIdNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PushCrmServer;

@RunWith(RobolectricTestRunner.class)
public class GenericLibraryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getAndPostThroughHttpsManagerReachTheCrmStandIn() throws Exception {
		PushCrmServer crm = PushCrmServer.start();
		// The path holds the device id followed by "12", "es" and "132", and the server stores the
		// "12" segment as TIME_ZONE_ID.
		String register = crm.url() + "/register_download/dev1/12/es/132";

		// The raw body is sent exactly as written, so the server decodes %20 in MODEL to a space
		// and the colons pass through unchanged.
		String body = "FIRMWARE=15:35&MODEL=maker:phone%20x&REGISTRATION_ID=reg1&GCM=True";
		assertEquals("{\"success\":\"OK\"}", EntityUtils.toString(HttpsManager.requestPost(context, register, body)));
		assertEquals("maker:phone x", crm.devices.get("dev1").get("MODEL"));
		assertEquals("12", crm.devices.get("dev1").get("TIME_ZONE_ID"));

		// The list overload form-encodes the pairs itself, so the raw "a b" is stored as "a b".
		List<BasicNameValuePair> form = Arrays.asList(new BasicNameValuePair("FIRMWARE", "1"), new BasicNameValuePair("MODEL", "a b"),
				new BasicNameValuePair("REGISTRATION_ID", "reg2"), new BasicNameValuePair("GCM", "True"));
		List<BasicNameValuePair> headers = Arrays.asList(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
		EntityUtils.toString(HttpsManager.requestPost(context, crm.url() + "/register_download/dev2/1/en/132", form));
		assertEquals("a b", crm.devices.get("dev2").get("MODEL"));
		// This overload sends the given headers, and the server's last log line is expected to
		// show the Content-Type value in brackets; the body is not needed, so its stream is just
		// closed.
		HttpsManager.requestPost(context, register, headers, body).getContent().close();
		assertTrue(crm.log.get(crm.log.size() - 1).contains("[application/x-www-form-urlencoded]"));

		EntityUtils.toString(HttpsManager.requestGet(context, crm.url() + "/unregister_download/dev1/132", headers));
		// Unregistering by GET removes dev1 from the server's devices.
		assertFalse(crm.devices.containsKey("dev1"));
		// The query "reg2;check,132" is recorded whole, not split into form fields.
		EntityUtils.toString(HttpsManager.requestGet(context, crm.url() + "/static/a.gif?reg2;check,132"));
		assertTrue(crm.checks.contains("reg2;check,132"));
	}

	@Test
	public void crmErrorAnswersAndUnreachableServer() throws Exception {
		PushCrmServer crm = PushCrmServer.start();
		// An empty body lacks FIRMWARE, so the server answers with error E1 and does not register
		// dev3.
		String answer = EntityUtils.toString(HttpsManager.requestPost(context, crm.url() + "/register_download/dev3/1/en/132", ""));
		RegisterJSONParser parser = new RegisterJSONParser(answer);
		parser.parse();
		assertEquals("E1", parser.getErrorsList().get(0).getCode());
		assertEquals("Missing field FIRMWARE", parser.getErrorsList().get(0).getDescription());
		assertTrue(parser.getSuccessList().isEmpty());
		assertFalse(crm.devices.containsKey("dev3"));

		// Nothing listens on loopback port 1, so the connection fails and both methods return null
		// instead of throwing.
		assertNull(HttpsManager.requestGet(context, "http://127.0.0.1:1/unregister_download/x/1"));
		assertNull(HttpsManager.requestPost(context, "http://127.0.0.1:1/register_download/x/1/en/1", "GCM=True"));
	}

	@Test
	public void registerParserReadsSuccessAndErrors() throws Exception {
		// A success value yields one success entry with code "0", and the errors list stays empty.
		RegisterJSONParser parser = new RegisterJSONParser("{\"success\":\"ok\"}");
		parser.parse();
		assertEquals("0", parser.getSuccessList().get(0).getCode());
		assertTrue(parser.getErrorsList().isEmpty());

		// setJSONString reuses the parser, and after the second parse the success list holds 1
		// entry rather than 2, so parse rebuilds both lists each time.
		parser.setJSONString("{\"success\":\"OK\",\"errors\":[{\"code\":\"E2\",\"description\":\"bad\"}]}");
		parser.parse();
		assertEquals(1, parser.getSuccessList().size());
		assertEquals("bad", parser.getErrorsList().get(0).getDescription());

		try {
			// Invalid JSON must make parse throw; the exception type is not fixed.
			new RegisterJSONParser("not json").parse();
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void preferencesSetGetDeleteAndGetAll() {
		// All four typed setters write to the same file, "prefs", under distinct keys.
		PreferencesGeneric.setPreferenceString(context, "prefs", "s", "text");
		PreferencesGeneric.setPreferenceInt(context, "prefs", "i", 7);
		PreferencesGeneric.setPreferenceLong(context, "prefs", "l", 8L);
		PreferencesGeneric.setPreferenceBoolean(context, "prefs", "b", true);
		assertEquals("text", PreferencesGeneric.getPreferenceString(context, "prefs", "s"));
		assertEquals(7, PreferencesGeneric.getPreferenceInt(context, "prefs", "i"));
		assertEquals(8L, PreferencesGeneric.getPreferenceLong(context, "prefs", "l"));
		assertTrue(PreferencesGeneric.getPreferenceBoolean(context, "prefs", "b"));
		// getAllPreferences returns the stored objects, so the int comes back as Integer 7 and the
		// map holds exactly four keys.
		Map<String, Object> all = PreferencesGeneric.getAllPreferences(context, "prefs");
		assertEquals(4, all.size());
		assertEquals(7, all.get("i"));

		PreferencesGeneric.deletePreference(context, "prefs", "s");
		// A deleted key reads back as the class's default string, and the map shrinks to three
		// entries.
		assertEquals(PreferencesGeneric.DEFAULT_VALUE_STRING, PreferencesGeneric.getPreferenceString(context, "prefs", "s"));
		assertEquals(3, PreferencesGeneric.getAllPreferences(context, "prefs").size());
	}

	@Test
	public void systemInfoReadsDeviceIdAndLocale() throws Exception {
		try {
			// With no ANDROID_ID stored, getDeviceId throws SecureIdNotFoundException instead of
			// returning a value.
			SystemInfo.getDeviceId(context);
			fail();
		} catch (SecureIdNotFoundException expected) {
		}
		// The id is written through Settings.System under the key name Settings.Secure.ANDROID_ID,
		// and getDeviceId then returns "abc123".
		Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("abc123", SystemInfo.getDeviceId(context));

		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		// Locale and time zone are JVM-wide defaults, so they are restored in finally to leave
		// later tests unaffected.
		try {
			Locale.setDefault(new Locale("es", "ES"));
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
			assertEquals("es", SystemInfo.getLanguagePhone());
			assertEquals("ES", SystemInfo.getCountryPhone());
			// The currency follows the default locale, and es-ES maps to EUR.
			assertEquals("EUR", SystemInfo.getPhoneCurrency().getCurrencyCode());
			assertEquals("Europe/Madrid", SystemInfo.getNameTimeZone());
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void csvReaderSplitsRowsFromAStreamAndAUrl() throws Exception {
		// Three lines, one of them empty, give two rows, so blank lines are skipped; "
		// Atlantic/Canary " comes back trimmed.
		String csv = "Europe/Madrid,Europe/London\n\n  Atlantic/Canary \n";
		List<CsvRow> rows = new CsvReader(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), ",").getListCsvRows();
		assertEquals(2, rows.size());
		List<CsvColumn> first = rows.get(0).getListColumns();
		assertEquals("Europe/London", first.get(1).getValue());
		// 14 is the start offset of that cell in its line, because "Europe/Madrid," is 14
		// characters long.
		assertEquals(14, first.get(1).getNumberColumn());
		assertEquals("Atlantic/Canary", rows.get(1).getListColumns().get(0).getValue());

		File file = File.createTempFile("zones", ".csv");
		file.deleteOnExit();
		Files.write(file.toPath(), "a;b;c\nd".getBytes(StandardCharsets.UTF_8));
		// With ";" as separator, "a;b;c\nd" gives a three-cell row and a one-cell row, and the
		// last line counts even without a trailing newline.
		rows = new CsvReader(file.toURI().toURL(), ";").getListCsvRows();
		assertEquals(3, rows.get(0).getListColumns().size());
		assertEquals("d", rows.get(1).getListColumns().get(0).getValue());
	}
}
