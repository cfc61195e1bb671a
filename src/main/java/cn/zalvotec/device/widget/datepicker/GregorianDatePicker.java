package cn.zalvotec.device.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import cn.zalvotec.device.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog picking a date, and the time of day when showSpecificTime(true), between a start and an
 * end given as "yyyy-MM-dd HH:mm". Each wheel offers only values that keep the pick inside that
 * range. Confirm hands the pick to the ResultHandler as "yyyy-MM-dd HH:mm".
 */
public class GregorianDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private final ResultHandler mHandler;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final Calendar mSelected = Calendar.getInstance();
    private final Dialog mDialog;
    private final NumberPicker[] mPickers;
    /**
     * The Calendar field of each wheel, in mPickers order, from largest to smallest. refresh
     * depends on that order.
     */
    private final int[] mFields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /**
     * Kept because refresh reapplies wrapping each time it resets a wheel's range.
     */
    private boolean mLoop;

    public GregorianDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        mHandler = handler;
        // Both run while mEnd still holds the current time, so an unreadable start or end falls
        // back to now, seconds zeroed.
        mStart.setTimeInMillis(parse(startDate).getTimeInMillis());
        mEnd.setTimeInMillis(parse(endDate).getTimeInMillis());
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_gregorian_date_picker);
        // The order must match mFields: year, month, day, hour, minute. showSpecificTime relies on
        // indexes 3 and 4.
        mPickers = new NumberPicker[]{
                (NumberPicker) mDialog.findViewById(R.id.np_year),
                (NumberPicker) mDialog.findViewById(R.id.np_month),
                (NumberPicker) mDialog.findViewById(R.id.np_day),
                (NumberPicker) mDialog.findViewById(R.id.np_hour),
                (NumberPicker) mDialog.findViewById(R.id.np_minute)};
        for (int i = 0; i < mPickers.length; i++) {
            final int field = mFields[i];
            mPickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The month wheel shows 1 to 12 while Calendar.MONTH counts from 0, so the
                    // value is shifted back by one.
                    select(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                }
            });
        }
        mDialog.findViewById(R.id.tv_date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_date_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps ASCII digits whatever the device locale. The seconds are always
                // zero, since every pick comes from parse or from a bound.
                mHandler.handle(new SimpleDateFormat(PATTERN, Locale.US).format(mSelected.getTime()));
                mDialog.dismiss();
            }
        });
    }

    /**
     * Shows the hour and minute wheels; hidden, the pick keeps the time it was shown with.
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // Indexes 3 and 4 are the hour and minute wheels.
        mPickers[3].setVisibility(visibility);
        mPickers[4].setVisibility(visibility);
        mDialog.findViewById(R.id.tv_date_picker_time_colon).setVisibility(visibility);
    }

    /**
     * Lets each wheel run on from its last value to its first.
     */
    public void setIsLoop(boolean loop) {
        // Stored, because setting a wheel's range in refresh changes its wrapping again.
        mLoop = loop;
        for (NumberPicker picker : mPickers) {
            picker.setWrapSelectorWheel(loop);
        }
    }

    /**
     * Opens at the given time ("yyyy-MM-dd HH:mm", a date alone, or either followed by more),
     * moved into the range; an unreadable time opens at the end of the range.
     */
    public void show(String time) {
        // A date alone opens at 00:00.
        mSelected.setTimeInMillis(parse(time).getTimeInMillis());
        // Moved into the range before refresh, so the wheel ranges are computed from a valid pick.
        clamp();
        refresh();
        mDialog.show();
    }

    private void select(int field, int value) {
        if (field == Calendar.DAY_OF_MONTH) {
            // The day wheel is bounded by the month's actual length, so this value cannot roll
            // over into the next month.
            mSelected.set(field, value);
        } else {
            // A day past the new month's end is cut to its last day instead of rolling over.
            int day = mSelected.get(Calendar.DAY_OF_MONTH);
            // Setting day 1 first means the new month or year cannot overflow. For example, Jan 31
            // moved to February ends as Feb 28 (29 in a leap year), not early March.
            mSelected.set(Calendar.DAY_OF_MONTH, 1);
            mSelected.set(field, value);
            mSelected.set(Calendar.DAY_OF_MONTH, Math.min(day, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        // A change can still leave the range. Moving to the end's year while a later month is
        // picked lands past the end, so the pick snaps to the end.
        clamp();
        refresh();
    }

    /**
     * Snaps to the nearer bound. Both bounds and the pick are at whole minutes.
     */
    private void clamp() {
        if (mSelected.before(mStart)) {
            mSelected.setTimeInMillis(mStart.getTimeInMillis());
        } else if (mSelected.after(mEnd)) {
            mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        }
    }

    /**
     * Sets each wheel's range: a field is bounded by the range's own value only while every
     * larger field equals the range's start (or end).
     */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        // For example, with the start's year picked, the month wheel runs from the start's month
        // to 12. Once a later month is picked, the days run from 1 to that month's length.
        for (int i = 0; i < mPickers.length; i++) {
            int field = mFields[i];
            int min = atStart ? mStart.get(field) : mSelected.getActualMinimum(field);
            int max = atEnd ? mEnd.get(field) : mSelected.getActualMaximum(field);
            int value = mSelected.get(field);
            int offset = field == Calendar.MONTH ? 1 : 0;
            NumberPicker picker = mPickers[i];
            // Dropping the minimum to 0 first keeps min at or below max between the two setter
            // calls.
            picker.setMinValue(0);
            picker.setMaxValue(max + offset);
            picker.setMinValue(min + offset);
            // offset turns Calendar's 0-11 months into the 1-12 the wheel shows.
            picker.setValue(value + offset);
            // Setting the min or max changes NumberPicker's wrapping on its own, so mLoop is
            // applied again.
            picker.setWrapSelectorWheel(mLoop);
            // Updated after this wheel, so the next, smaller field is bound by start or end only
            // while every larger field matches it.
            atStart = atStart && value == mStart.get(field);
            atEnd = atEnd && value == mEnd.get(field);
        }
    }

    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        // The fallback when nothing parses is the range's current end. In the constructor this is
        // still the current time.
        calendar.setTimeInMillis(mEnd.getTimeInMillis());
        for (String pattern : new String[]{PATTERN, "yyyy-MM-dd"}) {
            try {
                // The longer pattern goes first. The date-only pattern ignores trailing text and
                // would drop the time. A null time lands in the NullPointerException catch.
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(time));
                break;
            } catch (ParseException | NullPointerException e) {
                // tried with the next pattern, else the end of the range stays
            }
        }
        // Zeroed, so comparisons with start and end work at minute precision.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
