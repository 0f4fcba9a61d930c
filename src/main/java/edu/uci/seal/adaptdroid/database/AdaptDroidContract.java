/*
 * Defines the table and column names shared by the schema builder and the data-access code, so
 * both sides spell every identifier the same way. Each nested class extends BaseColumns, which
 * supplies the _ID column that the create statements use as the integer primary key.
 */
package edu.uci.seal.adaptdroid.database;

import android.provider.BaseColumns;

public final class AdaptDroidContract {
    public AdaptDroidContract() {}

    /**
     * Each row links a calling package and component to a target package and component for one
     * action; the calling-component constant maps to a column named calling_class.
     */
    public static abstract class PoliciesTable implements BaseColumns {
        public static final String TABLE_NAME = "policies";
        public static final String CN_CALLING_PACKAGE = "calling_package";
        public static final String CN_CALLING_COMPONENT = "calling_class";
        public static final String CN_TARGET_PACKAGE = "target_package";
        public static final String CN_TARGET_COMPONENT = "target_component";
        public static final String CN_ACTION = "action";
    }

    public static abstract class AppsTable implements BaseColumns{
        public static final String TABLE_NAME = "apps_table";
        public static final String CN_PACKAGE_NAME = "package";
        public static final String CN_APP_NAME = "app_name";
        public static final String CN_APP_MODE = "mode";
        public static final String CN_CATEGORY = "category";
    }

    public static abstract class ComponentsTable implements BaseColumns{
        public static final String TABLE_NAME = "components_table";
        public static final String CN_PACKAGE_NAME = "package";
        public static final String CN_COMP_CLASS = "comp_class";
        public static final String CN_MODE = "mode";
        public static final String CN_IS_MAIN = "is_main";
        public static final String CN_TYPE = "type";
    }

    public static abstract class RestructuringServicesTable implements BaseColumns{
        public static final String TABLE_NAME = "RestructuringServices";
        public static final String CN_REQUESTER_NAME = "requester_name";
        public static final String CN_SERVICE_NAME = "service_name";
    }
}
