/*
 * Exposes a read-only content provider over two tables, policies and restructuring services, which
 * callers query to look up rules about intent transactions. Only query does any work: insert
 * returns null, while delete, update and getType throw. For the policies URI, query also reads the
 * selection arguments to follow implicit intents. An intent with an action but no target is
 * remembered in shared preferences. When a later query comes from the platform chooser with the
 * same action, the policy lookup is rewritten to use the remembered original sender instead of the
 * chooser.
 */
package edu.uci.seal.adaptdroid;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import edu.uci.seal.adaptdroid.database.AdaptDroidContract.PoliciesTable;
import edu.uci.seal.adaptdroid.database.AdaptDroidContract.RestructuringServicesTable;
import edu.uci.seal.adaptdroid.database.AdaptDroidDbHelper;

public class AdaptDroidCP extends ContentProvider {

    protected static final String AUTHORITY = "edu.uci.seal.adaptdroid.AdaptDroidCP";
    /**
     * Public content URIs; their paths must match the patterns registered in sUriMatcher.
     */
    protected static final String POLICIES_URI = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/policies";
    protected static final String RESTRICTING_SERVICES_URI = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/RestructuringServices";

    private static final String TAG = "AD.AdaptDroidCP";
    /**
     * Maps URIs to codes: 1 for the whole policies table, 2 for one policy row by numeric ID, and
     * 3 for the restructuring services table; anything else gives NO_MATCH.
     */
    private static final UriMatcher sUriMatcher;
    private AdaptDroidDbHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Shared-preference keys for the last implicit intent seen, holding its sender package, sender
     * component and action, so that a query routed through the chooser can be traced back to the
     * app that started it.
     */
    private String KEY_LAST_SENDER_PKG = "LAST_SENDER_PKG";
    private String KEY_LAST_SENDER_COMP = "LAST_SENDER_COMP";
    private String KEY_LAST_ACTION = "LAST_ACTION";
    /**
     * Class of the platform chooser, which sits between a sender and the target when an implicit
     * intent has several candidate handlers.
     */
    private String RESOLVER_ACTIVITY = "com.android.internal.app.ResolverActivity";

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "policies", 1); //multiple rows
        sUriMatcher.addURI(AUTHORITY, "policies/#", 2); //one row
        sUriMatcher.addURI(AUTHORITY, "RestructuringServices", 3); //restructuring services
    }

    @Override
    public boolean onCreate() {
// initialize the database helper
        dbHelper = new AdaptDroidDbHelper(getContext());
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Uri not recognized " + uri);
    }

    @Override
    public String getType(@NonNull Uri uri) {
// at the given URI pattern, provide the mime type
// yet, won't be implemented
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
// inserts into the policy database are not supported
        Log.i(TAG, "insert is not allowed");
        // Returning null tells ContentResolver callers that nothing was inserted.
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, String selection, @Nullable String[] selectionArgs, String sortOrder) {

        boolean doSelection = false;
        boolean isImplicitIntentMatched = false;

        // Keeps the caller's full argument array, because selectionArgs is cut to one element
        // below while later checks read indices up to 4. Callers pass, in order: calling package,
        // calling class, target package, target component and action.
        final String[] ORG_SELECTION_ARGS = selectionArgs;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Cursor c = null;

        SharedPreferences settings;
        switch (sUriMatcher.match(uri)) {
            case 3:
                qb.setTables(RestructuringServicesTable.TABLE_NAME);
                doSelection = true;
                break;
            case 1:
// manipulate the selection arguments to filter the query only on selected column
                if(selectionArgs != null ) {
                    // Only the sender package is bound into the caller's selection; for example,
                    // args {pkgA, clsA, null, null, ACTION_X} bind just pkgA.
                    selectionArgs = new String[]{selectionArgs[0]};

                    // A query whose calling class is the chooser, and whose action equals the
                    // stored one, is treated as the second half of an implicit intent, with the
                    // chooser now forwarding to the chosen target.
                    if(RESOLVER_ACTIVITY.equals(ORG_SELECTION_ARGS[1]) && ORG_SELECTION_ARGS[4] != null)
                    {
                        settings = getContext().getSharedPreferences(Utils.ADPreferences, Context.MODE_PRIVATE);

                        String action = settings.getString(KEY_LAST_ACTION, null);
                        if(ORG_SELECTION_ARGS[4].equals(action)){
                            isImplicitIntentMatched = true;
                            Log.i(TAG, "Implicit Intent: Original Sender:"
                                    + settings.getString(KEY_LAST_SENDER_PKG, null) +  " "
                                    + settings.getString(KEY_LAST_SENDER_COMP, null)
                                    + " to " + ORG_SELECTION_ARGS[2] + " " + ORG_SELECTION_ARGS[3] + " "+ ORG_SELECTION_ARGS[4]);
                        }
                    }
                    else if(ORG_SELECTION_ARGS[2] == null && ORG_SELECTION_ARGS[3] == null && ORG_SELECTION_ARGS[4] != null){
// remember the sender of an intent without an explicit target
                        settings = getContext().getSharedPreferences(Utils.ADPreferences, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putString(KEY_LAST_SENDER_PKG, ORG_SELECTION_ARGS[0]);
                        editor.putString(KEY_LAST_SENDER_COMP, ORG_SELECTION_ARGS[1]);
                        editor.putString(KEY_LAST_ACTION, ORG_SELECTION_ARGS[4]);
                        editor.commit();
                    }
                }

                qb.setTables(PoliciesTable.TABLE_NAME);
                // Strict mode makes the builder validate the selection so it cannot add clauses
                // outside the WHERE part.
                qb.setStrict(true);
                doSelection = true;
                break;
            // A single-row URI leaves doSelection false, so no query runs for it.
            case 2:
                break;
            default:
                break;
        }

        if (doSelection) {
            // query the underlining database
            if(isImplicitIntentMatched){
                settings = getContext().getSharedPreferences(Utils.ADPreferences, Context.MODE_PRIVATE);
                String SELECTION = "calling_package=? and calling_class=? and target_package=? and target_component=?";

                String[] SELECTION_ARGS = {settings.getString(KEY_LAST_SENDER_PKG, null),
                                            settings.getString(KEY_LAST_SENDER_COMP, null),
                                            ORG_SELECTION_ARGS[2],
                                            ORG_SELECTION_ARGS[3]} ;

                c = qb.query(dbHelper.getReadableDatabase(), projection, SELECTION, SELECTION_ARGS, null, null, sortOrder);

                // A non-empty result means a policy covers this sender-target pair; the cursor is
                // returned either way, and its rows carry the match.
                if (c == null || c.getCount() <= 0) {
                    Log.i(TAG, "Cursor has " + c.getCount() + " records, safe to send this transaction");
                }
                else {
                    Log.i(TAG, "Found " + c.getCount() + " records, Prevent this transaction from "
                            + settings.getString(KEY_LAST_SENDER_COMP, null) + " to " + ORG_SELECTION_ARGS[3]);
                }
            }
            else {
                c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            }

            Log.i(TAG, "table (" + qb.getTables() + ") contains : " + (c == null ? "null" : c.getCount()) + " row(s)");

            // watch the uri for data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        // For the restructuring services table, an empty result is returned as null instead of an
        // empty cursor.
        if(sUriMatcher.match(uri) == 3 && c.getCount() == 0)
            c = null;
        return c;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
