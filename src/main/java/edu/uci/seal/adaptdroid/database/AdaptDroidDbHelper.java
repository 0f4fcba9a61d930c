/*
 * Builds and maintains a local SQLite database of four tables whose names come from
 * AdaptDroidContract. The Android open-helper runs onCreate the first time the file is opened. It
 * runs onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION, and both of
 * those paths drop every table and recreate it, so any version change discards all stored rows.
 */
package edu.uci.seal.adaptdroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import edu.uci.seal.adaptdroid.database.AdaptDroidContract.AppsTable;
import edu.uci.seal.adaptdroid.database.AdaptDroidContract.ComponentsTable;
import edu.uci.seal.adaptdroid.database.AdaptDroidContract.PoliciesTable;
import edu.uci.seal.adaptdroid.database.AdaptDroidContract.RestructuringServicesTable;

public class AdaptDroidDbHelper extends SQLiteOpenHelper {

    /**
     * A null cursor factory makes the helper use the platform's default cursor.
     */
    public static final CursorFactory DATABASE_FACTORY = null;
    /**
     * Changing this number in either direction triggers the drop-and-recreate path below on
     * existing installs.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "AdaptDroidDB.db";


    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Every non-key column is plain TEXT; _ID is INTEGER PRIMARY KEY, so SQLite assigns it
     * whenever an insert leaves it out.
     */
    private static final String SQL_CREATE_POLICIES_TABLE =
            "CREATE TABLE " + PoliciesTable.TABLE_NAME + " (" +
                    PoliciesTable._ID + " INTEGER PRIMARY KEY," +
                    PoliciesTable.CN_CALLING_PACKAGE + " TEXT" + COMMA_SEP +
                    PoliciesTable.CN_CALLING_COMPONENT + " TEXT" + COMMA_SEP +
                    PoliciesTable.CN_TARGET_PACKAGE + " TEXT" + COMMA_SEP +
                    PoliciesTable.CN_TARGET_COMPONENT + " TEXT" + COMMA_SEP +
                    PoliciesTable.CN_ACTION + " TEXT" +
            " )";

    private static final String SQL_CREATE_APPS_TABLE =
            "CREATE TABLE " + AppsTable.TABLE_NAME + " (" +
                    AppsTable._ID + " INTEGER PRIMARY KEY," +
                    AppsTable.CN_PACKAGE_NAME + " TEXT" + COMMA_SEP +
                    AppsTable.CN_APP_NAME + " TEXT" + COMMA_SEP +
                    AppsTable.CN_APP_MODE  + " TEXT" + COMMA_SEP +
                    AppsTable.CN_CATEGORY + " TEXT" +
            " )";

    /**
     * The column order here differs from the order of the constants in the contract; inserts name
     * their columns through ContentValues, so the order has no effect on them.
     */
    private static final String SQL_CREATE_COMPONENTS_TABLE =
            "CREATE TABLE " + ComponentsTable.TABLE_NAME + " (" +
                    ComponentsTable._ID + " INTEGER PRIMARY KEY," +
                    ComponentsTable.CN_PACKAGE_NAME + " TEXT" + COMMA_SEP +
                    ComponentsTable.CN_COMP_CLASS + " TEXT" + COMMA_SEP +
                    ComponentsTable.CN_IS_MAIN + " TEXT" + COMMA_SEP +
                    ComponentsTable.CN_TYPE  + " TEXT" + COMMA_SEP +
                    ComponentsTable.CN_MODE + " TEXT" +
                    " )";

    private static final String SQL_CREATE_RESTRICTING_SERVICES_TABLE =
            "CREATE TABLE " + RestructuringServicesTable.TABLE_NAME + " (" +
                    RestructuringServicesTable._ID + " INTEGER PRIMARY KEY," +
                    RestructuringServicesTable.CN_REQUESTER_NAME + " TEXT" + COMMA_SEP +
                    RestructuringServicesTable.CN_SERVICE_NAME  + " TEXT" +
                    " )";


    /**
     * DROP TABLE IF EXISTS lets the upgrade path run even when a table was never created.
     */
    private static final String SQL_DROP_POLICIES_TABLE =
            "DROP TABLE IF EXISTS " + PoliciesTable.TABLE_NAME;
    private static final String SQL_DROP_APPS_TABLE =
            "DROP TABLE IF EXISTS " + AppsTable.TABLE_NAME;
    private static final String SQL_DROP_COMPONENTS_TABLE =
            "DROP TABLE IF EXISTS " + ComponentsTable.TABLE_NAME;
    private static final String SQL_DROP_RESTRICTING_SERVICES_TABLE =
            "DROP TABLE IF EXISTS " + RestructuringServicesTable.TABLE_NAME;

    public AdaptDroidDbHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_FACTORY, DATABASE_VERSION);
    }

    /**
     * Returns the fixed file name, the same one passed to the superclass constructor.
     */
    @Override
    public String getDatabaseName(){
        return DATABASE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_POLICIES_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_APPS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_COMPONENTS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_RESTRICTING_SERVICES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL( SQL_DROP_POLICIES_TABLE );
        sqLiteDatabase.execSQL( SQL_DROP_APPS_TABLE );
        sqLiteDatabase.execSQL( SQL_DROP_COMPONENTS_TABLE );
        sqLiteDatabase.execSQL( SQL_DROP_RESTRICTING_SERVICES_TABLE );
        onCreate( sqLiteDatabase );
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade( db, oldVersion, newVersion );
    }
}
