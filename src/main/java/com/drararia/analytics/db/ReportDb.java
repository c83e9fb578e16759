/*
 * Lazily created singleton that stores ReportEvent and ErrorReport rows through its own DbHelper,
 * with every method synchronized on the instance. Rows are looked up by their state column and
 * changed or removed by _id or state.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;

import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;

import java.util.List;

public class ReportDb extends DBUtils {

    private static ReportDb instance;
    private static DbHelper dbHelper;

    public synchronized static ReportDb getInstance(Context context) {
        if (instance == null) {
            instance = new ReportDb(context);
        }
        return instance;
    }

    private ReportDb(Context context) {
        dbHelper = new DbHelper(context);
    }

    public synchronized long insertReport(ReportEvent reportEvent) {
        ContentValues cv = makeContentValues(reportEvent);
        // An empty where skips the duplicate check in DbHelper.insert, so each call adds a new row
        // and returns its id or -1.
        return dbHelper.insert(getTableName(ReportEvent.class), cv, "", "");
    }

    public synchronized long insertReport(ErrorReport errorReport) {
        ContentValues cv = makeContentValues(errorReport);
        return dbHelper.insert(getTableName(ErrorReport.class), cv, "", "");
    }

    /**
     * Returns null rather than an empty list when no row has this state.
     */
    public synchronized List findEventByState(int state, Class clz) {
        return dbHelper.find(getTableName(clz), null, "state=?", new String[]{"" + state}, null, null, null, clz);
    }

    public synchronized boolean deleteById(long id, Class clz) {
        return dbHelper.delete(getTableName(clz), "_id=?", new String[]{"" + id});
    }

    /**
     * The id must come from a row read back by findEventByState; a fresh object still has id 0,
     * which matches no autoincrement row, so the update changes nothing and returns 0.
     */
    public synchronized long updateById(ReportEvent reportEvent) {
        ContentValues cv = makeContentValues(reportEvent);
        return dbHelper.update(getTableName(ReportEvent.class), cv, "_id=?", new String[]{"" + reportEvent.id});
    }

    public synchronized long updateById(ErrorReport errorReport) {
        ContentValues cv = makeContentValues(errorReport);
        return dbHelper.update(getTableName(ErrorReport.class), cv, "_id=?", new String[]{"" + errorReport.id});
    }

    public synchronized boolean deleteByState(int state, Class clz) {
        return dbHelper.delete(getTableName(clz), "state=?", new String[]{"" + state});
    }
}
