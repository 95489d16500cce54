/*
 * Creates and upgrades a SQLite database from SQL the caller supplies. onCreate runs each create
 * command in list order. onUpgrade drops every table named in tables and then calls onCreate, so
 * an upgrade discards all stored data. The tables list must name every table the create commands
 * build, because only those are dropped before the commands run again.
 */
package com.gi.androidutilities.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{

	private static final String TAG = "*********** DatabaseHelper ********";
	public List<String> tables;
	public List<String> comandsCreateTable; 
	public String dataBaseName;
	public int dataBaseVersion;
		
		public DatabaseHelper(Context context, String name,
                int version, List<String> tables, List<String> comandsCreateTables) {
			// A null cursor factory makes SQLiteOpenHelper use its default cursors.
			super(context, name, null, version);
			this.dataBaseName = name;
			this.dataBaseVersion = version;
			this.tables = tables;
			this.comandsCreateTable = comandsCreateTables;
		}

		/*Se crea la base de datos la primera vez que se accede a ella*/
		@Override
		public void onCreate(SQLiteDatabase db) {
			Iterator<String> iterator = comandsCreateTable.iterator();
			while (iterator.hasNext()) {
				String stringCreateTable = (String) iterator.next();
				db.execSQL(stringCreateTable);
			}			
		}
		
		/*Cuando se actualiza la base de datos a una nueva versión*/
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(TAG, "Actualizando la version del esquema de base de datos de la version " + oldVersion + " a la version "+ newVersion + ". Todos los datos de la version antigua seran destruidos");

			for (String tableName : tables) {
				db.execSQL(("DROP TABLE IF EXISTS ") + tableName);
			}
			onCreate(db);
		}
}
