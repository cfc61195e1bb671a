/*
 * Stand-in tracker server: ride totals of a device per day or per month, summed from its trips.
 */
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

final class StatisticsApi {

    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private StatisticsApi() {
    }

    static void register() {
        TrackerServer.on("api/track/GetTrackCount", StatisticsApi::trackCount);
    }

    /**
     * Type 3: one entry per day from StartTime's day to EndTime's day; type 2: one per month. Each
     * sums the device's trips that start inside [StartTime, EndTime] on that day or month; days
     * and months without trips give zeros.
     */
    private static Object trackCount(TrackerServer.Call call) {
        JsonObject answer;
        LocalDateTime start;
        LocalDateTime end;
        String type = call.param("Type", "");
        try {
            start = LocalDateTime.parse(call.param("StartTime", "").substring(0, 16), MINUTES);
            end = LocalDateTime.parse(call.param("EndTime", "").substring(0, 16), MINUTES);
        } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
            start = null;
            end = null;
        }
        int terId = call.intParam("TerId", 0);
        JsonArray entries = new JsonArray();
        if (start == null || !(type.equals("3") || type.equals("2"))) {
            answer = TrackerServer.result(false, "参数错误");
        } else if (TrackerServer.device(terId) == null) {
            answer = TrackerServer.result(false, "设备不存在");
        } else {
            boolean byDay = type.equals("3");
            LocalDate last = byDay ? end.toLocalDate() : end.toLocalDate().withDayOfMonth(1);
            for (LocalDate d = byDay ? start.toLocalDate() : start.toLocalDate().withDayOfMonth(1);
                 !d.isAfter(last); d = byDay ? d.plusDays(1) : d.plusMonths(1)) {
                entries.add(entry(terId, d, byDay, start, end));
            }
            answer = TrackerServer.result(true, "查询成功");
        }
        answer.add("ExtraData", entries);
        return answer;
    }

    private static JsonObject entry(int terId, LocalDate date, boolean byDay, LocalDateTime start, LocalDateTime end) {
        int seconds = 0;
        int count = 0;
        BigDecimal mileage = BigDecimal.ZERO;
        BigDecimal speeds = BigDecimal.ZERO;
        for (JsonElement e : TrackerServer.table("trips")) {
            JsonObject trip = e.getAsJsonObject();
            LocalDateTime time = LocalDateTime.parse(trip.get("StartTime").getAsString().replace(' ', 'T'));
            LocalDate day = time.toLocalDate();
            if (trip.get("TerId").getAsInt() == terId && !time.isBefore(start) && !time.isAfter(end)
                    && (byDay ? day.equals(date) : day.withDayOfMonth(1).equals(date))) {
                count++;
                seconds += trip.get("Interval").getAsInt();
                mileage = mileage.add(trip.get("Mileage").getAsBigDecimal());
                speeds = speeds.add(trip.get("AvgSpeed").getAsBigDecimal());
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("TimeYear", date.getYear());
        o.addProperty("TimeMonth", date.getMonthValue());
        o.addProperty("TimeDay", byDay ? date.getDayOfMonth() : 0);
        o.addProperty("SumInterval", seconds);
        o.addProperty("SumTotalMileage", mileage);
        o.addProperty("SumCount", count);
        o.addProperty("SumAvgSpeed", count == 0 ? BigDecimal.ZERO
                : speeds.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP));
        return o;
    }
}
