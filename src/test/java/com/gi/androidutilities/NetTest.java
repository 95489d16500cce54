/*
 * Starts a JDK HttpServer on a free local port before each test and checks the library's network
 * helpers against it. The helpers covered are URL readers, file downloaders with a cache folder,
 * drawable fetching, HTML image loading, feed GET and POST, and connectivity checks. Every context
 * made with serve counts requests in hits, which lets a test show that a cache answered instead of
 * the server. Connectivity is switched through the shadow ConnectivityManager, and SD storage is
 * forced off so downloads land under the app cache dir.
 */
package com.gi.androidutilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import com.gi.androidutilities.connectivity.InternetConnection;
import com.gi.androidutilities.manager.DrawableManager;
import com.gi.androidutilities.net.download.BuildHtmlWithImagesAsyncTask;
import com.gi.androidutilities.net.download.UrlPlus;
import com.gi.androidutilities.parser.xml.BaseFeedParser;
import com.gi.androidutilities.util.storage.FilesDownloader;
import com.gi.androidutilities.util.storage.FilesManagement;
import com.gi.androidutilities.util.zip.Conversor;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Downloads, reads and connectivity against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

	private HttpServer server;
	private String base;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Incremented by every context made with serve; /slow is not counted.
	 */
	private int hits;

	/**
	 * A null body echoes the request body back, and an encoding adds a Content-Encoding header.
	 */
	private void serve(String path, byte[] body, String encoding) {
		server.createContext(path, ex -> {
			hits++;
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out = body != null ? body : in;
			if (encoding != null) ex.getResponseHeaders().add("Content-Encoding", encoding);
			// The JDK's URL.getContent() gives a stream only for a type it has no handler for (Android: any).
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown
			// length.
			ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
	}

	static byte[] png(int w, int h) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Pixel i sits at column i % w and row i / w, and i times 7919 gives neighbouring pixels
		// different colours, so the PNG does not shrink to a trivial file.
		for (int i = 0; i < w * h; i++) image.setRGB(i % w, i / w, i * 7919);
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void online(boolean on) {
		// Null active network info reads as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Before
	public void start() throws IOException {
		// Port 0 lets the OS pick a free port, which is read back to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// A gzip body served without a Content-Encoding header, so a reader has to try gzip by
		// itself.
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream g = new GZIPOutputStream(gz)) {
			g.write("{\"team\":\"Betis\"}".getBytes());
		}
		serve("/json", "{\"team\":\"Sevilla\"}".getBytes(), null);
		serve("/gzip", gz.toByteArray(), null);
		serve("/empty", new byte[0], null);
		serve("/echo", null, null);
		byte[] png = png(40, 20);
		serve("/ball.png", png, null);
		serve("/html", ("<p>Gol</p><img src=\"" + base + "/ball.png\">").getBytes(), null);
		// Sends the headers and flushes, then waits 300 ms before the 4-byte body. A reader that
		// stops as soon as nothing is available would return an empty string.
		server.createContext("/slow", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().flush();
			try { Thread.sleep(300); } catch (InterruptedException e) {}
			ex.getResponseBody().write("late".getBytes());
			ex.close();
		});
		online(true);
		// Keeps downloads under the app cache dir, where the tests expect .tmp.
		FilesDownloader.setForceNoSD(true);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void urlPlusReadsPlainAndGzipJson() throws Exception {
		assertEquals("Sevilla", ((JSONObject) UrlPlus.readUrlInJson(base + "/json", UrlPlus.ENCODING_UTF8, false)).getString("team"));
		assertEquals("Betis", ((JSONObject) UrlPlus.readUrlInJson(base + "/gzip", UrlPlus.ENCODING_UTF8)).getString("team"));
		// Plain text asked for as gzip falls back to plain.
		assertEquals("Sevilla", ((JSONObject) UrlPlus.readUrlInJson(base + "/json", UrlPlus.ENCODING_UTF8)).getString("team"));
		assertEquals("{\"team\":\"Sevilla\"}", UrlPlus.readContentUrl(base + "/json"));
		assertTrue(UrlPlus.existsUrl(new URL(base + "/json")));
		// HttpServer answers 404 for a path with no context, so existsUrl is false.
		assertFalse(UrlPlus.existsUrl(new URL(base + "/missing")));
	}

	@Test
	public void urlPlusWaitsForABodyThatComesLate() throws Exception {
		assertEquals("late", UrlPlus.readContentUrl(base + "/slow"));
	}

	@Test
	public void filesDownloaderKeepsACacheUntilTooOld() throws Exception {
		// The file lands in .tmp under the cache dir, named after the URL's last path segment.
		File file = FilesDownloader.downloadFile(app, base + "/ball.png");
		assertEquals(new File(app.getCacheDir(), ".tmp/ball.png"), file);
		assertTrue(file.length() > 200);
		// A second call while the file is fresh is served from disk, so hits stays 1.
		FilesDownloader.downloadFile(app, base + "/ball.png");
		assertEquals(1, hits);
		// A max age of -1 makes the cached file too old and forces a second request.
		FilesDownloader.downloadFile(app, base + "/ball.png", -1L);
		assertEquals(2, hits);
		// Offline, a cached file is still returned, but a URL never downloaded throws IOException.
		online(false);
		assertTrue(FilesDownloader.downloadFile(app, base + "/ball.png").exists());
		try {
			FilesDownloader.downloadFile(app, base + "/json");
			fail("offline");
		} catch (IOException expected) {
		}
	}

	@Test
	public void emptyDownloadsLeaveNoFile() throws Exception {
		try {
			// A zero-length response throws and leaves no file, while the cache-dir variant
			// returns null instead.
			FilesDownloader.downloadFile(app, base + "/empty");
			fail("empty");
		} catch (IOException expected) {
		}
		assertFalse(new File(app.getCacheDir(), ".tmp/empty").exists());
		assertNull(FilesManagement.downloadFileInCacheDir(app, base + "/empty", "/d", "empty"));
		assertFalse(new File(app.getCacheDir(), "d/empty").exists());
	}

	@Test
	public void filesManagementDownloadsAndLoadsBitmaps() throws Exception {
		File file = FilesManagement.downloadFileInCacheDir(app, base + "/ball.png", "/imgs", "ball.png");
		assertEquals(file, FilesManagement.readFileFromCacheDir(app, "/imgs", "ball.png"));
		assertEquals(40, FilesManagement.LoadImage(file, null).getWidth());
		// 40x20 shrunk to fit 20x20 halves to 20x10.
		assertEquals(10, FilesManagement.LoadAndShrinkBitmap(app, file.getPath(), 20, 20).getHeight());
		assertEquals(20, FilesManagement.centerCrop(app, file.getPath(), 10, 20).getHeight());
		assertNull(FilesManagement.downloadFileInCacheDir(app, base + "/missing", "/imgs", "x"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aStreamIsShrunkAfterItsBoundsAreRead() throws Exception {
		// Native graphics decode real pixels, so the stream's data must serve both the bounds pass
		// and the decode. 40x20 fitted into 20x20 comes out 20 wide.
		assertEquals(20, FilesManagement.LoadAndShrinkBitmapFromInputStream(app.getResources(), new ByteArrayInputStream(png(40, 20)), 20, 20).getWidth());
	}

	@Test
	public void drawableManagerFetchesOnceAndFillsAnImageView() throws Exception {
		ImageView view = new ImageView(app);
		new DrawableManager(app).fetchDrawableOnThread(base + "/ball.png", view);
		// The fetch runs on another thread and posts back to the main looper, so the loop sleeps
		// and idles until the drawable appears, for up to 2 seconds.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(40, view.getDrawable().getIntrinsicWidth());
		DrawableManager manager = new DrawableManager(app);
		Drawable drawable = manager.fetchDrawable(base + "/ball.png");
		assertSame(drawable, manager.fetchDrawable(base + "/ball.png"));
		// Two managers and three fetches led to one request, so the cache outlives a single
		// manager.
		assertEquals(1, hits);
	}

	@Test
	public void htmlGetsItsImagesDownloaded() throws Exception {
		BuildHtmlWithImagesAsyncTask task = new BuildHtmlWithImagesAsyncTask();
		// The HTML is read first. The task then downloads the img source and sets the spanned text
		// with its ImageSpan once the looper runs the post-execute step.
		task.execute(UrlPlus.readContentUrl(base + "/html")).get();
		ShadowLooper.idleMainLooper();
		assertTrue(task.getSpanned().toString().startsWith("Gol"));
		ImageSpan[] images = task.getSpanned().getSpans(0, task.getSpanned().length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals(40, images[0].getDrawable().getIntrinsicWidth());
	}

	@Test
	public void feedParserOpensByGetAndByPost() throws Exception {
		assertEquals("{\"team\":\"Sevilla\"}", Conversor.inputStreamToString(new Feed(base + "/json").open(), "UTF-8"));
		BaseFeedParser post = new Feed(base + "/echo");
		// /echo returns the request body, so this shows the form-encoded POST, with the space sent
		// as +.
		assertEquals("equipo=Levante+UD", Conversor.inputStreamToString(
				post.getInputStreamWithPostData(Arrays.asList(new BasicNameValuePair("equipo", "Levante UD"))), "UTF-8"));
		// An unknown scheme makes the opener return null rather than throw.
		assertNull(new Feed(base.replace("http", "htp")).open());
	}

	/**
	 * Subclassed only to reach the protected getInputStream.
	 */
	class Feed extends BaseFeedParser {
		Feed(String url) {
			super(url);
		}

		InputStream open() {
			return getInputStream(app);
		}
	}

	@Test
	public void connectivityChecksAndTheManifestReceiver() throws Exception {
		assertTrue(InternetConnection.thereIsConnection(app));
		assertTrue(InternetConnection.checkConnection(app));
		assertTrue(InternetConnection.existsUrl(new URL(base + "/json")));
		online(false);
		assertFalse(InternetConnection.thereIsConnection(app));
		assertFalse(InternetConnection.checkConnection(app));
		// The connectivity receiver logs under the AndroidUtilities tag, and with the network off
		// it reports false.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals("NetworkStateReceiver-action: android.net.conn.CONNECTIVITY_CHANGE hay conexion -> false",
				ShadowLog.getLogsForTag("AndroidUtilities").get(0).msg);
	}
}
