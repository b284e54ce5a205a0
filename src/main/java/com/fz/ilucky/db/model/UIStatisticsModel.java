/*
 * Maps one page visit to a row of the UIStatistics table and exposes the clicks recorded on it.
 * SendLogUIStatisticsModel turns a stored row into a flat copy whose click list is built from
 * those rows, so creating one reads the page's clicks from the database each time. The copy holds
 * the same values but no row id.
 */
package com.fz.ilucky.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "UIStatistics")
public class UIStatisticsModel extends Model {
    @Column(name = "view")
    public String view;
    @Column(name = "prev")
    public String prev;
    @Column(name = "next")
    public String next;
    @Column(name = "enter")
    public long enter;
    /**
     * UIStatisticsDao's save fills enter only; leave and next are not set there.
     */
    @Column(name = "leave")
    public long leave;
    @Column(name = "objid")
    public String objid;
    @Column(name = "objtype")
    public String objtype;
    @Column(name = "uid")
    public int uid;
    @Column(name = "memo")
    public String memo;

    public List<ClickStatisticsModel> getEventStatisticslist() {
        // Loads every ClickStatistics row whose UIStatistics column holds this record's id; a page
        // with no clicks gives an empty list.
        return getMany(ClickStatisticsModel.class, "UIStatistics");
    }



    public static class SendLogUIStatisticsModel {
        public String view;
        public String prev;
        public String next;
        public long enter;
        public long leave;
        public String objid;
        public String objtype;
        public int uid;
        public String memo;
        List<ClickStatisticsModel.SendLogClickStatisticsModel> click;

        public SendLogUIStatisticsModel(UIStatisticsModel m) {
            view = m.view;
            prev = m.prev;
            next = m.next;
            enter = m.enter;
            leave = m.leave;
            objid = m.objid;
            objtype = m.objtype;
            uid = m.uid;
            memo = m.memo;
            setClick(m.getEventStatisticslist());
        }

        private void setClick(List<ClickStatisticsModel> eventStatisticslist) {
            click = new ArrayList<>();
            for (ClickStatisticsModel m:eventStatisticslist) {
                click.add(new ClickStatisticsModel.SendLogClickStatisticsModel(m));
            }
        }
    }
}
