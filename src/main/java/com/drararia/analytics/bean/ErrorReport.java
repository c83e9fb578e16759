/*
 * Row mapping for the ErrorReport table, which DBUtils reads by reflection, so each field name
 * must equal its column name and id maps to _id.
 */
package com.drararia.analytics.bean;

import com.drararia.analytics.db.Column;
import com.drararia.analytics.db.Table;

@Table(name = "ErrorReport")
public class ErrorReport {
    @Column(name = "id", isId = true)
    public long id;
    @Column(name = "time")
    public long time;
    @Column(name = "errorMsg")
    public String errorMsg;
    @Column(name = "state")
    public int state;
    @Column(name = "errorCount")
    public int errorCount = 0;
}
