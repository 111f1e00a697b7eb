/*
 * Keeps a per-type search history of values with their last-used time, capped at a maximum row
 * count per type. saveData either refreshes the time of an existing type/value row or inserts a
 * new one through insert, which then trims the oldest rows above the cap. Reads go through select,
 * which filters by type and optionally by value and applies a raw order clause. SQLExceptions are
 * logged and swallowed.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanSearchHistory;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc : 历史数据的数据库访问类
 */
public class DaoSearchHistory {
    public static final String tag = "DaoSearchHistory";
    private static Map<Integer, Integer> maxCountMap = new HashMap<>();
    static {
        // Type 0 is capped at 8 rows; types not in the map fall back to the same 8 in
        // getMaxSaveCount.
        maxCountMap.put(0, 8);
    }

    private static DaoSearchHistory instance = null;
    private Dao<BeanSearchHistory, Integer> mSearchHistoryDao = null;

    private DaoSearchHistory() {
        try {
            mSearchHistoryDao = TangSdkApp.getDbManager().getSearchHistoryDao();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, "DaoSearchHistory() SQLException: " + e.getMessage());
        }
    }

    public static DaoSearchHistory getInstance() {
        if (instance == null) {
            instance = new DaoSearchHistory();
        }
        return instance;
    }

    /**
     * 功能描述：获取要保存最大行记录数目
     */
    public int getMaxSaveCount(int searchType){
        if(maxCountMap.containsKey(searchType)){
            return maxCountMap.get(searchType);
        }else {
            return 8;
        }
    }

    /**
     * 功能描述：插入一条记录
     */
    public void insert(BeanSearchHistory bean) {
        try {
            mSearchHistoryDao.createOrUpdate(bean);
            // The cap is checked after the upsert, so the table briefly holds maxCnt + 1 rows of
            // that type before the trim.
            int maxCnt = getMaxSaveCount(bean.getType());
            // If counting fails it returns 0, so no trim happens for that insert.
            if(getCountByType(bean.getType()) > maxCnt){
                deleteOldestRecord(bean.getType(), maxCnt);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, "insert() SQLException: " + e.getMessage());
        }
    }

    /**
     * 删除所有记录中，最早的记录
     */
    private void deleteOldestRecord(int type, int maxCnt){
        // Lists the type of the row just inserted, so the trim is done on that type's rows.
        // Example: maxCnt 8 and 9 rows sorted newest first removes index 8, the oldest.
        List<BeanSearchHistory> list = selectAll(type);
        int listCnt = list.size();
        // Starting at index maxCnt keeps the newest maxCnt rows and deletes every later, older
        // one.
        for(int i=maxCnt; i<listCnt; ++i){
            try {
                mSearchHistoryDao.delete(list.get(i));
            } catch (SQLException e) {
                LogUtil.e(tag, "deleteOldestRecord: SQLException " + e.getMessage());
                // Stops at the first failed delete, leaving the remaining older rows for a later
                // insert to trim.
                return;
            }
        }
    }

    /**
     * 功能描述：查询所有搜索数据
     * 输入参数：searchData 搜索数据,可以为null
     */
    public List<BeanSearchHistory> select(int type, String searchData, String orderby) {
        List<BeanSearchHistory> infos = new ArrayList<BeanSearchHistory>();
        try {
            QueryBuilder<BeanSearchHistory, Integer> query = mSearchHistoryDao.queryBuilder();
            Where<BeanSearchHistory, Integer> where = query.where();
            where.eq("type", type);
            // A null or empty searchData skips the value filter, so every row of the type is
            // returned.
            if(searchData != null && searchData.length() > 0)
                where.and().eq("search_data", searchData);
            if(orderby != null){
                // orderby goes into ORDER BY as raw text, so it must name real columns; null
                // leaves the order to the database.
                query.orderByRaw(orderby);
            }
            infos = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, "select() SQLException: " + e.getMessage());
        }
        return infos;
    }

    public List<BeanSearchHistory> selectAll(int type) {
        // last_time holds yyyy-MM-dd HH:mm:ss text, whose string order matches time order, so
        // descending puts the newest first; rows saved in the same second tie.
        return select(type, null, "last_time desc");
    }

    /**
     * 功能描述：清空指定类型的所有数据
     * 返回：无
     */
    public void clearAll(int type) {
		DeleteBuilder<BeanSearchHistory, Integer> del = mSearchHistoryDao.deleteBuilder();
        try {
            //设置删除条件
            del.where().eq("type", type);
            //执行删除
            mSearchHistoryDao.delete(del.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, "clearAll() SQLException: " + e.getMessage());
        }
    }
    //按类型统计记录数
    public long getCountByType(int type){
        long cnt = 0;
        try {
            QueryBuilder<BeanSearchHistory, Integer> query = mSearchHistoryDao.queryBuilder();
            // setCountOf(true) turns the prepared query into a count query, which is the form
            // countOf expects.
            query.setCountOf(true);
            query.where().eq("type", type);
            cnt = mSearchHistoryDao.countOf(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, "getCountByType() SQLException: " + e.getMessage());
        }
        return cnt;
    }
    // 当保存historyData中，如果已经存在该记录，则刷新其时间
    // 当historyData没有存在过，则插入一条新的记录
    public void saveData(int type, String searchValue) {
        BeanSearchHistory data = new BeanSearchHistory();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currDate = sdf.format(new Date());
        data.setLastTime(currDate);
        data.setSearchData(searchValue);
        data.setType(type);
        List<BeanSearchHistory> list;
        // Matching on both type and value means the same text under another type is a separate
        // history entry.
        list = select(type, searchValue, null);
        if(list.size() > 0) {
            // Reusing the found id makes update overwrite that row instead of adding a duplicate,
            // and the count is unchanged, so no trim is needed. For example, saving "abc" again at
            // 10:05 changes its last_time from 10:00 to 10:05 and moves it to the top of
            // selectAll.
            data.setId(list.get(0).getId());
            try{
                mSearchHistoryDao.update(data);
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtil.e(tag, "saveData()update SQLException: " + e.getMessage());
            }
        }else {
            insert(data);
        }
    }
}
