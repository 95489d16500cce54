package com.gi.adslibrary;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.AdsConfigServer;

/**
 * One ads-config stand-in for the whole test run, serving a temporary folder; the ads library's
 * config hosts point at it.
 */
public final class ConfigHost {

	public static final String PACKAGE = "com.cyvivio.headsoccerlaliga";
	public static final File FOLDER;
	public static final String URL;

	static {
		try {
			FOLDER = Files.createTempDirectory("adsconfig").toFile();
			FOLDER.deleteOnExit();
			URL = new AdsConfigServer(FOLDER).start();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("adslibrary.config.host", URL);
		System.setProperty("adslibrary.remoteconfig.host", URL);
	}

	/** Serves body as the file name (null: no such file, so 404). */
	public static void serve(String fileName, String body) throws IOException {
		File file = new File(FOLDER, fileName);
		file.deleteOnExit();
		if (body == null) {
			file.delete();
		} else {
			Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The game's config file, as the stand-in is given it at the start. */
	public static String gameConfig() throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/server/adsconfig", PACKAGE + ".json")), StandardCharsets.UTF_8);
	}
}
