package cn.zalvotec.map.widget.datepicker;

import android.content.Context;

/**
 * The device module's date picker, under the name the map screens import.
 */
public class GregorianDatePicker extends cn.zalvotec.device.widget.datepicker.GregorianDatePicker {

    public GregorianDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        super(context, handler, startDate, endDate);
    }
}
