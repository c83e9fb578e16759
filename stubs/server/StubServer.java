/*
 * Stand-in for the servers that the app calls: the book server (www.bookhost.example), the push server
 * (push-service.example:8089), the ad server (i.vendor.example:8089), the analytics server
 * (analytics.example:8089) and the update server (www.update-service.example). The app reaches it as an HTTP
 * proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so requests carry the absolute URL; it dispatches on the host name
 * and the path with repeated slashes collapsed. Data comes from stubs/server/data; what users change and what
 * analytics receives is kept in memory while it runs.
 * Request bodies are read by their Content-Length; JSON is read and written with fastjson.
 *
 * Start: bash stubs/server/run.sh PORT   (listens on 127.0.0.1:PORT)
 *
 * Book server parameters (all GET, POST with the params in the query also accepted):
 *   userlogin.php    username, password (md5 hex)             -> UserInfo {status, message, userid, token, ...}
 *   userreg.php      username, password (md5 hex), email      -> UserInfo; taken name: status "error" + message
 *   userupdate.php   token, secret + sex | nickName | introduction -> {status, message}
 *   uploadicon.php   multipart: userId, token, secret, file   -> {status, message}; avatar URL serves the new image
 *   indexblock.php, top.php                                    -> {status, indexs:[{id, isMore, blockname, articles}]}
 *   category.php                                               -> [{id, code, caption, types:{typeid:name}, group}]
 *   indexlist.php / toplist.php  id, page, count               -> {status, message, resultData:[BookInfo]}
 *   categorylist.php  sortid, typeid (optional), page, count  -> same
 *   searchlist.php   keyword, page, count                      -> same (name or author holds keyword)
 *   randomlist.php   articleid, count (default 4)              -> [BookInfo] (bare array; other books)
 *   bookdetail.php   articleid, lastChapterId                  -> BookInfo + chaters:[{chapterId, chapterName}]
 *   chaptertext.php  articleid, chapterid                      -> chapter text, UTF-8 with BOM
 *   comment.php      articleid (optional), topicid (optional), page, count (optional) -> {status, message, data:[Review]}
 *   addcommend.php   token, secret, articleid, topicid (0 or absent = new topic), content, title (optional)
 *                                                              -> {status, message, topicid}
 * Ad server: POST adPositionContent with form data={"adPositionId":[ids]} -> [Ads]
 * Push server: POST appDetail with data={"appId":["1001",...]} -> {"appDetailList":[AppInfo]}
 * Analytics: POST data={...} to deviceReport (-> {"uuid":..}), deviceActivity, customEvents, deviceAction,
 *   errorMsgLogs, deviceTokenReport. Read back with GET http://analytics.example:8089/_received[?path=X][&clear=1].
 * Update server: checkAppVersion appoid, packagename, updatetype, versioncode -> {updateinfo:"Y"|"N", ...}
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    static final String BOOK_HOST = "http://www.bookhost.example";
    static final String PUSH_HOST = "http://push-service.example:8089";
    static final String AD_HOST = "http://i.vendor.example:8089";
    static final String UPDATE_HOST = "http://www.update-service.example";

    static Path dataDir;

    // data
    static List<Map<String, Object>> categories;
    static final Map<Integer, Map<String, Object>> books = new LinkedHashMap<>();
    static final Map<Integer, String> chapterText = new HashMap<>();
    static final Map<Integer, Integer> chapterBook = new HashMap<>();
    static Map<String, Object> blocks;
    static final List<Map<String, Object>> users = new ArrayList<>();
    static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    static byte[] defaultAvatar;
    static final List<Map<String, Object>> reviews = new ArrayList<>();
    static final Map<String, Map<String, Object>> apps = new LinkedHashMap<>();
    static final Map<Integer, Map<String, Object>> ads = new LinkedHashMap<>();
    static List<Map<String, Object>> updates;
    static final List<Map<String, Object>> received = new ArrayList<>();
    static int uuidCounter = 0;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        load();
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("stub server listening on 127.0.0.1:" + port);
        while (true) {
            Socket s = ss.accept();
            Thread t = new Thread(() -> serve(s));
            t.setDaemon(true);
            t.start();
        }
    }

    // ------------------------------------------------------------------ data

    @SuppressWarnings("unchecked")
    static <T> T readJson(String name) throws IOException {
        return (T) JSON.parse(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8),
                Feature.OrderedField);
    }

    static int toInt(Object o, int def) {
        if (o == null) {
            return def;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static synchronized void load() throws IOException {
        categories = readJson("categories.json");
        List<Map<String, Object>> bl = readJson("books.json");
        for (Map<String, Object> b : bl) {
            int aid = toInt(b.get("articleid"), 0);
            long size = 0;
            for (Map<String, Object> ch : (List<Map<String, Object>>) b.get("chapters")) {
                int cid = toInt(ch.get("chapterId"), 0);
                String text = makeText(cid, (String) ch.get("opening"), toInt(ch.get("length"), 800));
                chapterText.put(cid, text);
                chapterBook.put(cid, aid);
                size += text.length();
            }
            b.put("size", size);
            books.put(aid, b);
        }
        blocks = readJson("blocks.json");
        users.addAll((List<Map<String, Object>>) readJson("users.json"));
        defaultAvatar = Files.readAllBytes(dataDir.resolve("img/avatar_default.png"));
        reviews.addAll((List<Map<String, Object>>) readJson("reviews.json"));
        for (Map<String, Object> a : (List<Map<String, Object>>) readJson("apps.json")) {
            byte[] apk = Files.readAllBytes(dataDir.resolve("files/" + a.get("apk")));
            a.put("md5", md5(apk));
            a.put("size", (long) apk.length);
            apps.put((String) a.get("appId"), a);
        }
        for (Map<String, Object> a : (List<Map<String, Object>>) readJson("ads.json")) {
            ads.put(toInt(a.get("id"), 0), a);
        }
        updates = readJson("updates.json");
    }

    /** Sentences of the generated part of a chapter (own text). */
    static final String[] FILLER = {
            "风从远处吹来，带着泥土和青草的气味。",
            "他停下脚步，抬头望了望天色，云层压得很低。",
            "路边的茶摊上坐着几个赶路的人，正低声说着什么。",
            "她没有回答，只是把手里的东西攥得更紧了一些。",
            "远处传来几声犬吠，很快又被风声盖了过去。",
            "屋檐下的灯笼摇摇晃晃，把影子拉得老长。",
            "这一路走来，他见过许多人，也听过许多故事。",
            "有些事情，总要亲眼看过才会明白。",
            "雨点落在石板路上，溅起一朵朵细小的水花。",
            "他想起很多年前的一个傍晚，也是这样安静。",
            "桌上的茶已经凉了，却没有人去续。",
            "街上的人渐渐多了起来，叫卖声此起彼伏。",
            "她笑了笑，说这件事说来话长，不如边走边说。",
            "天色暗下来以后，四周只剩下虫鸣和水声。",
            "他把那封信又读了一遍，终于下定了决心。",
            "老人眯着眼睛，慢悠悠地讲起了从前的事。",
            "山路越来越陡，每走一段都要停下来歇一歇。",
            "河面上起了一层薄雾，对岸的树影若隐若现。",
            "没有人知道明天会发生什么，但日子总要过下去。",
            "他们并肩坐在台阶上，谁也没有先开口。",
            "炉子里的火噼啪作响，屋子里渐渐暖和起来。",
            "那扇门后面，似乎藏着一个等了很久的答案。",
            "月光从窗缝里漏进来，在地上铺了一层白霜。",
            "他忽然觉得，自己离那个目标又近了一步。",
            "集市散了以后，空气里还留着糖炒栗子的香味。",
            "她把头发拢到耳后，认真地听着每一个字。",
            "马蹄声由远及近，又由近及远，消失在路的尽头。",
            "窗外的树叶沙沙作响，像是在说着悄悄话。",
            "这一夜，很多人都没有睡好。",
            "第二天一早，太阳照常升起，一切仿佛都没有改变。",
    };

    /** A chapter's text: its opening (if any) and generated paragraphs up to about len characters. */
    static String makeText(int chapterId, String opening, int len) {
        Random r = new Random(chapterId);
        StringBuilder b = new StringBuilder();
        if (opening != null) {
            b.append("\u3000\u3000").append(opening).append('\n');
        }
        while (b.length() < len) {
            b.append("\u3000\u3000");
            int n = 3 + r.nextInt(4);
            for (int k = 0; k < n; k++) {
                b.append(FILLER[r.nextInt(FILLER.length)]);
            }
            b.append('\n');
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ HTTP

    static class Req {
        String method;
        String host;
        String path;
        String rawQuery = "";
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        Map<String, String> params = new LinkedHashMap<>();

        String p(String name) {
            return params.get(name);
        }
    }

    static class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Resp json(Object o) {
        String text = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        return new Resp(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Resp error(int http, int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        Resp r = json(m);
        r.status = http;
        return r;
    }

    static Map<String, Object> status(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int k = in.read(b, off, n - off);
            if (k < 0) {
                throw new IOException("short body");
            }
            off += k;
        }
        return b;
    }

    static void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split(" ");
                if (parts.length < 2) {
                    return;
                }
                Req req = new Req();
                req.method = parts[0].toUpperCase(Locale.ROOT);
                String target = parts[1];
                String version = parts.length > 2 ? parts[2] : "HTTP/1.0";
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int c = h.indexOf(':');
                    if (c > 0) {
                        req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                    }
                }
                if (req.headers.containsKey("content-length")) {
                    req.body = readN(in, Integer.parseInt(req.headers.get("content-length")));
                }
                // target: absolute URL (proxy) or origin form
                String rest = target;
                if (target.regionMatches(true, 0, "http://", 0, 7)) {
                    int slash = target.indexOf('/', 7);
                    int q = target.indexOf('?', 7);
                    int end = slash < 0 ? (q < 0 ? target.length() : q) : (q >= 0 && q < slash ? q : slash);
                    req.host = target.substring(7, end);
                    rest = target.substring(end);
                } else {
                    req.host = req.headers.getOrDefault("host", "");
                }
                int colon = req.host.indexOf(':');
                if (colon >= 0) {
                    req.host = req.host.substring(0, colon);
                }
                req.host = req.host.toLowerCase(Locale.ROOT);
                int q = rest.indexOf('?');
                if (q >= 0) {
                    req.rawQuery = rest.substring(q + 1);
                    rest = rest.substring(0, q);
                }
                int hash = req.rawQuery.indexOf('#');
                if (hash >= 0) {
                    req.rawQuery = req.rawQuery.substring(0, hash);
                }
                req.path = ("/" + rest).replaceAll("/+", "/");
                parseParams(req);
                Resp resp;
                try {
                    resp = route(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = error(500, 700, "后台未知异常");
                }
                boolean close = version.equals("HTTP/1.0")
                        || "close".equalsIgnoreCase(req.headers.get("connection"));
                System.out.println(req.method + " " + req.host + req.path + (req.rawQuery.isEmpty() ? "" : "?" + req.rawQuery)
                        + " -> " + resp.status);
                StringBuilder head = new StringBuilder();
                head.append("HTTP/1.1 ").append(resp.status).append(' ').append(reason(resp.status)).append("\r\n");
                head.append("Content-Type: ").append(resp.type).append("\r\n");
                head.append("Content-Length: ").append(resp.body.length).append("\r\n");
                head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(resp.body);
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (Exception e) {
            // connection ended
        }
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            default: return "Error";
        }
    }

    /** Form decoding, for the query and form bodies alike: '+' is a space, %XX a UTF-8 byte. */
    static String decode(String raw) {
        byte[] in = raw.replace('+', ' ').getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int k = 0; k < in.length; k++) {
            if (in[k] == '%' && k + 2 < in.length
                    && Character.digit(in[k + 1], 16) >= 0 && Character.digit(in[k + 2], 16) >= 0) {
                b.write(Character.digit(in[k + 1], 16) * 16 + Character.digit(in[k + 2], 16));
                k += 2;
            } else {
                b.write(in[k]);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static void splitInto(String raw, Map<String, String> into) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static void parseParams(Req req) {
        splitInto(req.rawQuery, req.params);
        String ct = req.headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (req.body.length > 0 && !ct.startsWith("multipart/")) {
            String body = new String(req.body, StandardCharsets.UTF_8);
            if (!body.trim().startsWith("{") && !body.trim().startsWith("[")) {
                splitInto(new String(req.body, StandardCharsets.ISO_8859_1), req.params);
            } else {
                req.params.put("data", body);
            }
        }
    }

    static Resp file(Path p) throws IOException {
        if (!Files.isRegularFile(p) || !p.normalize().startsWith(dataDir.normalize())) {
            return error(404, 1001, "文件不存在");
        }
        return new Resp(200, typeOf(p.getFileName().toString(), null), Files.readAllBytes(p));
    }

    static String typeOf(String name, byte[] data) {
        if (data != null && data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static Resp route(Req req) throws Exception {
        if (req.path.equals("/_received")) {
            return receivedBack(req);
        }
        switch (req.host) {
            case "www.bookhost.example":
                return book(req);
            case "push-service.example":
                return push(req);
            case "i.vendor.example":
                return ad(req);
            case "analytics.example":
                return analytics(req);
            case "www.update-service.example":
                return update(req);
            default:
                return error(404, 1001, "未知主机 " + req.host);
        }
    }

    // ------------------------------------------------------------------ book server

    static Resp book(Req req) throws Exception {
        String path = req.path;
        if (path.startsWith("/cover/")) {
            return file(dataDir.resolve("img/cover_" + lastSegment(path)));
        }
        if (path.startsWith("/avatar/")) {
            String uid = lastSegment(path).replace(".png", "");
            synchronized (StubServer.class) {
                if (findUser("userid", uid) == null) {
                    return error(404, 1011, "账号不存在");
                }
            }
            byte[] img = avatars.getOrDefault(uid, defaultAvatar);
            return new Resp(200, typeOf(".png", img), img);
        }
        String prefix = "/appmaker/app_interface/2.2/";
        if (!path.startsWith(prefix)) {
            return error(404, 1001, "接口不存在");
        }
        String api = path.substring(prefix.length());
        synchronized (StubServer.class) {
            switch (api) {
                case "userlogin.php": return login(req);
                case "userreg.php": return register(req);
                case "userupdate.php": return userUpdate(req);
                case "uploadicon.php": return uploadIcon(req);
                case "indexblock.php": return blocks("index");
                case "top.php": return blocks("top");
                case "category.php": return category();
                case "indexlist.php": return blockList(req, "index");
                case "toplist.php": return blockList(req, "top");
                case "categorylist.php": return categoryList(req);
                case "searchlist.php": return search(req);
                case "randomlist.php": return randomList(req);
                case "bookdetail.php": return bookDetail(req);
                case "chaptertext.php": return chapterText(req);
                case "comment.php": return comments(req);
                case "addcommend.php": return addComment(req);
                default: return error(404, 1001, "接口不存在");
            }
        }
    }

    static Map<String, Object> findUser(String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> u : users) {
            if (value.equals(String.valueOf(u.get(key)))) {
                return u;
            }
        }
        return null;
    }

    static Map<String, Object> userByToken(Req req) {
        Map<String, Object> u = findUser("token", req.p("token"));
        if (u != null && String.valueOf(u.get("secret")).equals(req.p("secret"))) {
            return u;
        }
        return null;
    }

    static String avatarUrl(Object uid) {
        return BOOK_HOST + "/avatar/" + uid + ".png";
    }

    static Map<String, Object> userInfo(Map<String, Object> u) {
        Map<String, Object> m = status("success", "");
        for (String k : new String[]{"userid", "uname", "name", "sex", "intro", "email", "token", "secret",
                "scores", "mtype", "qq", "sign", "experience", "money", "password"}) {
            m.put(k, u.get(k));
        }
        m.put("avatar", avatarUrl(u.get("userid")));
        m.put("logintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return m;
    }

    static Resp login(Req req) {
        String name = req.p("username");
        String pwd = req.p("password");
        if (name == null || name.isEmpty()) {
            return json(status("error", "用户名为空"));
        }
        Map<String, Object> u = findUser("uname", name);
        if (u == null || pwd == null || !pwd.equalsIgnoreCase(String.valueOf(u.get("password")))) {
            return json(status("error", "用户名或密码错误"));
        }
        return json(userInfo(u));
    }

    static Resp register(Req req) {
        String name = req.p("username");
        String pwd = req.p("password");
        if (name == null || name.trim().isEmpty()) {
            return json(status("error", "用户名为空"));
        }
        if (pwd == null || pwd.isEmpty()) {
            return json(status("error", "密码为空"));
        }
        if (findUser("uname", name) != null) {
            return json(status("error", "用户名已存在"));
        }
        int max = 0;
        for (Map<String, Object> u : users) {
            max = Math.max(max, toInt(u.get("userid"), 0));
        }
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userid", String.valueOf(max + 1));
        u.put("uname", name);
        u.put("password", pwd.toLowerCase(Locale.ROOT));
        u.put("name", name);
        u.put("sex", "");
        u.put("intro", "");
        u.put("email", req.p("email") == null ? "" : req.p("email"));
        u.put("token", "tk" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
        u.put("secret", "sc" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
        u.put("scores", 0);
        u.put("experience", 0);
        u.put("money", 0);
        u.put("mtype", "1");
        u.put("qq", "");
        u.put("sign", "");
        users.add(u);
        Map<String, Object> m = userInfo(u);
        m.put("message", "注册成功");
        return json(m);
    }

    static Resp userUpdate(Req req) {
        Map<String, Object> u = userByToken(req);
        if (u == null) {
            return json(status("error", "请重新登录"));
        }
        boolean any = false;
        if (req.p("sex") != null) {
            u.put("sex", req.p("sex"));
            any = true;
        }
        if (req.p("nickName") != null) {
            u.put("name", req.p("nickName"));
            any = true;
        }
        if (req.p("introduction") != null) {
            u.put("intro", req.p("introduction"));
            any = true;
        }
        if (!any) {
            return json(status("error", "参数错误"));
        }
        return json(status("success", "修改成功"));
    }

    static Resp uploadIcon(Req req) {
        String ct = req.headers.getOrDefault("content-type", "");
        int bi = ct.indexOf("boundary=");
        if (bi < 0) {
            return json(status("error", "请上传图片"));
        }
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        Map<String, String> fields = new HashMap<>();
        byte[] fileData = null;
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
            String name = attr(head, "name");
            if (attr(head, "filename") != null) {
                fileData = content;
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        Map<String, Object> u = findUser("token", fields.get("token"));
        if (u == null || !String.valueOf(u.get("secret")).equals(fields.get("secret"))
                || (fields.get("userId") != null && !fields.get("userId").equals(String.valueOf(u.get("userid"))))) {
            return json(status("error", "请重新登录"));
        }
        if (fileData == null || fileData.length == 0) {
            return json(status("error", "请上传图片"));
        }
        avatars.put(String.valueOf(u.get("userid")), fileData);
        return json(status("success", "上传成功"));
    }

    static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[k + j] != needle[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    static String typeName(Map<String, Object> b) {
        for (Map<String, Object> c : categories) {
            if (toInt(c.get("id"), 0) == toInt(b.get("sortid"), -1)) {
                Object n = ((Map<String, Object>) c.get("types")).get(String.valueOf(b.get("typeid")));
                return n == null ? String.valueOf(c.get("caption")) : n.toString();
            }
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> bookInfo(Map<String, Object> b) {
        Map<String, Object> m = new LinkedHashMap<>();
        int aid = toInt(b.get("articleid"), 0);
        m.put("articleid", aid);
        m.put("articlename", b.get("articlename"));
        m.put("author", b.get("author"));
        m.put("intro", b.get("intro"));
        m.put("keywords", b.get("keywords"));
        List<Map<String, Object>> chs = (List<Map<String, Object>>) b.get("chapters");
        m.put("lastchapter", chs.get(chs.size() - 1).get("chapterName"));
        m.put("pic", BOOK_HOST + "/cover/" + aid + ".png");
        m.put("typename", typeName(b));
        m.put("postdate", b.get("postdate"));
        m.put("lastupdate", b.get("lastupdate"));
        m.put("size", b.get("size"));
        return m;
    }

    @SuppressWarnings("unchecked")
    static Resp blocks(String kind) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> bl : (List<Map<String, Object>>) blocks.get(kind)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", bl.get("id"));
            m.put("isMore", bl.get("isMore"));
            m.put("blockname", bl.get("blockname"));
            List<Object> arts = new ArrayList<>();
            List<Object> ids = (List<Object>) bl.get("books");
            int show = toInt(bl.get("show"), ids.size());
            for (int k = 0; k < ids.size() && k < show; k++) {
                arts.add(bookInfo(books.get(toInt(ids.get(k), 0))));
            }
            m.put("articles", arts);
            out.add(m);
        }
        Map<String, Object> r = status("success", "");
        r.put("indexs", out);
        return json(r);
    }

    static Resp category() {
        return json(categories);
    }

    static Resp page(Req req, List<Map<String, Object>> list) {
        int page = Math.max(0, toInt(req.p("page"), 0));
        int count = toInt(req.p("count"), 13);
        if (count <= 0) {
            count = 13;
        }
        List<Object> out = new ArrayList<>();
        for (int k = page * count; k < list.size() && k < (page + 1) * count; k++) {
            out.add(bookInfo(list.get(k)));
        }
        Map<String, Object> r = status("success", "");
        r.put("resultData", out);
        return json(r);
    }

    @SuppressWarnings("unchecked")
    static Resp blockList(Req req, String kind) {
        int id = toInt(req.p("id"), -1);
        for (Map<String, Object> bl : (List<Map<String, Object>>) blocks.get(kind)) {
            if (toInt(bl.get("id"), 0) == id) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Object o : (List<Object>) bl.get("books")) {
                    list.add(books.get(toInt(o, 0)));
                }
                return page(req, list);
            }
        }
        return json(status("error", "书单不存在"));
    }

    static Resp categoryList(Req req) {
        String sortid = req.p("sortid");
        String typeid = req.p("typeid");
        if (sortid == null || sortid.isEmpty()) {
            return json(status("error", "参数错误"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : books.values()) {
            if (String.valueOf(b.get("sortid")).equals(sortid)
                    && (typeid == null || typeid.isEmpty() || String.valueOf(b.get("typeid")).equals(typeid))) {
                list.add(b);
            }
        }
        return page(req, list);
    }

    static Resp search(Req req) {
        String kw = req.p("keyword");
        if (kw == null || kw.trim().isEmpty()) {
            return json(status("error", "关键字为空"));
        }
        kw = kw.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : books.values()) {
            if (String.valueOf(b.get("articlename")).toLowerCase(Locale.ROOT).contains(kw)
                    || String.valueOf(b.get("author")).toLowerCase(Locale.ROOT).contains(kw)) {
                list.add(b);
            }
        }
        return page(req, list);
    }

    static Resp randomList(Req req) {
        int aid = toInt(req.p("articleid"), -1);
        int count = toInt(req.p("count"), 4);
        Map<String, Object> self = books.get(aid);
        List<Object> out = new ArrayList<>();
        // books of the same category first, then the others, in id order
        for (int pass = 0; pass < 2; pass++) {
            for (Map<String, Object> b : books.values()) {
                if (out.size() >= count || toInt(b.get("articleid"), 0) == aid) {
                    continue;
                }
                boolean same = self != null && String.valueOf(b.get("sortid")).equals(String.valueOf(self.get("sortid")));
                if ((pass == 0) == same) {
                    out.add(bookInfo(b));
                }
            }
        }
        return json(out);
    }

    @SuppressWarnings("unchecked")
    static Resp bookDetail(Req req) {
        Map<String, Object> b = books.get(toInt(req.p("articleid"), -1));
        if (b == null) {
            return error(404, 2002, "书籍不存在");
        }
        int last = toInt(req.p("lastChapterId"), -1);
        Map<String, Object> m = status("success", "");
        m.putAll(bookInfo(b));
        List<Object> chs = new ArrayList<>();
        for (Map<String, Object> ch : (List<Map<String, Object>>) b.get("chapters")) {
            if (toInt(ch.get("chapterId"), 0) > last) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("chapterId", ch.get("chapterId"));
                c.put("chapterName", ch.get("chapterName"));
                chs.add(c);
            }
        }
        m.put("chaters", chs);
        return json(m);
    }

    static Resp chapterText(Req req) {
        int cid = toInt(req.p("chapterid"), -1);
        Integer aid = chapterBook.get(cid);
        if (aid == null || (req.p("articleid") != null && aid != toInt(req.p("articleid"), -1))) {
            return error(404, 2002, "章节不存在");
        }
        byte[] text = chapterText.get(cid).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[text.length + 3];
        out[0] = (byte) 0xEF;
        out[1] = (byte) 0xBB;
        out[2] = (byte) 0xBF;
        System.arraycopy(text, 0, out, 3, text.length);
        return new Resp(200, "text/plain; charset=utf-8", out);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> review(Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Map<String, Object>> reps = (List<Map<String, Object>>) r.get("replies");
        Map<String, Object> first = reps.get(0);
        Map<String, Object> poster = findUser("userid", String.valueOf(first.get("posterid")));
        m.put("topicid", r.get("topicid"));
        m.put("ownerid", r.get("articleid"));
        m.put("posterid", toInt(first.get("posterid"), 0));
        m.put("title", r.get("title"));
        m.put("poster", poster == null ? "" : poster.get("name"));
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < reps.size(); k++) {
            Map<String, Object> p = reps.get(k);
            Map<String, Object> u = findUser("userid", String.valueOf(p.get("posterid")));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("istopic", k == 0 ? 1 : 0);
            o.put("poster", u == null ? "" : u.get("name"));
            o.put("edittime", p.get("edittime"));
            o.put("upic", u == null ? "" : avatarUrl(u.get("userid")));
            o.put("subject", k == 0 ? r.get("title") : "");
            o.put("posttext", p.get("posttext"));
            out.add(o);
        }
        m.put("replies", out);
        return m;
    }

    static Resp comments(Req req) {
        String aid = req.p("articleid");
        String tid = req.p("topicid");
        List<Object> all = new ArrayList<>();
        for (int k = reviews.size() - 1; k >= 0; k--) { // newest topic first
            Map<String, Object> r = reviews.get(k);
            if ((aid == null || aid.isEmpty() || String.valueOf(r.get("articleid")).equals(aid))
                    && (tid == null || tid.isEmpty() || "0".equals(tid) || String.valueOf(r.get("topicid")).equals(tid))) {
                all.add(review(r));
            }
        }
        List<Object> out = all;
        if (req.p("page") != null || req.p("count") != null) {
            int page = Math.max(0, toInt(req.p("page"), 0));
            int count = toInt(req.p("count"), 13);
            if (count <= 0) {
                count = 13;
            }
            out = new ArrayList<>(all.subList(Math.min(all.size(), page * count), Math.min(all.size(), (page + 1) * count)));
        }
        Map<String, Object> m = status("success", "");
        m.put("data", out);
        return json(m);
    }

    @SuppressWarnings("unchecked")
    static Resp addComment(Req req) {
        Map<String, Object> u = userByToken(req);
        if (u == null) {
            return json(status("error", "请先登录"));
        }
        String content = req.p("content");
        if (content == null || content.trim().isEmpty()) {
            return json(status("error", "内容不能为空"));
        }
        int topicid = toInt(req.p("topicid"), 0);
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("posterid", u.get("userid"));
        post.put("posttext", content);
        post.put("edittime", System.currentTimeMillis() / 1000);
        if (topicid > 0) {
            for (Map<String, Object> r : reviews) {
                if (toInt(r.get("topicid"), 0) == topicid) {
                    ((List<Object>) r.get("replies")).add(post);
                    Map<String, Object> m = status("success", "回复成功");
                    m.put("topicid", topicid);
                    return json(m);
                }
            }
            return json(status("error", "主题不存在"));
        }
        int aid = toInt(req.p("articleid"), -1);
        if (!books.containsKey(aid)) {
            return json(status("error", "书籍不存在"));
        }
        int max = 0;
        for (Map<String, Object> r : reviews) {
            max = Math.max(max, toInt(r.get("topicid"), 0));
        }
        String title = req.p("title");
        if (title == null || title.trim().isEmpty()) {
            title = content.length() > 15 ? content.substring(0, 15) : content;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("topicid", max + 1);
        r.put("articleid", aid);
        r.put("title", title);
        List<Object> reps = new ArrayList<>();
        reps.add(post);
        r.put("replies", reps);
        reviews.add(r);
        Map<String, Object> m = status("success", "发表成功");
        m.put("topicid", max + 1);
        return json(m);
    }

    // ------------------------------------------------------------------ push server

    @SuppressWarnings("unchecked")
    static Resp push(Req req) throws IOException {
        String path = req.path;
        if (path.startsWith("/imSdk/files/")) {
            String name = lastSegment(path);
            return file(dataDir.resolve((name.endsWith(".apk") ? "files/" : "img/") + name));
        }
        if (!path.equals("/imSdk/restfulApi/appDetail")) {
            return error(404, 1001, "接口不存在");
        }
        List<Object> ids = new ArrayList<>();
        try {
            ids.addAll((List<Object>) JSON.parseObject(req.p("data")).get("appId"));
        } catch (RuntimeException e) {
            return error(400, 2001, "参数错误");
        }
        List<Object> out = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> a = apps.get(String.valueOf(id));
            if (a == null) {
                continue;
            }
            String f = PUSH_HOST + "/imSdk/files/";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("appId", a.get("appId"));
            m.put("appIcon", f + a.get("appIcon"));
            m.put("backgroundIcon", f + a.get("backgroundIcon"));
            m.put("title", a.get("title"));
            m.put("score", a.get("score"));
            m.put("size", a.get("size"));
            m.put("downloadVl", a.get("downloadVl"));
            List<Object> shots = new ArrayList<>();
            for (Object s : (List<Object>) a.get("screenshots")) {
                shots.add(f + s);
            }
            m.put("screenshots", shots);
            m.put("description", a.get("description"));
            m.put("packageName", a.get("packageName"));
            m.put("md5", a.get("md5"));
            m.put("downloadUrl", f + a.get("apk"));
            m.put("versionName", a.get("versionName"));
            m.put("versionCode", a.get("versionCode"));
            m.put("type", a.get("type"));
            m.put("recommends", a.get("recommends"));
            out.add(m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("appDetailList", out);
        return json(r);
    }

    // ------------------------------------------------------------------ ad server

    @SuppressWarnings("unchecked")
    static Resp ad(Req req) throws IOException {
        String path = req.path;
        if (path.startsWith("/imSdk/img/")) {
            return file(dataDir.resolve("img/" + lastSegment(path)));
        }
        if (path.startsWith("/imSdk/apk/")) {
            return file(dataDir.resolve("files/" + lastSegment(path)));
        }
        if (path.startsWith("/imSdk/page/")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title></head>"
                    + "<body><h1>活动页 " + lastSegment(path).replace(".html", "") + "</h1></body></html>";
            return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (!path.equals("/imSdk/restfulApi/adPositionContent")) {
            return error(404, 1001, "接口不存在");
        }
        List<Integer> ids = new ArrayList<>();
        try {
            for (Object o : (List<Object>) JSON.parseObject(req.p("data")).get("adPositionId")) {
                ids.add(toInt(o, -1));
            }
        } catch (RuntimeException e) {
            return error(400, 2001, "参数错误");
        }
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            Map<String, Object> a = ads.get(id);
            Map<String, Object> m = status("success", "");
            m.put("id", id);
            m.put("adSwitch", a != null && Boolean.TRUE.equals(a.get("adSwitch")));
            m.put("showCount", a == null ? 0 : a.get("showCount"));
            m.put("time", a == null ? 0 : a.get("time"));
            List<Object> items = new ArrayList<>();
            if (a != null) {
                for (Map<String, Object> it : (List<Map<String, Object>>) a.get("ads")) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("id", it.get("id"));
                    o.put("adsId", id);
                    o.put("icon", AD_HOST + "/imSdk/img/" + it.get("icon"));
                    o.put("name", it.get("name"));
                    o.put("description", it.get("description"));
                    o.put("custom", it.get("custom"));
                    o.put("type", it.get("type"));
                    o.put("url", AD_HOST + "/imSdk/" + it.get("url"));
                    items.add(o);
                }
            }
            m.put("ads", items);
            out.add(m);
        }
        return json(out);
    }

    // ------------------------------------------------------------------ analytics server

    static final List<String> ANALYTICS = List.of("deviceReport", "deviceActivity", "customEvents", "deviceAction",
            "errorMsgLogs", "deviceTokenReport");

    static Resp analytics(Req req) {
        String prefix = "/imSdk/restfulApi/";
        String name = req.path.startsWith(prefix) ? req.path.substring(prefix.length()) : "";
        if (!ANALYTICS.contains(name)) {
            return error(404, 1001, "接口不存在");
        }
        Object data = req.p("data");
        try {
            if (data != null) {
                data = JSON.parse((String) data, Feature.OrderedField);
            }
        } catch (RuntimeException e) {
            // keep the raw text
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("path", name);
        rec.put("method", req.method);
        rec.put("time", System.currentTimeMillis());
        rec.put("data", data);
        Map<String, Object> r = status("success", "");
        synchronized (received) {
            received.add(rec);
            if (name.equals("deviceReport")) {
                r.put("uuid", "stub-uuid-" + (++uuidCounter));
            }
        }
        return json(r);
    }

    static Resp receivedBack(Req req) {
        String path = req.p("path");
        List<Object> out = new ArrayList<>();
        synchronized (received) {
            for (Map<String, Object> r : received) {
                if (path == null || path.equals(r.get("path"))) {
                    out.add(r);
                }
            }
            if (req.p("clear") != null) {
                received.clear();
            }
        }
        return json(out);
    }

    // ------------------------------------------------------------------ update server

    static Resp update(Req req) throws IOException {
        if (req.path.startsWith("/download/")) {
            return file(dataDir.resolve("files/" + lastSegment(req.path)));
        }
        if (!req.path.equals("/restfulApi/checkAppVersion")) {
            return error(404, 1001, "接口不存在");
        }
        int have = toInt(req.p("versioncode"), 0);
        for (Map<String, Object> u : updates) {
            if (String.valueOf(u.get("packagename")).equals(req.p("packagename")) && toInt(u.get("versioncode"), 0) > have) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("updateinfo", "Y");
                m.put("updateurl", UPDATE_HOST + "/download/" + u.get("file"));
                m.put("updateMsg", u.get("updateMsg"));
                m.put("versionname", u.get("versionname"));
                m.put("versioncode", u.get("versioncode"));
                return json(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("updateinfo", "N");
        return json(m);
    }
}
