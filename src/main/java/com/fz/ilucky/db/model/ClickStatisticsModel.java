/*
 * Maps one button click to a row of the ClickStatistics table; the UIStatistics column links it to
 * the page record it happened on. SendLogClickStatisticsModel copies the plain fields into a
 * separate flat object that has no row id and no page link.
 */
package com.fz.ilucky.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ClickStatistics")
public class ClickStatisticsModel extends Model {
    @Column(name = "btnid")
    public String btnid;
    /**
     * Seconds, set by ClickStatisticsDao at save time.
     */
    @Column(name = "acttime")
    public long acttime;
    @Column(name = "objid")
    public String objid;
    @Column(name = "objUrl")
    public String objUrl;
    @Column(name = "objtype")
    public String objtype;
    @Column(name = "memo")
    public String memo;
    @Column(name = "UIStatistics")
    public UIStatisticsModel uiStatisticsModel;

    public static class SendLogClickStatisticsModel {
        public String btnid;
        public long acttime;
        public String objid;
        public String objUrl;
        public String objtype;
        public String memo;

        public SendLogClickStatisticsModel(ClickStatisticsModel m) {
            btnid = m.btnid;
            acttime = m.acttime;
            objid = m.objid;
            objUrl = m.objUrl;
            objtype = m.objtype;
            memo = m.memo;
        }
    }
}
