/*
 * Stand-in tracker server: a device's track points (those of its newest trips, or those between two
 * times) from the trackPoints table of track-data.json, and its trips between two times, paged, from
 * the trips table.
 */
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TrackApi {

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TrackApi() {
    }

    static void register() {
        TrackerServer.on("api/track/GetTrackByTime", TrackApi::byTime);
        TrackerServer.on("api/track/GetNewlyTrack", TrackApi::newly);
        TrackerServer.on("api/track/GetTripPaging", TrackApi::trips);
    }

    /** "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss"; null when neither. */
    private static LocalDateTime time(String text) {
        try {
            return LocalDateTime.parse(text.length() == 16 ? text + ":00" : text, SECONDS);
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }

    private static TrackerServer.Reply badRequest() {
        return new TrackerServer.Reply(400, TrackerServer.result(false, "参数错误").toString());
    }

    /** The device's points inside [from, to] in time order, without those of locate type exc (0 keeps all). */
    private static List<JsonObject> points(int terId, LocalDateTime from, LocalDateTime to, int exc) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement e : TrackerServer.table("trackPoints")) {
            JsonObject p = e.getAsJsonObject();
            LocalDateTime t = time(p.get("LocateTime").getAsString());
            if (p.get("TerId").getAsInt() == terId && !t.isBefore(from) && !t.isAfter(to)
                    && (exc == 0 || p.get("LocateType").getAsInt() != exc)) {
                points.add(p);
            }
        }
        points.sort(Comparator.comparing(p -> time(p.get("LocateTime").getAsString())));
        return points;
    }

    /**
     * At most top points as the app reads them: Mileage is the km from the point before (0 for the
     * first), LocateTime1 the time and StayTime1 the stay as text.
     */
    private static JsonArray answer(List<JsonObject> points, int top) {
        JsonArray answer = new JsonArray();
        JsonObject before = null;
        for (JsonObject p : points.subList(0, Math.min(top, points.size()))) {
            JsonObject o = p.deepCopy();
            double km = before == null ? 0 : MapApi.distance(before.get("Latitude").getAsDouble(),
                    before.get("Longitude").getAsDouble(), p.get("Latitude").getAsDouble(), p.get("Longitude").getAsDouble()) / 1000;
            o.addProperty("Mileage", Math.round(km * 1000) / 1000.0);
            o.addProperty("LocateTime1", p.get("LocateTime").getAsString());
            int stay = p.get("StayTime").getAsInt();
            o.addProperty("StayTime1", "停留" + stay / 60 + "分" + stay % 60 + "秒");
            answer.add(o);
            before = p;
        }
        return answer;
    }

    /** Points of terid from locateTime1 to locateTime2, at most top of them. */
    private static Object byTime(TrackerServer.Call call) {
        LocalDateTime from = time(call.param("locateTime1"));
        LocalDateTime to = time(call.param("locateTime2"));
        if (from == null || to == null) {
            return badRequest();
        }
        return answer(points(call.intParam("terid", 0), from, to, call.intParam("excLocateType", 0)),
                call.intParam("top", 2000));
    }

    /** topnum 1N: the points of the device's N newest trips; TrackPointList is null when there are none. */
    private static Object newly(TrackerServer.Call call) {
        int terId = call.intParam("terid", 0);
        List<JsonObject> trips = trips(terId, LocalDateTime.MIN, LocalDateTime.MAX);
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject trip : trips.subList(0, Math.min(call.intParam("topnum", 11) % 10, trips.size()))) {
            points.addAll(0, points(terId, time(trip.get("StartTime").getAsString()),
                    time(trip.get("EndTime").getAsString()), call.intParam("excLocateType", 0)));
        }
        JsonObject answer = TrackerServer.result(true, "");
        answer.add("TrackPointList", points.isEmpty() ? JsonNull.INSTANCE : answer(points, points.size()));
        return answer;
    }

    /** The device's trips starting inside [from, to], newest first. */
    private static List<JsonObject> trips(int terId, LocalDateTime from, LocalDateTime to) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement e : TrackerServer.table("trips")) {
            JsonObject trip = e.getAsJsonObject();
            LocalDateTime t = time(trip.get("StartTime").getAsString());
            if (trip.get("TerId").getAsInt() == terId && !t.isBefore(from) && !t.isAfter(to)) {
                trips.add(trip);
            }
        }
        trips.sort(Comparator.comparing((JsonObject trip) -> time(trip.get("StartTime").getAsString())).reversed());
        return trips;
    }

    /** One page (pageIndex from 1, pageSize) of the trips of terId between startTime and endTime. */
    private static Object trips(TrackerServer.Call call) {
        LocalDateTime from = time(call.param("startTime"));
        LocalDateTime to = time(call.param("endTime"));
        if (from == null || to == null) {
            return badRequest();
        }
        List<JsonObject> trips = trips(call.intParam("terId", 0), from, to);
        int size = Math.max(1, call.intParam("pageSize", 10));
        int page = Math.max(1, call.intParam("pageIndex", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(trips.size(), page * size); i++) {
            items.add(trips.get(i).deepCopy());
        }
        JsonObject answer = TrackerServer.result(true, "");
        answer.addProperty("TotalItems", trips.size());
        answer.addProperty("CurrentPage", page);
        answer.addProperty("TotalPages", (trips.size() + size - 1) / size);
        answer.addProperty("ItemsPerPage", size);
        answer.add("Items", items);
        return answer;
    }
}
