/*
 * Opens the app's DbUtils database under the FileConstant path and shares it through getInstance.
 * If creation throws, it falls back to the app's own database directory. The upgrade listener runs
 * when DB_VERSION exceeds the stored version: it reads every ThemeDetailInfo row, drops that table
 * and saves the rows back. Exceptions at each stage are only printed, so dbUtils may stay null.
 */
package com.iflytek.phoneshow.utils;

import android.content.Context;

import com.iflytek.common.util.db.DbUtils;
import com.iflytek.phoneshow.constant.FileConstant;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;

import java.io.File;
import java.util.List;

public class DbHelper {
    private static final String dbName = "phoneShow.db";
    /**
     * Raising this number makes DbUtils run onUpgrade on existing databases, which rebuilds the
     * ThemeDetailInfo table.
     */
    private static final int DB_VERSION = 2;
    private DbUtils dbUtils;

    public static DbHelper getInstance(Context context){
        // The instance is also rebuilt when dbUtils is null, so a database that failed to open is
        // retried on the next call.
        if (mDbHelper == null || mDbHelper.dbUtils == null) {
            synchronized(DbHelper.class){
                if (mDbHelper == null || mDbHelper.dbUtils == null) {
                    mDbHelper =  new DbHelper(context);
                }
            }
        }
        return mDbHelper;
    }
    private static volatile DbHelper mDbHelper;

    public DbHelper(Context context) {

        File fileDir = new File(FileConstant.getDbFilePath());
        // The directory must exist before DbUtils creates the database file in it.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        try {
            dbUtils = DbUtils.create(context.getApplicationContext(), FileConstant.getDbFilePath(), dbName, DB_VERSION, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                    if (newVersion > oldVersion) {
                        //版本升级时，读出原表数据，丢弃原表后再写回
                        //首先读取原先表的信息
                        try {
                            // Rows are read before the drop and held only in memory until saveAll
                            // writes them back; a failure at any step is printed and not rethrown.
                            List dbInfo = dbUtils.findAll(ThemeDetailInfo.class);
                            //丢弃原表并重新写入
                            dbUtils.dropTable(ThemeDetailInfo.class);
                            dbUtils.saveAll(dbInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (Exception e) {
            try {
                // Same name, version and upgrade steps, but placed under the app's database path.
                dbUtils = DbUtils.create(
                        context.getApplicationContext(),
                        context.getDatabasePath("").getAbsolutePath(),
                        dbName,
                        DB_VERSION,
                        new DbUtils.DbUpgradeListener() {
                            @Override
                            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                                if (newVersion > oldVersion) {
                                    //版本升级时，读出原表数据，丢弃原表后再写回
                                    //首先读取原先表的信息
                                    try {
                                        List dbInfo = dbUtils.findAll(ThemeDetailInfo.class);
                                        //丢弃原表并重新写入
                                        dbUtils.dropTable(ThemeDetailInfo.class);
                                        dbUtils.saveAll(dbInfo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
            } catch (Exception ex) {
                // Reaching here leaves dbUtils null, which makes getInstance try again on its next
                // call.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Null when both attempts to create the database failed.
     */
    public DbUtils getDb() {
        return dbUtils;
    }
}
