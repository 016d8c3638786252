// Local replacement for the web services the app calls (its API, darsak.gov.jo, Awa2el, JO Academy, the legacy FCM send): answers them on 127.0.0.1 from stubs/data/server.json.
package localserver;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One HTTP server on 127.0.0.1 (port: setting "tawjihi.server.port", 0 = any free one) with daemon
 * threads. Each answer is computed from the request and the data file: the API's "/data" (feeds,
 * links, calendar of a university), "/feedback", "/send" (a push that the API hands on to FCM),
 * the CMS "SignUp", darsak.gov.jo's login and
 * notifications (sessions by cookie), Awa2el's files tree and paged files list, JO Academy's
 * sections, subjects, teachers and paged file search, FCM's legacy send (checked against the data's
 * server key and handed to FirebaseMessaging.deliver), and "/NoorSpace" through NoorSpaceHandler.
 * start() also routes the hosts of the setting "tawjihi.hosts" here.
 */
public final class LocalServer {

    static final String HOSTS = "darsak.gov.jo,www.awa2el.net,joacademy.com,fcm.googleapis.com,"
            + "noorspacejo.azurewebsites.net,api.example,firebasestorage.googleapis.com";
    static final String DATA = "stubs/data/server.json";
    /**
     * The text that darsak.gov.jo's signed-in page carries (the app's R.string.darsak_key).
     */
    static final String DARSAK_KEY = "darsak-signed-in";
    /**
     * System property through which the router finds the running server, shared by every class
     * loader of this JVM.
     */
    private static final String BASE = "localserver.base";

    private static String base;
    private static JsonObject data;
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> posted = new ConcurrentHashMap<>();
    private static final AtomicLong messages = new AtomicLong();

    private LocalServer() {
    }

    /**
     * Starts the server once, installs the host routing and returns the base URL
     * "http://127.0.0.1:port"; later calls return the same URL.
     */
    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
            final HttpServer server = HttpServer.create(new InetSocketAddress(
                    InetAddress.getByName("127.0.0.1"), Integer.getInteger("tawjihi.server.port", 0)), 0);
            server.createContext("/", LocalServer::route);
            server.createContext("/NoorSpace", new NoorSpaceHandler());
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "localserver");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread takes its daemon state from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(BASE, base);
        Router.install();
        return base;
    }

    /**
     * The form fields of every request that the server kept for a path ("/feedback",
     * "/Tolapp4/CMS/API/MobileAPIWebService.asmx/SignUp"), oldest first.
     */
    public static List<Map<String, String>> posted(String path) {
        List<Map<String, String>> list = posted.get(path);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static void route(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = Form.of(exchange);
            if (path.startsWith("/v0/b/") && path.contains("/o/")) {
                storage(exchange, path.substring(path.indexOf("/o/") + 3));
                return;
            }
            switch (path) {
                case "/data":
                    json(exchange, feeds(form));
                    break;
                case "/feedback":
                    feedback(exchange, form);
                    break;
                case "/Tolapp4/CMS/API/MobileAPIWebService.asmx/SignUp":
                    json(exchange, signUp(path, form));
                    break;
                case "/auth/login":
                    darsakLogin(exchange, form);
                    break;
                case "/notifications":
                    darsakNotifications(exchange);
                    break;
                case "/ar/mobile/files-tree":
                    json(exchange, awa2elTree(form));
                    break;
                case "/ar/mobile/files-list":
                    json(exchange, awa2elFiles(form));
                    break;
                case "/api/joacademy/sections/all":
                case "/api/joacademy/subjects":
                case "/api/joacademy/teachers":
                case "/api/joacademy/files/search":
                    json(exchange, joAcademy(path.substring("/api/joacademy/".length()), form));
                    break;
                case "/send":
                    // the app's API: the push goes on to FCM with the server key that only it holds
                    deliver(exchange, form);
                    break;
                case "/fcm/send":
                    fcmSend(exchange, form);
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not Found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * A file that the Storage replacement keeps, or one shipped in stubs/data/storage, by the
     * object path of its download URL.
     */
    private static void storage(HttpExchange exchange, String object) throws IOException {
        File file = new File(System.getProperty("tawjihi.storage", "target/storage"), object);
        if (!file.isFile()) {
            // the placeholder images that the shipped Dynamic node names
            file = new File("stubs/data/storage", object);
        }
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    //---------------------------------------- The app's API ----------------------------------------//

    /**
     * university + type: "calendar" gives its calendar link, "<feed>Link" the page of a feed type,
     * any other type that has a page that type's feeds, newest first.
     */
    private static JsonObject feeds(Map<String, String> form) {
        JsonObject university = section("api").getAsJsonObject(form.getOrDefault("university", ""));
        String type = form.getOrDefault("type", "");
        if (university == null) {
            return failure("result", "الجهة المطلوبة غير معروفة");
        }
        JsonObject answer = success("result");
        if (type.equals("calendar")) {
            answer.addProperty("link", text(university, "calendar"));
        } else if (type.endsWith("Link")) {
            String link = text(university.getAsJsonObject("links"), type.substring(0, type.length() - 4));
            if (link.isEmpty()) {
                return failure("result", "لا يوجد رابط لهذا النوع");
            }
            answer.addProperty("link", link);
        } else {
            List<JsonObject> feeds = where(university.getAsJsonArray("feeds"), "type", type);
            if (!university.getAsJsonObject("links").has(type)) {
                return failure("result", "نوع الأخبار غير معروف");
            }
            feeds.sort(Comparator.comparing((JsonObject feed) -> text(feed, "date")).reversed());
            JsonArray array = new JsonArray();
            for (JsonObject feed : feeds) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"title", "image", "details", "link", "date"}) {
                    item.addProperty(key, text(feed, key));
                }
                array.add(item);
            }
            answer.add("feeds", array);
        }
        return answer;
    }

    /**
     * Keeps a note with its subject and text (an HTML answer, which the app's Jsoup post accepts).
     */
    private static void feedback(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (form.getOrDefault("text", "").trim().isEmpty()) {
            send(exchange, 400, "text/html", "<p>نص الملاحظة فارغ</p>");
            return;
        }
        html(exchange, "<p>تم استلام الملاحظة رقم " + keep("/feedback", form) + "</p>");
    }

    /**
     * The CMS keeps one record per UniqRefNumber; "created" tells whether it is new.
     */
    private static JsonObject signUp(String path, Map<String, String> form) {
        JsonObject student;
        try {
            student = JsonParser.parseString(form.getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return failure("result", "بيانات غير صالحة");
        }
        String id = text(student, "UniqRefNumber");
        if (id.isEmpty()) {
            return failure("result", "رقم المرجع مطلوب");
        }
        boolean created = true;
        for (Map<String, String> earlier : posted(path)) {
            created &= !id.equals(earlier.get("UniqRefNumber"));
        }
        Map<String, String> record = new HashMap<>(form);
        record.put("UniqRefNumber", id);
        keep(path, record);
        JsonObject answer = success("result");
        answer.addProperty("created", created);
        return answer;
    }

    //---------------------------------------- darsak.gov.jo ----------------------------------------//

    /**
     * POST national_id, year, month, day: the student whose birth date matches gets a session
     * cookie and the signed-in page; GET shows the signed-in page to a live session, else the form.
     */
    private static void darsakLogin(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            JsonObject student = darsakStudent(sessions.get(String.valueOf(Form.cookie(exchange, "darsak_session"))));
            html(exchange, student != null ? darsakHome(student) : darsakForm(""));
            return;
        }
        JsonObject student = darsakStudent(form.get("national_id"));
        try {
            String[] birth = text(student, "birth_date").split("-");
            if (Integer.parseInt(birth[0]) != Integer.parseInt(form.get("year"))
                    || Integer.parseInt(birth[1]) != Integer.parseInt(form.get("month"))
                    || Integer.parseInt(birth[2]) != Integer.parseInt(form.get("day"))) {
                student = null;
            }
        } catch (RuntimeException e) {
            student = null;
        }
        if (student == null) {
            html(exchange, darsakForm("رقم الهوية أو تاريخ الميلاد غير صحيح"));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, text(student, "national_id"));
        exchange.getResponseHeaders().add("Set-Cookie", "darsak_session=" + token + "; Path=/; HttpOnly");
        html(exchange, darsakHome(student));
    }

    /**
     * The session's notifications, newest first, as the page's JSON attribute, with the unread count.
     */
    private static void darsakNotifications(HttpExchange exchange) throws IOException {
        JsonObject student = darsakStudent(sessions.get(String.valueOf(Form.cookie(exchange, "darsak_session"))));
        if (student == null) {
            exchange.getResponseHeaders().set("Location", "/auth/login");
            send(exchange, 302, "text/html", "");
            return;
        }
        List<JsonObject> list = where(student.getAsJsonArray("notifications"), null, null);
        list.sort(Comparator.comparing((JsonObject item) -> item.get("id").getAsInt()).reversed());
        JsonArray array = new JsonArray();
        int unread = 0;
        for (JsonObject item : list) {
            array.add(item);
            unread += item.get("read_at").isJsonNull() ? 1 : 0;
        }
        JsonObject page = new JsonObject();
        page.addProperty("current_page", 1);
        page.add("data", array);
        page.addProperty("total", array.size());
        String attribute = page.toString().replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
        html(exchange, darsakPage("الإشعارات", "<notifications data=\"" + attribute + "\"></notifications>"
                + "<span id=\"notifications-count\">" + unread + "</span>"));
    }

    private static JsonObject darsakStudent(String nationalId) {
        List<JsonObject> found = where(section("darsak").getAsJsonArray("students"), "national_id", nationalId);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String darsakHome(JsonObject student) {
        return darsakPage("الرئيسية", "<div id=\"" + DARSAK_KEY + "\"><h1>أهلاً " + text(student, "name")
                + "</h1><a href=\"/notifications\">الإشعارات</a></div>");
    }

    private static String darsakForm(String error) {
        return darsakPage("تسجيل الدخول", "<p class=\"error\">" + error + "</p><form method=\"post\" action=\"/auth/login\">"
                + "<input name=\"national_id\"><input name=\"year\"><input name=\"month\"><input name=\"day\">"
                + "<button type=\"submit\">دخول</button></form>");
    }

    private static String darsakPage(String title, String body) {
        return "<!DOCTYPE html><html lang=\"ar\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>درسك - " + title
                + "</title></head><body>" + body + "</body></html>";
    }

    //---------------------------------------- Awa2el ----------------------------------------//

    /**
     * The terms under parent (a term id, or "grades" for the top), each with its id as "id" too.
     */
    private static JsonArray awa2elTree(Map<String, String> form) {
        JsonArray array = new JsonArray();
        for (JsonObject term : where(section("awa2el").getAsJsonArray("terms"), "parent", form.get("parent"))) {
            JsonObject item = term.deepCopy();
            item.remove("parent");
            item.addProperty("id", text(term, "tid"));
            array.add(item);
        }
        return array;
    }

    /**
     * The files of a type (type_tid_raw) and course (grade_material_id), newest first, one page
     * (zero-based) of pageSize.
     */
    private static JsonArray awa2elFiles(Map<String, String> form) {
        JsonObject awa2el = section("awa2el");
        List<JsonObject> files = where(awa2el.getAsJsonArray("files"), "type", form.get("type_tid_raw"));
        files.retainAll(where(awa2el.getAsJsonArray("files"), "course", form.get("grade_material_id")));
        files.sort(Comparator.comparing((JsonObject file) -> text(file, "created")).reversed());
        int size = awa2el.get("pageSize").getAsInt();
        int page = Math.max(0, number(form.get("page"), 0));
        JsonArray array = new JsonArray();
        for (JsonObject file : files.subList(Math.min(files.size(), page * size), Math.min(files.size(), page * size + size))) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"title", "teacher_name", "attachment", "created"}) {
                item.addProperty(key, text(file, key));
            }
            array.add(item);
        }
        return array;
    }

    //---------------------------------------- JO Academy ----------------------------------------//

    /**
     * "sections/all", "subjects?sectionID=", "teachers?subjectID=" and "files/search" (section_id,
     * subject_id, teacher_id with 0 for all, one-based page of perPage, with next_page_url).
     */
    private static JsonObject joAcademy(String route, Map<String, String> form) {
        JsonObject academy = section("joacademy");
        JsonObject answer = success("success");
        switch (route) {
            case "sections/all":
                answer.add("sections", academy.getAsJsonArray("sections"));
                return answer;
            case "subjects":
                if (number(form.get("sectionID"), -1) < 0) {
                    return failure("success", "sectionID مطلوب");
                }
                answer.add("subjects", names(where(academy.getAsJsonArray("subjects"), "section_id", form.get("sectionID"))));
                return answer;
            case "teachers":
                int subject = number(form.get("subjectID"), -1);
                if (subject < 0) {
                    return failure("success", "subjectID مطلوب");
                }
                List<JsonObject> teachers = new ArrayList<>();
                for (JsonObject teacher : where(academy.getAsJsonArray("teachers"), null, null)) {
                    for (JsonElement id : teacher.getAsJsonArray("subjects")) {
                        if (id.getAsInt() == subject) {
                            teachers.add(teacher);
                        }
                    }
                }
                answer.add("teachers", names(teachers));
                return answer;
            default:
                int teacher = number(form.get("teacher_id"), 0), page = Math.max(1, number(form.get("page"), 1));
                int size = academy.get("perPage").getAsInt();
                List<JsonObject> files = where(academy.getAsJsonArray("files"), "section_id", form.get("section_id"));
                files.retainAll(where(academy.getAsJsonArray("files"), "subject_id", form.get("subject_id")));
                if (teacher != 0) {
                    files.retainAll(where(academy.getAsJsonArray("files"), "teacher_id", String.valueOf(teacher)));
                }
                files.sort(Comparator.comparing((JsonObject file) -> file.get("id").getAsInt()).reversed());
                JsonArray array = new JsonArray();
                for (JsonObject file : files.subList(Math.min(files.size(), (page - 1) * size), Math.min(files.size(), page * size))) {
                    JsonObject item = new JsonObject();
                    item.add("id", file.get("id"));
                    item.add("name", file.get("name"));
                    item.add("file_path", file.get("file_path"));
                    item.add("teacher", names(where(academy.getAsJsonArray("teachers"), "id",
                            text(file, "teacher_id"))).get(0));
                    array.add(item);
                }
                JsonObject result = new JsonObject();
                result.addProperty("current_page", page);
                result.add("data", array);
                result.addProperty("per_page", size);
                result.addProperty("total", files.size());
                result.add("next_page_url", page * size < files.size() ? new JsonPrimitive(
                        "https://joacademy.com/api/joacademy/files/search?section_id=" + form.get("section_id")
                                + "&subject_id=" + form.get("subject_id") + "&teacher_id=" + teacher
                                + "&page=" + (page + 1)) : JsonNull.INSTANCE);
                answer.add("files", result);
                return answer;
        }
    }

    //---------------------------------------- FCM ----------------------------------------//

    /**
     * The legacy send: "Authorization: key=<the data's server key>", registration_id and data.*
     * fields.
     */
    private static void fcmSend(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!("key=" + text(section("fcm"), "serverKey")).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        deliver(exchange, form);
    }

    /**
     * Hands the data map to the device that holds the token (none: NotRegistered).
     */
    private static void deliver(HttpExchange exchange, Map<String, String> form) throws IOException {
        String to = form.getOrDefault("registration_id", "");
        if (to.isEmpty()) {
            send(exchange, 200, "text/plain", "Error=MissingRegistration");
            return;
        }
        Map<String, String> message = new HashMap<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().startsWith("data.")) {
                message.put(field.getKey().substring(5), field.getValue());
            }
        }
        send(exchange, 200, "text/plain", FirebaseMessaging.deliver(to, message)
                ? "id=0:" + System.currentTimeMillis() + "%" + messages.incrementAndGet() : "Error=NotRegistered");
    }

    //---------------------------------------- Helpers ----------------------------------------//

    private static JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    /**
     * The objects of an array whose field has the given text (all of them when field is null).
     */
    private static List<JsonObject> where(JsonArray array, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (field == null || text(object, field).equals(value)) {
                found.add(object);
            }
        }
        return found;
    }

    /**
     * Each object cut down to its id and name.
     */
    private static JsonArray names(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            JsonObject item = new JsonObject();
            item.add("id", object.get("id"));
            item.add("name", object.get("name"));
            array.add(item);
        }
        return array;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int keep(String path, Map<String, String> form) {
        List<Map<String, String>> list = posted.computeIfAbsent(path, key -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (list) {
            list.add(Collections.unmodifiableMap(new HashMap<>(form)));
            return list.size();
        }
    }

    private static JsonObject success(String flag) {
        JsonObject answer = new JsonObject();
        answer.addProperty(flag, true);
        return answer;
    }

    private static JsonObject failure(String flag, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty(flag, false);
        answer.addProperty("message", message);
        return answer;
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", body.toString());
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html", body);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Sends the hosts that "tawjihi.hosts" names to the running server, keeping path and query, and
     * leaves every other http and https URL to the JDK's own handlers.
     */
    static final class Router implements URLStreamHandlerFactory {

        /**
         * Made before the factory is set, so they carry the JDK's own handlers; new URL(context,
         * spec) of the same protocol reuses them.
         */
        private final URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");

        private Router() throws MalformedURLException {
        }

        static void install() {
            try {
                URL.setURLStreamHandlerFactory(new Router());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            } catch (Error alreadySet) {
                // set by this class in another class loader of the JVM: it reads the same base
            }
        }

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if (!protocol.equals("http") && !protocol.equals("https")) {
                return null;
            }
            final URL context = protocol.equals("http") ? http : https;
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return target(url, context).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                    return target(url, context).openConnection(proxy);
                }

                @Override
                protected int getDefaultPort() {
                    return context.getDefaultPort();
                }
            };
        }

        private URL target(URL url, URL context) throws MalformedURLException {
            String base = System.getProperty(BASE);
            List<String> hosts = Arrays.asList(System.getProperty("tawjihi.hosts", HOSTS).toLowerCase().split("\\s*,\\s*"));
            if (base != null && hosts.contains(url.getHost().toLowerCase())) {
                return new URL(http, base + url.getFile());
            }
            return new URL(context, url.toExternalForm());
        }
    }
}
