package com.gi.genericlibrary.parser.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Read CSV files
 */
public class CsvReader {
	/**
	 * Connect timeout in milliseconds (4.5 seconds). No read timeout is set, so reading can still
	 * block.
	 */
	public static final int TIME_OUT_CONNECTION = 4500;
	URL url;
	String delimiter;
	List<CsvRow> listCsvRows;
	
	/**
	 * All parsing happens in the constructor, so the rows are complete once it returns.
	 */
	public CsvReader(URL url, String delimiter) throws Exception {
		this.url = url;
		this.delimiter = delimiter;
		BufferedReader br = getBufferedReader();
		readInputStream(br);
	}
	
	public CsvReader(InputStream inputStream, String delimiter) throws Exception {
		this.url = null;
		this.delimiter = delimiter;
		// The stream is decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		readInputStream(br);
	}
	/**
	 * Open a connection with Url and gets a buffer with its contend
	 * @return Buffer containing the CSV file
	 */
	private BufferedReader getBufferedReader() {
		BufferedReader br = null;
		URLConnection urlConnection;
		try {
			urlConnection = this.url.openConnection();
			urlConnection.setConnectTimeout(TIME_OUT_CONNECTION);
			// The stream is unzipped only when the Content-Encoding header mentions gzip;
			// otherwise it is read as is.
			if (urlConnection.getContentEncoding() != null && urlConnection.getContentEncoding().contains("gzip")) {
				GZIPInputStream unzip = new GZIPInputStream(urlConnection.getInputStream());
				br = new BufferedReader(new InputStreamReader(unzip));
			} else {
				br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return br;
	}
	/**
	 * Read buffered information and fill the Rows of the CSV
	 * @param br Buffer containing the CSV 
	 */
	private void readInputStream(BufferedReader br) {
		String line;
		listCsvRows = new ArrayList<CsvRow>();
		try {
			while ((line = br.readLine()) != null) {
				// Lines are trimmed and blank ones skipped, so row indexes need not match line
				// numbers in the source.
				line = line.trim();
				if (line.length() > 0) {
					CsvRow row = new CsvRow(line, delimiter);
					listCsvRows.add(row);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				br.close();
			} catch (IOException e) {}
		}

	}
	/**
	 * list of CsvRow with the values read
	 * @return List of Rows
	 */
	public List<CsvRow> getListCsvRows() {
		return listCsvRows;
	}
	public void setListCsvRows(List<CsvRow> listCsvRows) {
		this.listCsvRows = listCsvRows;
	}
	
}
