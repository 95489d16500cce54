package com.gi.androidutilities;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.gi.androidutilities.db.DatabaseHelper;
import com.gi.androidutilities.exception.FileNotCompressedException;
import com.gi.androidutilities.exception.UnzipErrorException;
import com.gi.androidutilities.manager.RegExpManager;
import com.gi.androidutilities.manager.dto.EmailInfo;
import com.gi.androidutilities.parser.plist.PlistTools;
import com.gi.androidutilities.util.date.DatePlus;
import com.gi.androidutilities.util.date.DateUTM;
import com.gi.androidutilities.util.zip.Conversor;
import com.gi.androidutilities.util.zip.UnZip;
import com.gi.androidutilities.util.zip.Zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dates, regular expressions, zip files, plist data, streams and the database helper. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void datesParseStepAndCompare() throws Exception {
		DatePlus plus = new DatePlus("2024-02-28 23:30:00");
		plus.incrementar(DatePlus.HORA);
		assertEquals("2024-02-29 00:30:00", plus.obtenerCadena());
		assertEquals(2, plus.obtenerDiferenciaDias(new DatePlus("2024-02-27")));
		DateUTM utm = new DateUTM("2024-12-31");
		utm.incrementar(DateUTM.DIA);
		assertEquals(2025, utm.get(DateUTM.ANYO));
		assertTrue(utm.esMayor(new DateUTM("2024-12-31")));
		try {
			new DatePlus("2024/02/28");
			fail("separators");
		} catch (Exception expected) {
		}
	}

	@Test
	public void datesCountValidateAndKeepZone() throws Exception {
		assertEquals(2, new DatePlus("2024-03-31").obtenerDiferenciaMeses(new DatePlus("2024-01-31")));
		assertEquals(13, new DatePlus("2025-03-29").obtenerDiferenciaMeses(new DatePlus("2024-02-29")));
		assertEquals(4, new DatePlus("2028-02-29").obtenerDiferenciaAnyos(new DatePlus("2024-02-29")));
		assertFalse(new DatePlus("2024-02-30").esFechaCorrecta());
		assertTrue(new DatePlus("2024-02-29 23:59:59").esFechaCorrecta());
		assertEquals(2, new DateUTM("2024-03-31").obtenerDiferenciaMeses(new DateUTM("2024-01-31")));
		assertEquals(13, new DateUTM("2025-03-29").obtenerDiferenciaMeses(new DateUTM("2024-02-29")));
		assertEquals(4, new DateUTM("2028-02-29").obtenerDiferenciaAnyos(new DateUTM("2024-02-29")));
		assertFalse(new DateUTM("2024-02-30").esFechaCorrecta());
		assertTrue(new DateUTM("2024-02-29 23:59:59").esFechaCorrecta());
		DateUTM fecha = new DateUTM("2024-04-19 14:30:15");
		fecha.inicializar(DateUTM.MILISEGUNDO, 7);
		fecha.inicializar("segundo", 0);
		assertEquals("2024-04-19 14:30:00 7", fecha.obtenerCadena() + " " + fecha.get(DateUTM.MILISEGUNDO));
		DatePlus plus = new DatePlus("2024-04-19 14:30:15");
		plus.inicializar(DatePlus.MILISEGUNDO, 7);
		plus.inicializar("segundo", 0);
		assertEquals(7, plus.get(DatePlus.MILISEGUNDO));
		assertEquals("2024-04-19 14:30:00", plus.obtenerCadena());
		TimeZone zona = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
			assertEquals("1970-01-01T00:00:00.00+00:00", new DatePlus(0L).obtenerCadenaFormatoStandarGreendwith());
			plus = new DatePlus(0L, true, "GMT+05:00");
			assertEquals("1970-01-01 05:00:00", plus.obtenerCadena());
			assertTrue(plus.esIgual(plus.copiarFecha()));
			assertEquals("1970-01-01T00:00:00.00+00:00", new DateUTM(0L).obtenerCadenaFormatoStandarGreendwith());
			DateUTM utm = new DateUTM(0L, true, "GMT+05:00");
			assertEquals("1970-01-01 05:00:00", utm.obtenerCadena());
			assertTrue(utm.esIgual(utm.copiarFecha()));
		} finally {
			TimeZone.setDefault(zona);
		}
	}

	@Test
	public void regularExpressionsReadMailsAndCookies() {
		assertTrue(RegExpManager.validEMail("socio@liga.test"));
		assertFalse(RegExpManager.validEMail("socio@liga"));
		EmailInfo mail = RegExpManager.validAndRecoverInfoFromMailto("mailto:socio@liga.test?subject=Entradas&cc=club@liga.test");
		assertEquals("socio@liga.test", mail.getAddress());
		assertEquals("Entradas", mail.getParameters().get("subject"));
		assertNull(RegExpManager.validAndRecoverInfoFromMailto("mailto:nadie"));
		assertEquals("abc", RegExpManager.getCookieMap("JSESSIONID=abc; tema=oscuro").get("JSESSIONID"));
	}

	@Test
	public void zipAndUnzipAFolder() throws Exception {
		File folder = tmp.newFolder("partido");
		new File(folder, "fotos").mkdir();
		Files.write(new File(folder, "fotos/gol.txt").toPath(), "Gol".getBytes());
		String zip = tmp.getRoot() + "/partido.zip";
		Zip.comprimir(zip, folder.getPath() + "/");
		UnZip.descomprimir("partido.zip", tmp.getRoot() + "/", tmp.getRoot() + "/copia");
		assertEquals("Gol", new String(Files.readAllBytes(new File(tmp.getRoot(), "copia/fotos/gol.txt").toPath())));
		try {
			Zip.comprimir(zip, tmp.getRoot() + "/nada/");
			fail("missing folder");
		} catch (FileNotCompressedException expected) {
		}
	}

	@Test
	public void zipKeepsAnEmptyFolder() throws Exception {
		File folder = tmp.newFolder("vestuario");
		new File(folder, "vacia").mkdir();
		Zip.comprimir(tmp.getRoot() + "/vestuario.zip", folder.getPath() + "/");
		UnZip.descomprimir("vestuario.zip", tmp.getRoot() + "/", tmp.getRoot() + "/copia");
		assertTrue(new File(tmp.getRoot(), "copia/vacia").isDirectory());
	}

	@Test
	public void unzipRefusesEntriesOutsideItsFolderAndMissingFiles() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("../fuera.txt"));
			out.write(1);
		}
		try {
			UnZip.descomprimir(new ByteArrayInputStream(bytes.toByteArray()), tmp.newFolder("dentro").getPath());
			fail("zip slip");
		} catch (UnzipErrorException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "fuera.txt").exists());
		try {
			UnZip.descomprimir("nada.zip", tmp.getRoot() + "/", tmp.getRoot() + "/copia");
			fail("missing zip");
		} catch (UnzipErrorException expected) {
		}
	}

	@Test
	public void plistValuesAndDefaults() {
		HashMap<String, Object> scene = new HashMap<>();
		scene.put("nivel", "12");
		scene.put("velocidad", "1.5");
		scene.put("jugadores", List.of("a"));
		assertEquals(Integer.valueOf(12), PlistTools.getIntegerData(scene, "nivel"));
		assertEquals(Integer.valueOf(3), PlistTools.getIntegerData(scene, "vidas", 3));
		assertEquals(1.5f, PlistTools.getFloatData(scene, "velocidad"), 0f);
		assertEquals(1, PlistTools.getListData(scene, "jugadores").size());
		assertTrue(PlistTools.getBooleanData(scene, "sonido", true));
	}

	@Test
	public void streamsAreReadToTheirEnd() {
		// available() stays 0 as on a network stream whose data has not arrived yet.
		FilterInputStream slow = new FilterInputStream(new ByteArrayInputStream("Liga\nCopa".getBytes())) {
			@Override
			public int available() {
				return 0;
			}
		};
		assertEquals("LigaCopa", Conversor.inputStreamToString(slow, Conversor.ENCODING_UTF8));
	}

	@Test
	public void databaseIsCreatedAndRebuiltOnUpgrade() {
		List<String> tables = List.of("equipos");
		List<String> create = List.of("CREATE TABLE equipos (nombre TEXT)");
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "liga.db", 1, tables, create).getWritableDatabase();
		db.execSQL("INSERT INTO equipos VALUES (?)", new Object[] { "Betis" });
		db.close();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "liga.db", 2, tables, create).getWritableDatabase();
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "equipos"));
	}
}
