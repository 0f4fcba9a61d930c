/*
 * Wraps the helper-managed database with insert, delete, query and update calls for the policy,
 * app, component and restricting-service tables. The constructor opens a readable and a writable
 * handle once, and every later method reuses them, so close must come only after the last call on
 * an instance. Every insert method catches exceptions and only logs them, while the delete and
 * update methods let SQLite errors reach the caller. Components are tied to apps only through the
 * shared package column, which deleteApp relies on to remove an app together with its components.
 */
package edu.uci.seal.adaptdroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.edu.uci.seal.security.IntentPolicy;
import android.edu.uci.seal.security.PolicyKey;
import android.util.Log;

import edu.uci.seal.adaptdroid.Utils;
import edu.uci.seal.adaptdroid.database.AdaptDroidContract.AppsTable;
import edu.uci.seal.adaptdroid.database.AdaptDroidContract.ComponentsTable;
import edu.uci.seal.adaptdroid.model.Component;

import java.util.Set;

public class DataProcessor {

    private Context mContext;
    private AdaptDroidDbHelper dbHelper;
    private SQLiteDatabase readableDB;
    private SQLiteDatabase writableDB;

    private static final String TAG = Utils.ADTAG+".DataProcessor";
    public DataProcessor(Context context) {

        this.mContext = context;
        this.dbHelper = new AdaptDroidDbHelper(mContext);
        // Opening both handles here makes the helper create or upgrade the schema during
        // construction rather than on first use.
        this.readableDB = dbHelper.getReadableDatabase();
        this.writableDB = dbHelper.getWritableDatabase();
    }

    /**
     * Copies the five policy keys out of the IntentPolicy into the matching policy columns; the
     * row id returned by insert is not kept.
     */
    public void insertPolicy(IntentPolicy policy) {
        try {
            ContentValues values = new ContentValues();
            String callingPkg = policy.getPolicyKeyValue(PolicyKey.CALLING_PACKAGE_NAME);
            values.put(AdaptDroidContract.PoliciesTable.CN_CALLING_PACKAGE, callingPkg);
            values.put(AdaptDroidContract.PoliciesTable.CN_CALLING_COMPONENT, policy.getPolicyKeyValue(PolicyKey.CALLING_COMPONENT_NAME));
            values.put(AdaptDroidContract.PoliciesTable.CN_TARGET_PACKAGE, policy.getPolicyKeyValue(PolicyKey.TARGET_PACKAGE_NAME));
            values.put(AdaptDroidContract.PoliciesTable.CN_TARGET_COMPONENT, policy.getPolicyKeyValue(PolicyKey.TARGET_COMPONENT_NAME));
            values.put(AdaptDroidContract.PoliciesTable.CN_ACTION, policy.getPolicyKeyValue(PolicyKey.ACTION));

            this.writableDB.insert(
                    AdaptDroidContract.PoliciesTable.TABLE_NAME,
                    null,
                    values);
        }catch (Exception e){
            Log.i(TAG, e.getMessage());
        }
    }
    /**
     * Writes the same row layout as the IntentPolicy overload, taking the five values directly; a
     * null argument is stored as SQL NULL.
     */
    public void insertPolicy(String cPkg, String cComp ,String tPkg,String tComp,String action){
        try {
            ContentValues values = new ContentValues();
            values.put(AdaptDroidContract.PoliciesTable.CN_CALLING_PACKAGE, cPkg);
            values.put(AdaptDroidContract.PoliciesTable.CN_CALLING_COMPONENT, cComp);
            values.put(AdaptDroidContract.PoliciesTable.CN_TARGET_PACKAGE, tPkg);
            values.put(AdaptDroidContract.PoliciesTable.CN_TARGET_COMPONENT, tComp);
            values.put(AdaptDroidContract.PoliciesTable.CN_ACTION, action);

            this.writableDB.insert(
                    AdaptDroidContract.PoliciesTable.TABLE_NAME,
                    null,
                    values);
        }catch (Exception e){
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * A null policyId leaves the where clause and its arguments null, which deletes every row in
     * the policies table; otherwise only the row whose _ID equals the given string is removed.
     */
    public void deletePolicy(String policyId){
        String whereClause = null;
        String[] whereArgs = null;
        if( policyId != null ) {
            whereClause = AdaptDroidContract.PoliciesTable._ID + "=?";
            whereArgs = new String[]{policyId};
        }
        this.writableDB.delete(
                AdaptDroidContract.PoliciesTable.TABLE_NAME,
                whereClause,
                whereArgs
        );
    }

    /**
     * Returns the row id from insert, or 0 if an exception is caught before insert returns;
     * SQLiteDatabase.insert itself reports a failed insert as -1.
     */
    public long insertRestrictingService(String requester, String service) {
        long newRowId = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(AdaptDroidContract.RestructuringServicesTable.CN_REQUESTER_NAME, requester);
            values.put(AdaptDroidContract.RestructuringServicesTable.CN_SERVICE_NAME, service);

            newRowId = this.writableDB.insert(
                    AdaptDroidContract.RestructuringServicesTable.TABLE_NAME,
                    null,
                    values);
        }catch (Exception e){
            Log.i(TAG, e.getMessage());
        }
        return newRowId;
    }
    /**
     * Returns the number of rows removed. The delete is limited to rows matching requester and
     * service only when both arguments are non-null; if either is null, every row in the table is
     * deleted.
     */
    public int deleteRestrictingService(String requester,String service){
        String whereClause = null;
        String[] whereArgs = null;
        if( requester != null && service != null ) {
            whereClause = AdaptDroidContract.RestructuringServicesTable.CN_REQUESTER_NAME + "=? and " +
                    AdaptDroidContract.RestructuringServicesTable.CN_SERVICE_NAME + "=?";
            whereArgs = new String[]{requester, service};
        }
        return this.writableDB.delete(
                AdaptDroidContract.RestructuringServicesTable.TABLE_NAME,
                whereClause,
                whereArgs
        );

    }

    /**
     * Closes the helper and with it both handles opened in the constructor; later calls on this
     * instance would then use a closed database.
     */
    public void close(){
            this.dbHelper.close();
    }
    /**
     * Stores one app row. Nothing here checks for an existing package, so repeated calls for the
     * same package add further rows unless appExists is checked first.
     */
    public void insertApp(String packageName, String appName, String mode,String category) {
        try {
            ContentValues values = new ContentValues();
            values.put(AppsTable.CN_PACKAGE_NAME, packageName);
            values.put(AppsTable.CN_APP_NAME, appName);
            values.put(AppsTable.CN_CATEGORY, category);
            values.put(AppsTable.CN_APP_MODE, mode);

            // Insert the new row, returning the primary key value of the new row
            long newRowId = this.writableDB.insert(
                    AppsTable.TABLE_NAME,
                    null,
                    values);

            Log.i(TAG, "Architecture for app #" + packageName + "# inserted successfully, rowId: " + newRowId);
        }catch (Exception e){
            Log.i(TAG, "package "+packageName+" already exists in the DB");
        }
    }

    /**
     * Removes the app's component rows before its app row. The same selection works for both
     * tables because both name their package column package, and each delete count is only logged.
     */
    public void deleteApp(String package_name){
        // Define 'where' part of query.
        String selection = AppsTable.CN_PACKAGE_NAME + "=?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {package_name};
        int rowDeleted = this.writableDB.delete(ComponentsTable.TABLE_NAME, selection, selectionArgs);
        Log.i(TAG, rowDeleted + " components deleted for App #"+package_name+"#" );

        rowDeleted = this.writableDB.delete(AppsTable.TABLE_NAME, selection, selectionArgs);
        Log.i(TAG, "App #"+package_name+"# deleted successfully, number of row="+rowDeleted);
    }



    /**
     * Projects only the package column and returns true when at least one row matches; an
     * exception or a null cursor yields false.
     */
    public boolean appExists(String packageName) {
        boolean result = false;
        try {
            // Define 'where' part of query.
            String selection = AppsTable.CN_PACKAGE_NAME + "=?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {packageName};
            // Which columns to return.
            String projection[] = {
                    AppsTable.CN_PACKAGE_NAME
            };
            Cursor c = this.readableDB.query(
                    AppsTable.TABLE_NAME,  // The table to query
                    projection,            // The columns to return
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null               // The sort order
            );
            if (c != null) {
                result = c.getCount() > 0;
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Inserts one component row per set element, each with isMain set to the string false.
     */
    public void insertComponents(String packageName,  Set<Component> compSet) {
        for(Component c:compSet){
            insertComponent(packageName, c.getName(), c.getMode(),c.getType(), "false");
        }
    }

    /**
     * All five values are stored as TEXT, isMain included, so callers pass strings such as
     * "false".
     */
    public void insertComponent(String packageName,  String compClass, String mode,  String type, String isMain) {

        try {
            ContentValues values = new ContentValues();
            values.put(ComponentsTable.CN_PACKAGE_NAME, packageName);
            values.put(ComponentsTable.CN_COMP_CLASS, compClass);
            values.put(ComponentsTable.CN_TYPE, type);
            values.put(ComponentsTable.CN_IS_MAIN, isMain);
            values.put(ComponentsTable.CN_MODE, mode);

            this.writableDB.insert(
                    ComponentsTable.TABLE_NAME,
                    null,
                    values);
        }catch (Exception e){
            Log.i(TAG, "package "+packageName+" already exists in the DB");
        }
    }


    /**
     * Counts this package's component rows whose mode equals Utils.ArchitecturalModes.RUNNING and
     * returns true only when that count is zero. A package with no component rows at all therefore
     * returns true. An exception or a null cursor returns false, which reads the same as having a
     * running component.
     */
    public boolean noComponentIsRunning(String packageName) {
        boolean result = false;
        try {
            // Define 'where' part of query.
            String selection = ComponentsTable.CN_PACKAGE_NAME + "=? and " +
                    ComponentsTable.CN_MODE + "=?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {packageName, Utils.ArchitecturalModes.RUNNING};
            // Which columns to return.
            String projection[] = {
                    ComponentsTable.CN_PACKAGE_NAME
            };
            Cursor c = this.readableDB.query(
                    ComponentsTable.TABLE_NAME,  // The table to query
                    projection,            // The columns to return
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null               // The sort order
            );
            if (c != null) {
                result = c.getCount() == 0;
                c.close();
            }
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Sets the mode on every component row that matches both class and package, and returns how
     * many rows changed. Duplicate rows for the same pair are all updated, and a result of 0 means
     * no row matched.
     */
    public int updateComponent(String mode, String packageName, String compClass) {

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(ComponentsTable.CN_MODE, mode);

        // Which row to update
        String selection = ComponentsTable.CN_COMP_CLASS + "=? AND " +
                ComponentsTable.CN_PACKAGE_NAME + "=?";

        String[] selectionArgs = {compClass, packageName};

        int rowsUpdated = this.writableDB.update(
                ComponentsTable.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        Log.i(TAG, rowsUpdated + " row updated, package #"+packageName+"# component #"+compClass+"# mode changed to " + mode );
        return rowsUpdated;
    }

}
