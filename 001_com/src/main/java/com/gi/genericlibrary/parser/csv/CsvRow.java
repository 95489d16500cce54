package com.gi.genericlibrary.parser.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a CSV file, split by the delimiter into columns. Each column keeps the position in
 * the line where it starts.
 */
public class CsvRow {
	private List<CsvColumn> listColumns;

	public CsvRow(String line, String delimiter) {
		listColumns = new ArrayList<CsvColumn>();
		int start = 0;
		int end;
		while ((end = line.indexOf(delimiter, start)) >= 0) {
			listColumns.add(new CsvColumn(start, line.substring(start, end)));
			start = end + delimiter.length();
		}
		listColumns.add(new CsvColumn(start, line.substring(start)));
	}

	/**
	 * 
	 * @return The columns of the row, in order
	 */
	public List<CsvColumn> getListColumns() {
		return listColumns;
	}
}
