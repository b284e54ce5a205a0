// Stands in for the app's backend server: the file store of the OSS stand-in (PUT and GET under
// oss/), the static web pages the app opens (static/), and a plain stand-in of the outside
// reverse geocoder that LocationUtil.geoCodeUrl points at (geocoder).
package backend;

import backend.Backend.Raw;
import backend.Backend.Req;

import java.nio.charset.StandardCharsets;

import static backend.Store.map;

final class FileApi {

    static void register(Backend b) {
        b.onPrefix("oss/", FileApi::oss);
        b.onPrefix("static/", FileApi::page);
        // Any coordinate lies in the same place here: the answer reads like the outside geocoder's.
        b.on("geocoder", r -> map("status", "OK", "result", map("location", map("lat", r.p("location", "")),
                "addressComponent", map("province", "北京市", "city", "北京市", "district", "朝阳区", "street", "建国路"))));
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
