/*
 * Holds the single MarketInfo that MarketActivity shows and decides, from a count and a time kept
 * in shared preferences, whether the campaign should be offered after a meeting. Callers set the
 * rules with udpateCheckCondition and ask needShowMarketInfo; MarketActivity calls updateInfo once
 * per showing, so the next check sees the new count and time.
 */
package com.cydelix.tangmeeting.market;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtils;

import java.util.Date;

/**
 * 市场活动服务类
 */
public class MarketService {
    private static MarketService instance;
    private static String TAG = "MarketService";

    private MarketInfo marketInfo;

    /**
     * Off by default, so needShowMarketInfo returns false until udpateCheckCondition turns it on.
     */
    private boolean afterConferenceMarketing = false;
    /**
     * Showings allowed in total; the count is compared with a strict less-than, so with 3 the
     * campaign can appear at counts 0, 1 and 2.
     */
    private int afterConferenceMarketingMaxNumber = 3;

    private MarketService() {  }

    public static MarketService getInstance() {
        if (instance == null) {
            synchronized (MarketService.class) {
                if (instance == null) {
                    instance = new MarketService();
                }
            }
        }
        return instance;
    }

    public void setMarketInfo(MarketInfo marketInfo) {
        this.marketInfo = marketInfo;
    }

    public MarketInfo getMarketInfo() {
        return marketInfo;
    }

    /**
     * 更新检查条件
     */
    public void udpateCheckCondition(boolean afterConferenceMarketing,int afterConferenceMarketingMaxNumber, boolean hasTimeBook) {
        // hasTimeBook is only logged; it changes no state.
        LogUtil.i(TAG, "afterConferenceMarketing:" + afterConferenceMarketing + ", maxNumber:" + afterConferenceMarketingMaxNumber + ", hasTimebook:" + hasTimeBook);
        this.afterConferenceMarketing = afterConferenceMarketing;
        this.afterConferenceMarketingMaxNumber = afterConferenceMarketingMaxNumber;
    }

    /**
     * 根据本地展示次数和上次展示时间，判断是否需要展示市场活动
     */
    public boolean needShowMarketInfo() {
        boolean needMarketa = false;
        if (!afterConferenceMarketing) {
            return needMarketa;
        }
        // 获取展示次数
        int time = (int) SharedUtils.get(TangSdkApp.getAppContext(), "showMarketCount", 0);
        LogUtil.i(TAG, "market times before: " + time);
        if(time == 0){ // 首次展示时
            needMarketa = true;
        } else if(time<afterConferenceMarketingMaxNumber){
            // 获取展示时间
            String preMarketTime = (String) SharedUtils.get(TangSdkApp.getAppContext(), "showMarketTime", "");
            Date preDate = CommonUtil.parseDate(preMarketTime);
            if(preDate!=null){
                Date nowDate = new Date();
                // Days are whole days by integer division: 8 days 2 hours gives 8 and passes, 6
                // days 23 hours gives 6 and fails. A stored time that fails to parse leaves the
                // result false.
                Long distanceTime = nowDate.getTime() - preDate.getTime();
                long distanceDay = distanceTime /  ( 1000 * 60 * 60 * 24);
                if(distanceDay>=7){ // 距上次展示至少7天
                    needMarketa = true;
                }
            }

        }
        return needMarketa;
    }

    /**
     * 更新展示时间和展示次数
     */
    public void updateInfo() {
        // Both keys written here are the ones needShowMarketInfo reads: the time is overwritten
        // and the count goes up by one.
        Date nowDate =  new Date();
        String timeStr = CommonUtil.dateToString(nowDate);
        SharedUtils.put(TangSdkApp.getAppContext(), "showMarketTime", timeStr);

        int time = (int) SharedUtils.get(TangSdkApp.getAppContext(), "showMarketCount", 0);
        time = time + 1;
        LogUtil.i(TAG, "market times: " + time);
        SharedUtils.put(TangSdkApp.getAppContext(), "showMarketCount", time);
    }
}
