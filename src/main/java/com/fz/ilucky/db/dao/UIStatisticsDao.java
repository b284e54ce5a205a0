/*
 * Records page visits in the UIStatistics table and removes them together with the clicks that
 * belong to them. Each save fills the view, the previous page, an optional object id and type, the
 * entry time in seconds and the current user id; the shorter overloads pass null for whatever they
 * leave out. Deletion goes through ClickStatisticsDao so that no click row is left pointing at a
 * removed page.
 */
package com.fz.ilucky.db.dao;

import com.activeandroid.query.Select;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.db.model.UIStatisticsModel;
import com.fz.ilucky.utils.FZLog;

import java.util.List;

public class UIStatisticsDao {
    private static UIStatisticsDao instance;

    public static UIStatisticsDao getInstance() {
        if (instance == null) instance = new UIStatisticsDao();
        return instance;
    }

    public UIStatisticsModel saveUIStatistics(String view) {
        return saveUIStatistics(view, null);
    }
    public UIStatisticsModel saveUIStatistics(String view, String prev) {
        return saveUIStatistics(view, prev, null, null);
    }
    public UIStatisticsModel saveUIStatistics(String view, String prev, String objid, String objtype) {
        UIStatisticsModel uiStatisticsModel = new UIStatisticsModel();
        uiStatisticsModel.view = view;
        uiStatisticsModel.prev = prev;
        uiStatisticsModel.enter = System.currentTimeMillis() / 1000;
        uiStatisticsModel.objid = objid;
        uiStatisticsModel.objtype = objtype;
        uiStatisticsModel.uid = LuckyApplication.id;
        uiStatisticsModel.save();
        return uiStatisticsModel;
    }

    private void printLog() {
        List<UIStatisticsModel> list = getUIStatisticsModelList();
        int i=0;
        for(UIStatisticsModel m:list) {
            // Writes every stored page record to the "sql" log tag with its index, neighbours, and
            // enter and leave seconds.
            FZLog.i("sql", i++ + "", m.prev, m.view, m.next, "s-" + m.enter, "e-" + m.leave );
        }
    }

    public List<UIStatisticsModel> getUIStatisticsModelList() {
        return new Select().from(UIStatisticsModel.class).orderBy("id ASC").execute();
    }

    public void delete(List<UIStatisticsModel> list) {
        for (UIStatisticsModel m : list) {
            //先删除关联的ClickStatistics，再删除UIStatistics
            ClickStatisticsDao.getInstance().delete(m);
            m.delete();
        }
        // After the loop, removes clicks whose page can no longer be loaded, including clicks that
        // were never linked to any page in the list.
        ClickStatisticsDao.getInstance().deleteInvalid();
    }

    public void clear() {
        delete(getUIStatisticsModelList());
    }
}
