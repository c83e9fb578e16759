/*
 * Row mapping for the ReportEvent table, read and written by DBUtils through reflection on its
 * Column fields. The defaults are what an insert stores for fields the caller leaves unset, and
 * toString prints every column except errorCount.
 */
package com.drararia.analytics.bean;

import com.drararia.analytics.db.Column;
import com.drararia.analytics.db.Table;

import java.util.Collections;
import java.util.Map;

@Table(name = "ReportEvent")
public class ReportEvent {
    /**
     * Stored as the _id autoincrement key: makeContentValues never writes it, and it is filled
     * from _id when a row is read, so a new object keeps 0 until reloaded.
     */
    @Column(name = "id", isId = true)
    public long id;
    @Column(name = "time")
    public long time = 0;
    @Column(name = "type")
    public int type;
    @Column(name = "activityName")
    public String activityName = "";
    @Column(name = "pagerName")
    public String pagerName = "";
    @Column(name = "openCount")
    public int openCount = 0;//页面打开次数
    @Column(name = "duration")
    public long duration = 0;//页面打开时长
    @Column(name = "eventId")
    public String eventId = "";//事件Id
    /**
     * Saved as a BLOB by Java serialization; a value that cannot be serialized makes the stored
     * bytes empty, and reading the row back then gives null.
     */
    @Column(name = "eventParams")
    public Map<String, Object> eventParams = Collections.emptyMap();//事件参数
    @Column(name = "eventDuration")
    public int eventDuration = 0;//事件时长
    @Column(name = "state")
    public int state = 0;//事件上传状态
    @Column(name = "errorCount")
    public int errorCount = 0;

    @Override
    public String toString() {
        return "ReportEvent{" +
                "id=" + id +
                ", time=" + time +
                ", type=" + type +
                ", activityName='" + activityName + '\'' +
                ", pagerName='" + pagerName + '\'' +
                ", openCount=" + openCount +
                ", duration=" + duration +
                ", eventId='" + eventId + '\'' +
                ", eventParams=" + eventParams +
                ", eventDuration=" + eventDuration +
                ", state=" + state +
                '}';
    }
}
