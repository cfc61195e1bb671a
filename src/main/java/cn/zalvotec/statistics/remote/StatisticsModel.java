package cn.zalvotec.statistics.remote;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * Ride totals of a device between two times, one entry per day or per month in date order.
 */
public class StatisticsModel extends BaseModel {

    /**
     * Field name matches the JSON key; setDataSource relies on the date order to merge days into
     * weeks.
     */
    public List<ExtraDataBean> ExtraData;

    /**
     * Totals of one day (TimeDay set) or one month (TimeDay 0): riding seconds, kilometres,
     * number of rides and the mean of the rides' average speeds in km/h.
     */
    public static class ExtraDataBean {
        public int TimeYear;
        public int TimeMonth;
        public int TimeDay;
        public int SumInterval;
        public double SumTotalMileage;
        public int SumCount;
        public double SumAvgSpeed;
    }
}
