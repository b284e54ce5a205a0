/*
 * Stores and removes button-click records in the ClickStatistics table through ActiveAndroid,
 * reached through one lazily created instance. Each click is stamped with the time it is saved and
 * listed in id order. Clicks are removed by list, by their owning page record, or when their page
 * reference no longer loads.
 */
package com.fz.ilucky.db.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fz.ilucky.db.model.ClickStatisticsModel;
import com.fz.ilucky.db.model.UIStatisticsModel;

import java.util.List;

public class ClickStatisticsDao {
    private static ClickStatisticsDao instance;

    public static ClickStatisticsDao getInstance() {
        if (instance == null) instance = new ClickStatisticsDao();
        return instance;
    }

    public ClickStatisticsModel saveClickStatisticsModel(ClickStatisticsModel m) {
        // Stored in whole seconds, so 1700000000999 ms becomes 1700000000.
        m.acttime = System.currentTimeMillis() / 1000;
        m.save();
        return m;
    }

    public List<ClickStatisticsModel> getClickStatisticsModelList() {
        return new Select().from(ClickStatisticsModel.class).orderBy("id ASC").execute();
    }

    public void delete(List<ClickStatisticsModel> list) {
        for (ClickStatisticsModel m : list) {
            m.delete();
        }
    }

    public void clear() {
        delete(getClickStatisticsModelList());
    }
    public void delete(UIStatisticsModel uimodel) {
        new Delete()
                .from(ClickStatisticsModel.class)
                .where(" UIStatistics = ? ", uimodel.getId())
                .execute();
    }

    public void deleteInvalid() {
        List<ClickStatisticsModel> list = getClickStatisticsModelList();
        for (ClickStatisticsModel m:list) {
            // A null link covers clicks saved without a page and clicks whose page row has been
            // deleted.
            if (m.uiStatisticsModel==null) {
                m.delete();
            }
        }
    }
}
