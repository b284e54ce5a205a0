// Stands in for the app's backend server: the file store of the OSS stand-in (PUT and GET under
// oss/), the static web pages the app opens (static/), and a plain stand-in of the outside
// reverse geocoder that LocationUtil.geoCodeUrl points at (geocoder).
package backend;

import backend.Backend.Raw;
import backend.Backend.Req;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static backend.Store.map;

final class FileApi {

    static void register(Backend b) {
        b.onPrefix("oss/", FileApi::oss);
        b.onPrefix("static/", FileApi::page);
        b.on("geocoder", FileApi::geocoder);
    }

    /** A few cities with their centre (lat, lng), province, city, district and street. */
    private static final Object[][] CITIES = {
            {39.915, 116.404, "北京市", "北京市", "东城区", "长安街"},
            {31.230, 121.474, "上海市", "上海市", "黄浦区", "南京东路"},
            {23.129, 113.264, "广东省", "广州市", "越秀区", "中山五路"},
            {22.543, 114.058, "广东省", "深圳市", "福田区", "深南大道"},
            {30.572, 104.066, "四川省", "成都市", "锦江区", "春熙路"},
    };

    /**
     * The outside reverse geocoder as LocationUtil reads it: location=lat,lng gives the address of
     * the nearest of CITIES within about two degrees; farther away there is no address, and a
     * location that is not two numbers is refused.
     */
    private static Object geocoder(Req r) {
        double lat, lng;
        try {
            String[] ll = r.p("location", "").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            return map("status", "INVALID_PARAMETERS");
        }
        Object[] best = null;
        double bestD = 2.0 * 2.0;
        for (Object[] c : CITIES) {
            double d = Math.pow(lat - (Double) c[0], 2) + Math.pow(lng - (Double) c[1], 2);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        Map<String, Object> result = map();
        if (best != null) {
            result.put("addressComponent", map("province", best[2], "city", best[3], "district", best[4], "street", best[5]));
        }
        return map("status", "OK", "result", result);
    }

    /** PUT stores the body under its key; GET serves it back. */
    private static Object oss(Req r) {
        String key = r.path.substring("oss/".length());
        if ("PUT".equals(r.method) || "POST".equals(r.method)) {
            r.store.putFile(key, type(key), r.body);
            return new Raw(200, "text/plain", new byte[0]);
        }
        Store.FileData f = r.store.files.get(key);
        if (f == null) return new Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, f.type, f.data);
    }

    /** A page of stubs/server/backend/static. */
    private static Object page(Req r) {
        byte[] data = Store.ownFile(r.path);
        if (data == null) {
            System.err.println("[backend] no such page: /" + r.path);
            return new Raw(404, "text/html;charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, type(r.path), data);
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".htm") || n.endsWith(".html")) return "text/html;charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain;charset=utf-8";
        if (n.endsWith(".mp3") || n.endsWith(".amr")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }
}
