/*
 * Stand-in tracker server: device details, saving a device's name and car info, and the device
 * photos (list, upload, and the uploaded pictures served back under /pictures/).
 */
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class DeviceInfoApi {

    private static String sPictureBase;

    private DeviceInfoApi() {
    }

    /** Takes the server itself, as the pictures are served as bytes from their own context. */
    static void register(HttpServer server) {
        sPictureBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/pictures/";
        server.createContext("/pictures/", DeviceInfoApi::picture);
        TrackerServer.on("api/ter/put", DeviceInfoApi::saveName);
        TrackerServer.on("api/ter/putcar", DeviceInfoApi::saveCar);
        TrackerServer.on("api/CustomerInfo/GetPictureList", DeviceInfoApi::pictureList);
        TrackerServer.on("api/CustomerInfo/UploadPicture", DeviceInfoApi::upload);
    }

    /** Why the call's account and MD5 password may not change the device it names, or null when they may. */
    private static String refusal(TrackerServer.Call call) {
        JsonObject user = UserApi.findUser(call.param("account", ""));
        if (user == null || !TrackerServer.md5(user.get("Password").getAsString()).equalsIgnoreCase(call.param("password", ""))) {
            return "用户名或密码错误";
        }
        JsonObject device = TrackerServer.device(call.intParam("TerId", 0));
        if (device == null) {
            return "设备不存在";
        }
        if (!TrackerServer.agentTree(user.get("AgentID").getAsInt()).contains(device.get("AgentID").getAsInt())) {
            return "无权修改该设备";
        }
        return null;
    }

    private static Object saveName(TrackerServer.Call call) {
        String refusal = refusal(call);
        if (refusal != null) {
            return TrackerServer.result(false, refusal);
        }
        String name = call.param("TerName", "").trim();
        if (name.isEmpty()) {
            return TrackerServer.result(false, "设备名称不能为空");
        }
        TrackerServer.device(call.intParam("TerId", 0)).addProperty("TerName", name);
        return TrackerServer.result(true, "设备名称修改成功");
    }

    /** Saves the contact, plate, times and remark, and the Car object (VIN and buy time). */
    private static Object saveCar(TrackerServer.Call call) {
        String refusal = refusal(call);
        if (refusal != null) {
            return TrackerServer.result(false, refusal);
        }
        if (!call.param("Tel", "").matches("[0-9+\\-]*")) {
            return TrackerServer.result(false, "联系电话格式不正确");
        }
        JsonObject device = TrackerServer.device(call.intParam("TerId", 0));
        for (String key : new String[]{"Contact", "Tel", "PlateNo", "SetupTime", "BuyTime", "Remark"}) {
            device.addProperty(key, call.param(key, ""));
        }
        JsonObject car = JsonParser.parseString(call.param("Car", "{}")).getAsJsonObject();
        JsonObject saved = new JsonObject();
        saved.addProperty("VIN", car.has("VIN") ? car.get("VIN").getAsString() : "");
        saved.addProperty("BuyTime", car.has("BuyTime") ? car.get("BuyTime").getAsString() : "");
        device.add("Car", saved);
        return TrackerServer.result(true, "保存成功");
    }

    /** The device's photos, oldest first, without their bytes. */
    private static Object pictureList(TrackerServer.Call call) {
        int terId = call.intParam("terid", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : TrackerServer.table("devicePhotos")) {
            JsonObject photo = e.getAsJsonObject();
            if (photo.get("CId").getAsInt() == terId) {
                JsonObject item = photo.deepCopy();
                item.remove("Data");
                String url = sPictureBase + photo.get("PicId").getAsInt();
                item.addProperty("OriginalPic", url);
                item.addProperty("Thumbnail", url);
                list.add(item);
            }
        }
        return list;
    }

    /** multipart/form-data with the fields terid and key and the picture under "file". */
    private static Object upload(TrackerServer.Call call) {
        Map<String, byte[]> parts = multipart(call);
        int terId;
        try {
            terId = Integer.parseInt(new String(parts.getOrDefault("terid", new byte[0]), StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            terId = 0;
        }
        if (TrackerServer.device(terId) == null) {
            return TrackerServer.result(false, "设备不存在");
        }
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            return TrackerServer.result(false, "请选择图片");
        }
        int picId = 0;
        for (JsonElement e : TrackerServer.table("devicePhotos")) {
            picId = Math.max(picId, e.getAsJsonObject().get("PicId").getAsInt());
        }
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        JsonObject photo = new JsonObject();
        photo.addProperty("PicId", picId + 1);
        photo.addProperty("CId", terId);
        photo.addProperty("ImgType", 1);
        photo.addProperty("CreateTime", now);
        photo.addProperty("UpdateTime", now);
        photo.addProperty("Data", Base64.getEncoder().encodeToString(file));
        TrackerServer.table("devicePhotos").add(photo);
        return TrackerServer.result(true, "上传成功");
    }

    /** Each part's content by its field name; the bytes are sliced as they came. */
    private static Map<String, byte[]> multipart(TrackerServer.Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = call.contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String delimiter = "--" + call.contentType.substring(at + 9).trim();
        String raw = new String(call.rawBody, StandardCharsets.ISO_8859_1);
        for (int start = raw.indexOf(delimiter); start >= 0; ) {
            int next = raw.indexOf("\r\n" + delimiter, start + delimiter.length());
            int headEnd = raw.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = raw.substring(start, headEnd);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                String field = head.substring(name + 6, head.indexOf('"', name + 6));
                parts.put(field, raw.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next + 2;
        }
        return parts;
    }

    /** GET /pictures/{PicId}: the stored picture's bytes. */
    private static void picture(HttpExchange exchange) throws IOException {
        byte[] bytes = null;
        String id = exchange.getRequestURI().getPath().substring("/pictures/".length());
        synchronized (TrackerServer.class) {
            for (JsonElement e : TrackerServer.table("devicePhotos")) {
                if (e.getAsJsonObject().get("PicId").getAsString().equals(id)) {
                    bytes = Base64.getDecoder().decode(e.getAsJsonObject().get("Data").getAsString());
                }
            }
        }
        if (bytes == null) {
            bytes = ("no picture " + id).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, bytes.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
