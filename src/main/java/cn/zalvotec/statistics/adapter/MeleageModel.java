package cn.zalvotec.statistics.adapter;

/**
 * One bar of the riding statistics: a day, a week or a month. StartDate and EndDate are
 * "yyyy-MM-dd"; StrngDate is the bar's label: the day of month, "startDay-endDay" for a week, the
 * month number for a month. A blank model (StrngDate null) pads the ends of the list.
 */
public class MeleageModel {
    public String StartDate;
    public String EndDate;
    public String StrngDate;
    public int TimeYear;
    /**
     * These three are summed over the bar's days; SumAvgSpeed is one day's or month's value, 0 for
     * a week bar.
     */
    public int SumInterval;
    public double SumTotalMileage;
    public int SumCount;
    public double SumAvgSpeed;
}
