/*
 * Stores phone-number records (TelNoItem) in one SQLite database, "TelNo.db", opened through
 * DbUtils. Callers can save one item or a list, and can fill an item's city and type by looking up
 * its number. getInstance creates a single shared instance on first use. closeDB removes that
 * database from DbUtils' connection cache, closes it and clears the instance, so the next
 * getInstance opens it again. Save and lookup failures are printed; saves then return false and
 * lookups leave the item unchanged.
 */
package com.iflytek.phoneshow.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.iflytek.common.util.db.DbUtils;
import com.iflytek.phoneshow.constant.FileConstant;
import com.iflytek.phoneshow.domain.TelNoItem;

import java.util.List;

public class TelNoDB {
	
	private static TelNoDB telNoDB=null;
	
	private DbUtils dbUtils;

	public static TelNoDB getInstance(Context context) {
		if (telNoDB == null) {
			telNoDB = new TelNoDB(context);
		}
		return telNoDB;
	}
	
	public static void closeDB(){
		if (telNoDB != null){
			synchronized (telNoDB) {
				DbUtils dbUtils = telNoDB.dbUtils;
				// drop the cached connection for this database name and close it
				String dbName = dbUtils.dbName;
				if (DbUtils.daoMap.containsKey(dbName)) {
					DbUtils.daoMap.remove(dbName);
					dbUtils.database.close();
				}
				telNoDB = null;
			}
		}
	}
	
	private TelNoDB(Context context) {
		// The schema is version 1, and the upgrade listener takes no action when the version
		// changes.
		dbUtils = DbUtils.create(context.getApplicationContext(), FileConstant.getDbFilePath(), "TelNo.db", 1, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {

			}
		});
	}
	
	public synchronized boolean saveTelNo(TelNoItem telNoItem) {
		boolean ok = true;
		try {
			dbUtils.saveOrUpdate(telNoItem);
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	public synchronized boolean saveTelNo(List<TelNoItem> telNoItems) {
		boolean ok = true;
		try {
			dbUtils.saveAll(telNoItems);
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	public synchronized void findCity(TelNoItem telNoItem) {
		try {
			// The number is compared as an escaped string literal. City and type are read from
			// columns 2 and 3 of the first matching row, so the TelNo table must keep those column
			// positions.
			Cursor cursor = dbUtils.execQuery("select * from TelNo where telNo == " + DatabaseUtils.sqlEscapeString(String.valueOf(telNoItem.getTelNo())));
			try {
				// When no row matches, the item keeps whatever city and type it already had.
				if (cursor != null && cursor.moveToFirst()) {
					telNoItem.setTelCity(cursor.getString(2));
					telNoItem.setTelType(cursor.getInt(3));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
