package com.gi.genericlibrary.parser.csv;

/**
 * Holds one cell: its starting position in the row and its text. Both can be changed through
 * setters.
 */
public class CsvColumn {
	private int numberColumn;
	private String value;
	
	public CsvColumn(int numberColumn, String value){
		this.numberColumn = numberColumn;
		this.value = value;
	}
	/**
	 * 
	 * @return The number in the row that the column starts
	 */
	public int getNumberColumn() {
		return numberColumn;
	}
	/**
	 * 
	 * @return The value of the current column
	 */
	public String getValue() {
		return value;
	}
	public void setNumberColumn(int numberColumn) {
		this.numberColumn = numberColumn;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
