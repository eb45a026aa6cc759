/*
 * Creates and upgrades the SQLite schema used by the billing code. On first creation onCreate
 * builds two tables: a purchase log table with an autoincrement primary key, and a table keyed by
 * the pair of app id and user id. On a version change onUpgrade rebuilds only the purchase log
 * table. It reads every row through PurchaseLogDaoImpl, drops the table, recreates it from the
 * current DBScheme columns, then inserts the saved rows again. Table-building methods are
 * synchronized on the helper instance and report failure by logging and returning false rather
 * than throwing.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.util.Logger;

import java.util.List;

class RepositoryOpenHelper extends SQLiteOpenHelper {
    // logcat tag
    private static final String TAG = "[RepositoryOpenHelper]";

    /**
     * Passes its arguments straight to SQLiteOpenHelper. The version given here is compared with
     * the stored one to decide whether onCreate or onUpgrade runs when the database is opened.
     */
    RepositoryOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        Logger.d("constructor() : database name = %s, version = %d", name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("onCreate() : database version = %d", db.getVersion());
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade() : database version = %d -> %d", oldVersion, newVersion);
        // Every version change, whatever oldVersion and newVersion are, takes the same rebuild
        // path; there are no per-version migration steps.
        syncDatabase(db);
    }

    private synchronized void createAllTables(SQLiteDatabase database) {
        createPurchaseLogTables(database);
        // create table for 'active search when unconsume' in iap
        createActiveSearchUnconsumeTables(database);
    }

    private synchronized boolean createPurchaseLogTables(SQLiteDatabase database) {
        StringBuilder queryBuilder = new StringBuilder();
        // Column definitions come from DBScheme entries, each supplying its name and SQL type. The
        // 'if not exists' clause makes the call harmless when the table is already there, as it
        // may be after a failed drop in syncDatabase.
        queryBuilder.append("create table if not exists ").append(DBScheme.tablename.getType()).append(" ( ");
        queryBuilder.append(DBScheme.primarykey.name()).append(" ").append(DBScheme.primarykey.getType()).append(" PRIMARY KEY AUTOINCREMENT").append(", ");
        queryBuilder.append(DBScheme.paymentseq.name()).append(" ").append(DBScheme.paymentseq.getType()).append(", ");
        queryBuilder.append(DBScheme.receipt.name()).append(" ").append(DBScheme.receipt.getType()).append(", ");
        queryBuilder.append(DBScheme.signature.name()).append(" ").append(DBScheme.signature.getType()).append(", ");
        queryBuilder.append(DBScheme.marketitemid.name()).append(" ").append(DBScheme.marketitemid.getType()).append(", ");
        queryBuilder.append(DBScheme.useridentifier.name()).append(" ").append(DBScheme.useridentifier.getType()).append(", ");
        queryBuilder.append(DBScheme.markettype.name()).append(" ").append(DBScheme.markettype.getType()).append(", ");
        queryBuilder.append(DBScheme.status.name()).append(" ").append(DBScheme.status.getType()).append(", ");
        queryBuilder.append(DBScheme.purchasetime.name()).append(" ").append(DBScheme.purchasetime.getType());
        queryBuilder.append(");");
        try {
            Logger.d("QUERY=%s", queryBuilder.toString());
            database.execSQL(queryBuilder.toString());
            return true;
        } catch (SQLException e) {
            Logger.e(e);
            // The false return is what syncDatabase checks before copying rows back;
            // createAllTables ignores it.
            return false;
        }
    }

    private synchronized boolean createActiveSearchUnconsumeTables(SQLiteDatabase database) {
        StringBuilder query = new StringBuilder();
        query.append("create table if not exists ").append(DBScheme.table_activeSearchUnconsume.getName()).append(" ( ");
        query.append(DBScheme.activeSearchUnconsume_appId.getName()).append(" ").append(DBScheme.activeSearchUnconsume_appId.getType()).append(", ");
        query.append(DBScheme.activeSearchUnconsume_userId.getName()).append(" ").append(DBScheme.activeSearchUnconsume_userId.getType()).append(", ");
        query.append(DBScheme.activeSearchUnconsume_activeYn.getName()).append(" ").append(DBScheme.activeSearchUnconsume_activeYn.getType()).append(", ");
        // The composite key makes each app id and user id pair unique, so a second row with the
        // same pair violates the key.
        query.append("primary key (")
                .append(DBScheme.activeSearchUnconsume_appId.getName()).append(", ")
                .append(DBScheme.activeSearchUnconsume_userId.getName())
                .append(")");
        query.append(");");
        try {
            Logger.d("QUERY=%s", query.toString());
            database.execSQL(query.toString());
            return true;
        } catch (SQLException e) {
            Logger.e(e);
            return false;
        }

    }

    /**
     * sqlite DB Column 버전 동기화
     *
     * @param database sqlite db
     */
    private synchronized void syncDatabase(SQLiteDatabase database) {
        Logger.d("Sync DataBase");
        // Rows are read before the drop because dropping the table discards them; the list then
        // lives only in memory until it is reinserted.
        List<PurchaseLog> purchaseLogs = PurchaseLogDaoImpl.getAllPurchaseLog(database);

        String dropQuery = "DROP TABLE IF EXISTS " + DBScheme.tablename.getName();
        try {
            Logger.d("QUERY=%s", dropQuery);
            database.execSQL(dropQuery);
        } catch (SQLException e) {
            // A failed drop is only logged, and the create that follows then leaves the existing
            // table as it is.
            Logger.e(e);
        }

        boolean isCreated = createPurchaseLogTables(database);

        // If the new table could not be created, the saved rows are not written back and are lost
        // with the returned list.
        if (isCreated) {
            if (purchaseLogs != null && purchaseLogs.size() > 0) {
                Logger.d("Copy purchaseLogs : " + purchaseLogs.size());

                for (PurchaseLog purchaseLog : purchaseLogs) {
                    Logger.d("insert purchaseLog : " + purchaseLog.getPaymentSeq() + ", " + purchaseLog
                            .getMarketItemId() + ", " + purchaseLog.getUserSession().getUserId());
                    PurchaseLogDaoImpl.insertPurchaseLog(database, purchaseLog);
                }
            }
        }
    }
}
