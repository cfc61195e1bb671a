package cn.zalvotec.map.data.remote.model;

/**
 * One day cell of the calendar, built on the client. dateType 1 is a day that cannot be picked,
 * 2 one that can.
 */
public class DateModel {
    /** "yyyy-MM-dd HH:mm:ss" */
    public String date;
    public int dateType;
    /**
     * Set only on days with dateType 2; other days keep false.
     */
    public boolean hasRoute;
    public boolean isToday;
}
