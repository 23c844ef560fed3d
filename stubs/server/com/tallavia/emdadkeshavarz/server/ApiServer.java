// Stands in for the app's backend, which cannot be had here: a local HTTP server that answers the
// app's requests from state kept in memory and seeded from seed.json.
package com.tallavia.emdadkeshavarz.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * A JDK HttpServer on 127.0.0.1 that answers each ApiInterface method at /api/&lt;MethodName&gt; and the
 * picture URLs the app loads. The app reaches it through the JVM proxy settings, so requests name
 * any host and are answered by path.
 */
public class ApiServer {

    private static final int PAGE = 20;
    private static final String API = "http://api.example/api/";

    private interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request: query, form and multipart text fields in one map, file parts, the raw body. */
    private static class Request {
        final Map<String, String> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        String body = "";

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static class Part {
        String name, fileName, type;
        byte[] data;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Mobiles registered here whose code has not been verified yet. */
    private final Set<String> unverified = new HashSet<>();
    private final Map<String, Part> uploads = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, byte[]> generated = new HashMap<>();
    /** The last request of each method, for tests to read what the app sent. */
    private final Map<String, Request> lastRequests = new HashMap<>();
    /** How many requests came to each method, and the methods that tests made answer with an error status. */
    private final Map<String, Integer> calls = new HashMap<>();
    private final Map<String, Integer> failing = new HashMap<>();
    private final Random random = new Random();
    private int advertisement = 0;

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // session and profile
        handlers.put("EmdadApplicantRegister", this::register);
        handlers.put("Verification", this::verification);
        handlers.put("GetProfile", this::getProfile);
        handlers.put("UpdateProfile", this::updateProfile);
        handlers.put("Profilepic", this::profilePicture);
        handlers.put("AppInit", this::appInit);
        handlers.put("FcmToken", this::fcmToken);
        handlers.put("EmdadMessage", this::message);
        // news, weather and camera posts
        handlers.put("News", this::news);
        handlers.put("EmdadCamera", this::cameraPosts);
        handlers.put("NewsDetails", this::newsDetails);
        handlers.put("GetAdvertise", this::advertisement);
        handlers.put("Weather", this::weather);
        handlers.put("EmdadApplicantCamera", this::addCameraPost);
        // questions and answers
        handlers.put("GetAllQuestion", r -> questions(r, false));
        handlers.put("GetAllMYQuestion", r -> questions(r, true));
        handlers.put("Question", this::addQuestion);
        handlers.put("MyAnswer", this::question);
        handlers.put("AnswerQuestion", this::answer);
        handlers.put("Emdadactivity", this::categories);
        // experts, calls and requests
        handlers.put("OnlineExperts", this::onlineExperts);
        handlers.put("AddCallLog", this::addCallLog);
        handlers.put("AddCallRating", this::addCallRating);
        handlers.put("getCallLog", this::callLog);
        handlers.put("GetTypeRequest", r -> json(db.getAsJsonArray("requestTypes")));
        handlers.put("EmdadapplicantRequest", this::addRequest);
        // places
        handlers.put("Places", this::places);
        handlers.put("PlaceDetails", this::placeDetails);
        handlers.put("RegisterPlace", this::registerPlace);
        // specialist services, statistics and shopping centres
        handlers.put("Inquery", this::inquiry);
        handlers.put("AgriAssignment", this::receipts);
        handlers.put("Login", this::login);
        handlers.put("GetUnit", this::statisticsUnits);
        handlers.put("GetGoods", this::goods);
        handlers.put("RAssignmentReport", r -> report(r, false));
        handlers.put("AssignmentReportUnit", r -> report(r, true));
        handlers.put("GetOstan", this::provinces);
        handlers.put("GetOstanCitys", this::cities);
        handlers.put("GetUnitType", this::unitTypes);
        handlers.put("UnitReport", this::unitReport);
        handlers.put("Payments", this::payments);
        // the market
        handlers.put("getProduct", this::products);
        handlers.put("getProductinfo", this::product);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::exchange);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ApiServer start() throws IOException {
        // the generated pictures need no display
        if (System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true");
        ApiServer apiServer = new ApiServer();
        apiServer.server.start();
        return apiServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The query and form fields of the last request to a method, or null if none came. */
    public synchronized Map<String, String> lastParams(String method) {
        return lastRequests.containsKey(method) ? lastRequests.get(method).params : null;
    }

    /** The raw body of the last request to a method (JSON bodies), or null if none came. */
    public synchronized String lastBody(String method) {
        return lastRequests.containsKey(method) ? lastRequests.get(method).body : null;
    }

    /** The last SMS code issued for a mobile number, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** How many requests came to a method. */
    public synchronized int calls(String method) {
        return calls.getOrDefault(method, 0);
    }

    /** From now on the method answers with this error status (0: as before). */
    public synchronized void fail(String method, int status) {
        if (status == 0)
            failing.remove(method);
        else
            failing.put(method, status);
    }

    /** A table's rows as they stand now (applicants, appInits, ...), as JSON text. */
    public synchronized String rows(String table) {
        return db.getAsJsonArray(table).toString();
    }

    /** Adds a row to a table as it is given (Id included), for tests that need more rows than the seed has. */
    public synchronized void addRow(String table, JsonObject row) {
        db.getAsJsonArray(table).add(row);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "خطای سرور: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0)
            exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private synchronized Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Handler handler = path.startsWith("/api/") ? handlers.get(path.substring(5)) : null;
        if (handler == null)
            return exchange.getRequestMethod().equals("GET") ? picture(path) : text(404, "یافت نشد");
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded"))
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        else if (type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        else
            request.body = new String(body, StandardCharsets.UTF_8);
        lastRequests.put(path.substring(5), request);
        calls.merge(path.substring(5), 1, Integer::sum);
        if (failing.containsKey(path.substring(5)))
            return text(failing.get(path.substring(5)), "خطای سرور");
        return handler.handle(request);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // the body starts with "--boundary", without the leading CRLF of later delimiters
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        if (start < 0)
            return;
        int position = start + boundary.length() + 2;
        while (position + 2 <= body.length && body[position] == '\r') {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), position);
            int end = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || end < 0)
                return;
            String headers = new String(body, position + 2, headersEnd - position - 2, StandardCharsets.UTF_8);
            Part part = new Part();
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    part.name = headerValue(line, "name");
                    part.fileName = headerValue(line, "filename");
                } else if (lower.startsWith("content-type"))
                    part.type = line.substring(line.indexOf(':') + 1).trim();
            }
            if (part.fileName == null)
                request.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            else
                request.files.add(part);
            position = end + delimiter.length;
        }
    }

    private static String headerValue(String header, String name) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.startsWith(name + "="))
                return item.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static Reply json(JsonElement element) {
        return new Reply(200, "application/json; charset=utf-8", element.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded files, stored pictures of applicants, and a small generated PNG for any other picture. */
    private Reply picture(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/api/Uploads/") && uploads.containsKey(name))
            return new Reply(200, uploads.get(name).type, uploads.get(name).data);
        if ((path.startsWith("/api/applicantProfilepic/") || path.startsWith("/api/EmdadapplicantProfilepic/"))
                && pictures.containsKey(name))
            return new Reply(200, "image/jpeg", pictures.get(name));
        if (!path.matches("(?i).*\\.(png|jpe?g|gif)|/api/(applicantProfilepic|EmdadapplicantProfilepic|EmdadExpertProfilePic)/.+"))
            return text(404, "یافت نشد");
        if (!generated.containsKey(path)) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(path.hashCode() | 0x404040);
            for (int x = 0; x < 8; x++)
                for (int y = 0; y < 8; y++)
                    image.setRGB(x, y, x == y ? Color.WHITE.getRGB() : color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            generated.put(path, out.toByteArray());
        }
        return new Reply(200, "image/png", generated.get(path));
    }

    // ---- data helpers ----

    private static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            object.add((String) keysAndValues[i], value == null ? JsonNull.INSTANCE
                    : value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
        }
        return object;
    }

    private static String value(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private List<JsonObject> table(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : db.getAsJsonArray(name))
            rows.add(element.getAsJsonObject());
        return rows;
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> condition) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table))
            if (condition.test(row))
                rows.add(row);
        return rows;
    }

    private JsonObject find(String table, String key, String wanted) {
        for (JsonObject row : table(table))
            if (value(row, key).equals(wanted.trim()))
                return row;
        return null;
    }

    private String insert(String table, JsonObject row) {
        int id = 0;
        for (JsonObject existing : table(table))
            id = Math.max(id, Integer.parseInt(value(existing, "Id")));
        row.addProperty("Id", String.valueOf(id + 1));
        db.getAsJsonArray(table).add(row);
        return String.valueOf(id + 1);
    }

    /** Newest first (highest Id), then the page that Skip or Counter names, 20 rows a page. */
    private static List<JsonObject> page(List<JsonObject> rows, Request request) {
        rows.sort(Comparator.comparing((JsonObject row) -> Integer.parseInt(value(row, "Id"))).reversed());
        String number = !request.get("Counter").isEmpty() ? request.get("Counter") : request.get("Skip");
        int from = (number.isEmpty() ? 0 : Integer.parseInt(digits(number))) * PAGE;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static String digits(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.trim().toCharArray())
            out.append(c >= '۰' && c <= '۹' ? (char) ('0' + c - '۰') : c >= '٠' && c <= '٩' ? (char) ('0' + c - '٠') : c);
        return out.toString();
    }

    /** Search match after trimming, ignoring case and the Arabic forms of ی and ک. */
    private static boolean matches(String text, String search) {
        return normal(text).contains(normal(search));
    }

    private static String normal(String text) {
        return digits(text).replace('ي', 'ی').replace('ك', 'ک').toLowerCase();
    }

    private static String today() {
        // Gregorian to the Persian (Jalali) calendar, as "yyyy/MM/dd"
        LocalDate date = LocalDate.now();
        int year = date.getYear(), month = date.getMonthValue();
        int[] monthStarts = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int leapYear = month > 2 ? year + 1 : year;
        long days = 355666 + 365L * year + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + date.getDayOfMonth() + monthStarts[month - 1];
        long persianYear = -1595 + 33 * (days / 12053);
        days %= 12053;
        persianYear += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            persianYear += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long persianMonth = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long persianDay = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format("%04d/%02d/%02d", persianYear, persianMonth, persianDay);
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values)
            array.add(value);
        return array;
    }

    private static String join(JsonObject row, String key) {
        List<String> values = new ArrayList<>();
        if (row.has(key))
            for (JsonElement element : row.getAsJsonArray(key))
                values.add(element.getAsString());
        return String.join(",", values);
    }

    /** Keeps the uploaded files and gives back their URLs. */
    private List<String> store(List<Part> files, String typePrefix) {
        List<String> urls = new ArrayList<>();
        for (Part part : files) {
            // a wildcard type such as "image/*" is made exact from the file name where it can be
            String guessed = java.net.URLConnection.guessContentTypeFromName(part.fileName);
            if (part.type == null || (part.type.contains("*") && guessed != null))
                part.type = guessed != null ? guessed : "application/octet-stream";
            if (!part.type.startsWith(typePrefix))
                continue;
            String extension = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "";
            String name = (uploads.size() + 1) + extension.replaceAll("[^.A-Za-z0-9]", "");
            uploads.put(name, part);
            urls.add(API + "Uploads/" + name);
        }
        return urls;
    }

    private static String fullName(JsonObject applicant) {
        return applicant == null ? "" : (value(applicant, "Name") + " " + value(applicant, "FamilyName")).trim();
    }

    private String categoryName(String code) {
        JsonObject category = find("categories", "Code", code);
        return category == null ? "" : value(category, "Name");
    }

    // ---- session and profile ----

    private Reply register(Request request) {
        String mobile = digits(request.get("mobile"));
        JsonObject applicant = find("applicants", "mobile", mobile);
        if (request.get("Type").equals("Register")) {
            // a number registered here and not yet verified gets a new code on a repeated request
            if (applicant != null && !unverified.contains(mobile))
                return text(403, "این شماره قبلا ثبت شده است");
            if (!mobile.matches("09\\d{9}") || request.get("Name").trim().isEmpty())
                return text(400, "نام و شماره موبایل معتبر لازم است");
            if (applicant == null) {
                applicant = object("Name", request.get("Name").trim(), "FamilyName", request.get("FamilyName").trim(),
                        "mobile", mobile, "Province", request.get("Province"), "City", "", "Email", "", "Activity", "0",
                        "AndroidVersion", request.get("AndroidVersion"), "Token", request.get("Token"), "ApToken", "");
                insert("applicants", applicant);
                unverified.add(mobile);
            }
        } else if (request.get("Type").equals("Login")) {
            if (applicant == null)
                return text(404, "کاربری با این شماره ثبت نشده است");
        } else
            return text(400, "نوع درخواست نامعتبر است");
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return text(200, value(applicant, "Id"));
    }

    private Reply verification(Request request) {
        String mobile = digits(request.get("mobile"));
        JsonObject applicant = find("applicants", "mobile", mobile);
        if (applicant == null || !codes.containsKey(mobile))
            return json(object("Type", "0", "Message", "برای این شماره کد تاییدی ارسال نشده است"));
        if (!codes.get(mobile).equals(digits(request.get("SmsCode"))))
            return json(object("Type", "0", "Message", "کد تایید اشتباه است"));
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        applicant.addProperty("ApToken", token);
        unverified.remove(mobile);
        return json(object("Type", value(applicant, "Id"), "Message", fullName(applicant) + " خوش آمدید", "ApToken", token));
    }

    private Reply getProfile(Request request) {
        JsonObject applicant = find("applicants", "Id", request.get("id"));
        if (applicant == null)
            return text(404, "کاربر یافت نشد");
        return json(object("Id", value(applicant, "Id"), "Name", value(applicant, "Name"),
                "FamilyName", value(applicant, "FamilyName"), "Email", value(applicant, "Email"),
                "Province", value(applicant, "Province"), "City", value(applicant, "City"),
                "Activity", value(applicant, "Activity").isEmpty() ? "0" : value(applicant, "Activity"),
                "mobile", value(applicant, "mobile")));
    }

    private Reply updateProfile(Request request) {
        JsonObject applicant = find("applicants", "Id", request.get("Id"));
        if (applicant == null)
            return json(object("Type", "0", "Message", "کاربر یافت نشد"));
        for (String key : new String[]{"Name", "FamilyName", "Email", "Province", "City", "Activity"})
            if (request.params.containsKey(key))
                applicant.addProperty(key, request.get(key).trim());
        return json(object("Type", value(applicant, "Id"), "Message", "بروزرسانی شد"));
    }

    private Reply profilePicture(Request request) {
        JsonObject applicant = find("applicants", "Id", request.get("ApplicantId"));
        if (applicant == null || request.files.isEmpty())
            return text(404, "کاربر یا تصویر یافت نشد");
        pictures.put(value(applicant, "Id"), request.files.get(0).data);
        return json(object("Type", value(applicant, "Id"), "Message", "تصویر ذخیره شد"));
    }

    /** The applicant a request names under UserId, ApplicantId or Id. */
    private JsonObject sender(Request request) {
        for (String key : new String[]{"UserId", "ApplicantId", "Id"})
            if (!request.get(key).isEmpty())
                return find("applicants", "Id", request.get(key));
        return null;
    }

    private Reply appInit(Request request) {
        JsonObject init = new JsonObject();
        for (Map.Entry<String, String> field : request.params.entrySet())
            init.addProperty(field.getKey(), field.getValue());
        init.addProperty("Date", today());
        insert("appInits", init);
        JsonObject applicant = sender(request);
        return json(object("Type", applicant == null ? "0" : value(applicant, "Id")));
    }

    private Reply fcmToken(Request request) {
        JsonObject applicant = sender(request);
        if (applicant == null)
            return json(object("Type", "0", "Message", "کاربر یافت نشد"));
        applicant.addProperty("Token", request.get("Token"));
        return json(object("Type", value(applicant, "Id")));
    }

    private Reply message(Request request) {
        if (request.get("Content").trim().isEmpty())
            return text(400, "متن پیام خالی است");
        JsonObject message = new JsonObject();
        for (Map.Entry<String, String> field : request.params.entrySet())
            message.addProperty(field.getKey(), field.getValue());
        message.addProperty("Date", today());
        return json(object("Type", insert("messages", message), "Message", "پیام شما ارسال شد"));
    }

    // ---- news, weather and camera posts ----

    private JsonObject feedItem(JsonObject row, boolean camera) {
        JsonObject applicant = camera ? find("applicants", "Id", value(row, "ApplicantId")) : null;
        return object("Id", value(row, "Id"), "Title", value(row, "Title"), "Description", value(row, "Description"),
                "Subject", camera ? null : value(row, "Subject"), "ImageUrlApi", join(row, "Images"),
                "VideoUrl", value(row, "VideoUrl"),
                "ApplicantName", camera ? fullName(applicant) : value(row, "ApplicantName"),
                "CreateDateApi", value(row, "Date"));
    }

    private Reply news(Request request) {
        String type = request.get("ContentType"), title = request.get("Title");
        JsonArray items = new JsonArray();
        for (JsonObject row : page(where("news", row -> (type.isEmpty() || type.equals("all")
                || value(row, "ContentType").equals(type))
                && (matches(value(row, "Title"), title) || matches(value(row, "Description"), title))), request))
            items.add(feedItem(row, false));
        return json(items);
    }

    private Reply cameraPosts(Request request) {
        String title = request.get("Title");
        JsonArray items = new JsonArray();
        for (JsonObject row : page(where("camera", row -> matches(value(row, "Title"), title)
                || matches(value(row, "Description"), title)), request))
            items.add(feedItem(row, true));
        return json(items);
    }

    private Reply newsDetails(Request request) {
        JsonObject row = find("news", "Id", request.get("id"));
        if (row == null && (row = find("camera", "Id", request.get("id"))) != null)
            row.addProperty("Details", "<p>" + value(row, "Description").replace("<", "&lt;") + "</p>");
        if (row == null)
            return text(404, "خبر یافت نشد");
        JsonArray details = new JsonArray();
        details.add(object("Title", value(row, "Title"), "VideoUrl", value(row, "VideoUrl"),
                "ImgUrl", join(row, "Images"), "DetailsNews", value(row, "Details")));
        return json(details);
    }

    private Reply advertisement(Request request) {
        JsonArray advertisements = db.getAsJsonArray("advertisements");
        return json(advertisements.get(advertisement++ % advertisements.size()));
    }

    private Reply weather(Request request) {
        JsonObject forecast = db.getAsJsonObject("forecasts").getAsJsonObject(digits(request.get("location")));
        if (forecast == null)
            return text(404, "پیش بینی این شهر موجود نیست");
        JsonArray days = forecast.getAsJsonArray("Days");
        JsonObject today = days.get(0).getAsJsonObject();
        JsonArray weather = new JsonArray();
        weather.add(object("CurrentTemperature", value(forecast, "Temperature"),
                "WeatherImage", API + "WeatherIcon/" + value(forecast, "Icon") + ".png",
                "LowTemperature", value(today, "Low"), "HighTemperature", value(today, "High"),
                "Condition", value(forecast, "Condition"), "Humidity", value(forecast, "Humidity"),
                "Chill", value(forecast, "Chill"), "Direction", value(forecast, "Direction"),
                "Speed", value(forecast, "Speed")));
        for (JsonElement element : days) {
            JsonObject day = element.getAsJsonObject();
            weather.add(object("WeatherImage", API + "WeatherIcon/" + value(day, "Icon") + ".png",
                    "Condition", value(day, "Condition"), "LowTemperature", value(day, "Low"),
                    "HighTemperature", value(day, "High"), "DayOfWeek", value(day, "Day")));
        }
        return json(weather);
    }

    private Reply addCameraPost(Request request) {
        if (find("applicants", "Id", request.get("ApplicantId")) == null)
            return text(404, "کاربر یافت نشد");
        if (request.files.isEmpty())
            return text(400, "تصویر یا ویدیویی ارسال نشده است");
        List<String> videos = store(request.files, "video/");
        JsonObject post = object("ApplicantId", request.get("ApplicantId").trim(), "Title", request.get("Title").trim(),
                "Description", request.get("Description").trim(), "Images", strings(store(request.files, "image/")),
                "VideoUrl", videos.isEmpty() ? "" : videos.get(0), "Date", today());
        return json(object("Type", insert("camera", post), "Message", "با موفقیت ارسال گردید"));
    }

    // ---- questions and answers ----

    private Reply questions(Request request, boolean mine) {
        String search = request.get("SearchContent"), applicantId = request.get("ApplicantId").trim();
        JsonArray items = new JsonArray();
        for (JsonObject row : page(where("questions", row -> (!mine || value(row, "ApplicantId").equals(applicantId))
                && (matches(value(row, "Title"), search) || matches(value(row, "Body"), search))), request)) {
            JsonObject applicant = find("applicants", "Id", value(row, "ApplicantId"));
            items.add(object("Id", value(row, "Id"), "Title", value(row, "Title"), "Body", value(row, "Body"),
                    "ActivityId", categoryName(value(row, "Activity")), "ImageIds", join(row, "Images"),
                    "ApplicantName", fullName(applicant),
                    "ApplicantProfilePicUrl", API + "EmdadapplicantProfilepic/" + value(row, "ApplicantId"),
                    "ApplicantProvince", applicant == null || value(applicant, "Province").isEmpty() ? "0" : value(applicant, "Province"),
                    "AnswerBody", applicant == null ? "" : value(applicant, "City"),
                    "CreateDatePersian", value(row, "Date")));
        }
        return json(items);
    }

    private Reply addQuestion(Request request) {
        if (find("applicants", "Id", request.get("ApplicantId")) == null)
            return text(404, "کاربر یافت نشد");
        if (request.get("Title").trim().isEmpty() && request.files.isEmpty())
            return text(400, "عنوان سوال خالی است");
        JsonObject question = object("ApplicantId", request.get("ApplicantId").trim(), "Title", request.get("Title").trim(),
                "Body", request.get("Body").trim(), "Activity", request.get("Activity").trim(),
                "ExpertId", request.get("ExpertId").trim(), "Token", request.get("Token"),
                "Images", strings(store(request.files, "image/")), "Date", today(), "Answers", new JsonArray());
        return json(object("Type", insert("questions", question), "Message", "سوال شما ثبت شد"));
    }

    private Reply question(Request request) {
        JsonObject question = find("questions", "Id", request.get("id"));
        if (question == null)
            return text(404, "سوال یافت نشد");
        JsonObject applicant = find("applicants", "Id", value(question, "ApplicantId"));
        JsonArray answers = new JsonArray();
        for (JsonElement element : question.getAsJsonArray("Answers")) {
            JsonObject answer = element.getAsJsonObject();
            JsonObject expert = find("experts", "Id", value(answer, "ExpertId"));
            boolean byApplicant = expert == null;
            answers.add(object("ExpertId", byApplicant ? "0" : value(expert, "Id"),
                    "Name", byApplicant ? fullName(find("applicants", "Id", value(answer, "ApplicantId"))) : value(expert, "Name"),
                    "Body", value(answer, "Body"), "CreateDatePersian", value(answer, "Date"),
                    "ExpertProfilePicUrl", API + "EmdadExpertProfilePic/" + (byApplicant ? value(answer, "ApplicantId") : value(expert, "Id")),
                    "ExpertIsOnline", byApplicant ? "false" : value(expert, "Online"),
                    "ExpertMobile", byApplicant ? "" : value(expert, "Mobile"),
                    "ActivityId", value(question, "Activity")));
        }
        return json(object("Id", value(question, "Id"), "ApplicantId", value(question, "ApplicantId"),
                "ImageIds", join(question, "Images"), "Title", value(question, "Title"), "Body", value(question, "Body"),
                "CreateDatePersian", value(question, "Date"),
                "ApplicantProfilePicUrl", API + "EmdadapplicantProfilepic/" + value(question, "ApplicantId"),
                "ApplicantName", fullName(applicant), "Answers", answers));
    }

    private Reply answer(Request request) {
        JsonObject question = find("questions", "Id", request.get("Id"));
        if (question == null)
            return text(404, "سوال یافت نشد");
        if (!value(question, "ApplicantId").equals(request.get("ApplicantId").trim()))
            return text(403, "فقط پرسشگر می تواند پاسخ دهد");
        if (request.get("Answer").trim().isEmpty())
            return text(400, "متن پاسخ خالی است");
        question.getAsJsonArray("Answers").add(object("ExpertId", "0", "ApplicantId", request.get("ApplicantId").trim(),
                "Body", request.get("Answer").trim(), "Date", today()));
        return text(200, "پاسخ شما با موفقیت ثبت شد");
    }

    private Reply categories(Request request) {
        JsonArray items = new JsonArray();
        for (JsonObject row : table("categories")) {
            JsonObject item = row.deepCopy();
            item.addProperty("ImageUrl", API + "CategoryImage/" + value(row, "Code") + ".png");
            items.add(item);
        }
        return json(items);
    }

    // ---- experts, calls and requests ----

    private JsonObject expertItem(JsonObject expert) {
        String id = value(expert, "Id");
        List<JsonObject> calls = where("callLogs", call -> value(call, "ExpertId").equals(id));
        BigDecimal rateSum = BigDecimal.ZERO;
        int rated = 0, replies = 0;
        for (JsonObject call : calls)
            if (!value(call, "Rate").isEmpty()) {
                rateSum = rateSum.add(new BigDecimal(value(call, "Rate")));
                rated++;
            }
        for (JsonObject question : table("questions"))
            for (JsonElement answer : question.getAsJsonArray("Answers"))
                if (value(answer.getAsJsonObject(), "ExpertId").equals(id))
                    replies++;
        return object("Id", id, "Name", value(expert, "Name"), "ImageUrl", API + "EmdadExpertProfilePic/" + id,
                "Education", value(expert, "Education"), "Mobile", value(expert, "Mobile"), "City", value(expert, "City"),
                "Rate", rated == 0 ? "0" : rateSum.divide(BigDecimal.valueOf(rated), 1, java.math.RoundingMode.HALF_UP).toString(),
                "CallCount", calls.size(), "ReplyCount", replies, "Biography", value(expert, "Biography"));
    }

    private Reply onlineExperts(Request request) {
        String group = request.get("Group").trim();
        JsonArray items = new JsonArray();
        for (JsonObject expert : page(where("experts", expert -> expert.get("Online").getAsBoolean()
                && (group.isEmpty() || expert.getAsJsonArray("Groups").contains(new JsonPrimitive(group)))), request))
            items.add(expertItem(expert));
        return json(object("List", items));
    }

    private Reply addCallLog(Request request) {
        JsonObject expert = find("experts", "Id", request.get("ExpertId"));
        if (expert == null)
            expert = find("experts", "Mobile", digits(request.get("ExpertMobile")));
        if (expert == null || !digits(request.get("CallTime")).matches("\\d+"))
            return json(object("Type", "0", "Message", "کارشناس یا مدت تماس نامعتبر است"));
        JsonObject call = object("ApplicantId", request.get("ApplicantId").trim(),
                "ApplicantMobile", digits(request.get("ApplicantMobile")), "ExpertId", value(expert, "Id"),
                "ExpertMobile", value(expert, "Mobile"), "GroupId", request.get("GroupId").trim(),
                "CallTime", digits(request.get("CallTime")), "Date", today(), "Rate", "");
        return json(object("Type", insert("callLogs", call)));
    }

    private Reply addCallRating(Request request) {
        JsonObject call = find("callLogs", "Id", request.get("CallId"));
        if (call == null)
            return text(404, "تماس یافت نشد");
        if (!digits(request.get("CallRate")).matches("[1-5]"))
            return text(400, "امتیاز باید بین ۱ و ۵ باشد");
        call.addProperty("Rate", digits(request.get("CallRate")));
        return json(object("Type", value(call, "Id"), "Message", "امتیاز ثبت شد"));
    }

    private Reply callLog(Request request) {
        // Type names the field to filter on (the app sends "ApplicantId")
        String field = request.get("Type").isEmpty() ? "ApplicantId" : request.get("Type");
        String wanted = request.get(field).trim();
        JsonArray items = new JsonArray();
        for (JsonObject call : page(where("callLogs", call -> value(call, field).equals(wanted)), request)) {
            JsonObject expert = find("experts", "Id", value(call, "ExpertId"));
            long minutes = (Long.parseLong(value(call, "CallTime")) + 59) / 60;
            items.add(object("ExpertId", value(expert, "Id"), "ExpertName", value(expert, "Name"),
                    "GroupName", categoryName(value(call, "GroupId")), "Date", value(call, "Date"),
                    "CallTime", value(call, "CallTime"), "Price", minutes * Long.parseLong(value(expert, "Price")),
                    "ExpertImage", API + "EmdadExpertProfilePic/" + value(expert, "Id"),
                    "ActivityId", value(call, "GroupId"), "ExpertMobile", value(expert, "Mobile"),
                    "ExpertIsOnline", value(expert, "Online")));
        }
        return json(items);
    }

    private Reply addRequest(Request request) {
        if (find("applicants", "Id", request.get("ApplicantId")) == null)
            return text(404, "کاربر یافت نشد");
        String position = digits(request.get("RequestType"));
        JsonArray types = db.getAsJsonArray("requestTypes");
        if (!position.matches("\\d+") || Integer.parseInt(position) < 1 || Integer.parseInt(position) > types.size())
            return text(400, "نوع درخواست را انتخاب کنید");
        JsonObject row = object("ApplicantId", request.get("ApplicantId").trim(), "ExpertId", request.get("ExpertId").trim(),
                "RequestTypeId", value(types.get(Integer.parseInt(position) - 1).getAsJsonObject(), "Id"),
                "Description", request.get("Description").trim(), "Token", request.get("Token"),
                "Images", strings(store(request.files, "image/")), "Date", today());
        return json(object("Type", insert("requests", row), "Message", "درخواست شما ثبت شد"));
    }

    // ---- places ----

    private String placeType(JsonObject place) {
        JsonArray types = db.getAsJsonArray("placeTypes");
        String index = value(place, "PlaceType");
        return index.matches("\\d+") && Integer.parseInt(index) >= 1 && Integer.parseInt(index) <= types.size()
                ? types.get(Integer.parseInt(index) - 1).getAsString() : "";
    }

    private Reply places(Request request) {
        String title = request.get("Title"), type = request.get("UnitName").trim(), province = request.get("CityName").trim();
        List<JsonObject> rows = where("places", place -> matches(value(place, "Name"), title)
                && (type.isEmpty() || placeType(place).equals(type))
                && (province.isEmpty() || value(place, "Province").equals(province)));
        // the map shows every match at once; the list pages
        if (!request.get("type").equals("map"))
            rows = page(rows, request);
        JsonArray items = new JsonArray();
        for (JsonObject place : rows)
            items.add(object("Id", value(place, "Id"), "Name", value(place, "Name"), "City", value(place, "City"),
                    "TypeUnitName", placeType(place), "ImageUrl", API + "PlaceImage/" + value(place, "Id") + ".jpg",
                    "Latitude", value(place, "Latitude"), "Longitude", value(place, "Longitude")));
        return json(items);
    }

    private Reply placeDetails(Request request) {
        JsonObject place = find("places", "Id", request.get("id"));
        if (place == null)
            return text(404, "مکان یافت نشد");
        JsonObject details = new JsonObject();
        for (String key : new String[]{"Address", "Phone", "Website", "ZipCode", "WorkingHours", "Services", "Description"})
            details.add(key, place.has(key) ? place.get(key) : JsonNull.INSTANCE);
        JsonArray array = new JsonArray();
        array.add(details);
        return json(array);
    }

    private Reply registerPlace(Request request) {
        JsonObject place = JsonParser.parseString(request.body).getAsJsonObject();
        if (value(place, "Name").trim().isEmpty() || placeType(place).isEmpty())
            return text(400, "نام و نوع مکان را وارد کنید");
        if (!value(place, "Latitude").matches("-?\\d+(\\.\\d+)?") || Double.parseDouble(value(place, "Latitude")) == 0) {
            place.addProperty("Latitude", "0");
            place.addProperty("Longitude", "0");
        }
        place.addProperty("WorkingHours", "");
        String id = insert("places", place);
        return text(200, "مکان «" + value(place, "Name").trim() + "» با شماره " + id + " ثبت شد");
    }

    // ---- specialist services, statistics and shopping centres ----

    private Reply inquiry(Request request) {
        JsonObject farmer = find("farmers", "NationalCode", digits(request.get("code")));
        if (farmer == null)
            return text(404, "کشاورزی با این کد ملی یافت نشد");
        return json(farmer);
    }

    private String unitName(String code) {
        JsonObject unit = find("units", "Code", code);
        return unit == null ? "" : value(unit, "Name");
    }

    private static String amount(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal number(JsonObject row, String key) {
        return new BigDecimal(value(row, key));
    }

    private Reply receipts(Request request) {
        String customer = request.get("agriId").trim(), crop = request.get("code").trim();
        if (find("farmers", "CustomerId", customer) == null)
            return text(404, "کشاورز یافت نشد");
        JsonArray receipts = new JsonArray();
        for (JsonObject purchase : where("purchases", row -> value(row, "CustomerId").equals(customer)
                && value(row, "GoodsCode").startsWith(crop)))
            receipts.add(object("Name", unitName(value(purchase, "UnitCode")), "TotalValue", value(purchase, "Value"),
                    "BoxerNetWeightLoss", value(purchase, "BoxerNetWeightLoss"), "BaggingWeight", value(purchase, "BaggingWeight"),
                    "TotalPrice", amount(number(purchase, "Value").multiply(number(purchase, "UnitPrice"))),
                    "WeightsBillNumber", value(purchase, "WeightsBillNumber"), "CarNumber", value(purchase, "CarNumber"),
                    "Date", value(purchase, "Date"), "SystemCartableUserName", value(purchase, "SystemCartableUserName")));
        return json(receipts);
    }

    /** Statistics credentials: "UserName" (Login) or "Username" (the reports), password trimmed. */
    private boolean signedIn(Request request) {
        String user = request.params.containsKey("UserName") ? request.get("UserName") : request.get("Username");
        JsonObject account = find("statisticsUsers", "UserName", user);
        return account != null && value(account, "Password").equals(request.get("Password").trim());
    }

    private static final String WRONG_LOGIN = "نام کاربری یا رمز عبور اشتباه است";

    private Reply login(Request request) {
        return json(signedIn(request) ? object("Type", "200", "Message", "ورود موفق")
                : object("Type", "401", "Message", WRONG_LOGIN));
    }

    private Reply statisticsUnits(Request request) {
        if (!signedIn(request))
            return text(401, WRONG_LOGIN);
        JsonArray units = new JsonArray();
        units.add(object("Code", "0", "Name", "لطفا استان را انتخاب کنید"));
        for (JsonObject province : table("provinces"))
            units.add(province);
        return json(units);
    }

    private Reply goods(Request request) {
        String crop = request.get("code").trim();
        return json(listOf(where("goods", row -> value(row, "Code").startsWith(crop))));
    }

    private static JsonArray listOf(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows)
            array.add(row);
        return array;
    }

    /**
     * Purchases of the goods asked (a crop code, or the varieties picked in the goods filter)
     * between the dates asked ("yyyy/MM/dd", either may be empty), summed per province, or per
     * centre of the unit asked.
     */
    private Reply report(Request request, boolean perCentre) {
        if (!signedIn(request))
            return text(401, WRONG_LOGIN);
        String goods = request.get("AssignmentDetailGoodsCode").trim(), unit = request.get("UnitCodeStartsWith").trim();
        String from = digits(request.get("AssignmentFromDate")), to = digits(request.get("AssignmentToDate"));
        Map<String, BigDecimal[]> groups = new LinkedHashMap<>();
        for (JsonObject purchase : where("purchases", row -> startsWithAny(value(row, "GoodsCode"), goods)
                && (!perCentre || value(row, "UnitCode").startsWith(unit))
                && (from.isEmpty() || value(row, "Date").compareTo(from) >= 0)
                && (to.isEmpty() || value(row, "Date").compareTo(to) <= 0))) {
            String code = value(purchase, "UnitCode");
            String group = perCentre ? unitName(code) : value(find("provinces", "Code", code.substring(0, 2)), "Name");
            BigDecimal[] sums = groups.computeIfAbsent(group, key ->
                    new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            sums[0] = sums[0].add(number(purchase, "Value"));
            sums[1] = sums[1].add(number(purchase, "BoxerNetWeightLoss"));
            sums[2] = sums[2].add(number(purchase, "Value").multiply(number(purchase, "UnitPrice")));
            sums[3] = sums[3].add(BigDecimal.ONE);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, BigDecimal[]> group : groups.entrySet())
            rows.add(object("UnitTypeName", null, "UnitName", group.getKey(), "Value", amount(group.getValue()[0]),
                    "BoxerNetWeightLoss", amount(group.getValue()[1]), "TotalPrice", amount(group.getValue()[2]),
                    "rowCount", amount(group.getValue()[3])));
        return json(rows);
    }

    /** Whether the code starts with one of the codes asked: one code, or the goods filter's "1101,1102,". */
    private static boolean startsWithAny(String code, String codes) {
        for (String prefix : codes.split(","))
            if (code.startsWith(prefix.trim()))
                return true;
        return false;
    }

    private Reply provinces(Request request) {
        String code = request.get("code").trim();
        return json(listOf(where("provinces", row -> value(row, "Code").startsWith(code))));
    }

    private Reply cities(Request request) {
        String province = request.get("Code").trim();
        return json(listOf(where("cities", row -> !province.isEmpty() && value(row, "Code").startsWith(province))));
    }

    private Reply unitTypes(Request request) {
        // open to everyone; a user name that is sent must come with its password
        if (!request.get("Username").isEmpty() && !signedIn(request))
            return text(401, WRONG_LOGIN);
        return json(db.getAsJsonArray("unitTypes"));
    }

    /** ActiveStatus: 0 all, 1 active, 2 inactive; unit codes start with their province and city codes. */
    private Reply unitReport(Request request) {
        String status = request.get("ActiveStatus").trim(), type = request.get("UnitTypeCodes").trim();
        String province = request.get("UnitCodes").trim(), city = request.get("UnitPriorCodes").trim();
        JsonArray items = new JsonArray();
        for (JsonObject unit : where("units", row -> (type.isEmpty() || value(row, "UnitType").equals(type))
                && value(row, "Code").startsWith(province) && value(row, "Code").startsWith(city)
                && (!status.equals("1") || row.get("Active").getAsBoolean())
                && (!status.equals("2") || !row.get("Active").getAsBoolean())))
            items.add(object("Name", value(unit, "Name"),
                    "UnitTypeName", value(find("unitTypes", "UnitCode", value(unit, "UnitType")), "UnitName"),
                    "Tel", value(unit, "Tel"), "ActiveStatusName", unit.get("Active").getAsBoolean() ? "فعال" : "غیرفعال",
                    "HumidityTypeName", value(unit, "HumidityTypeName"), "Address", value(unit, "Address")));
        return json(items);
    }

    private Reply payments(Request request) {
        String applicant = request.get("ApplicantId").trim();
        JsonArray items = new JsonArray();
        for (JsonObject payment : page(where("payments", row -> value(row, "ApplicantId").equals(applicant)), request))
            items.add(object("Id", value(payment, "Id"), "RefId", value(payment, "RefId"),
                    "CreateDate", value(payment, "CreateDate"), "Price", value(payment, "Price")));
        return json(items);
    }

    // ---- the market ----

    private static JsonObject productItem(JsonObject product) {
        return object("Id", value(product, "Id"), "Name", value(product, "Name"), "Price", value(product, "Price"),
                "Discount", value(product, "Discount"), "ImageFilePath", value(product, "ImageFilePath"),
                "Description", value(product, "Description"));
    }

    private Reply products(Request request) {
        JsonArray categories = new JsonArray();
        for (JsonObject category : table("productCategories")) {
            JsonArray products = new JsonArray();
            for (JsonObject product : where("products", row -> value(row, "CategoryId").equals(value(category, "Id"))))
                products.add(productItem(product));
            categories.add(object("Id", value(category, "Id"), "Name", value(category, "Name"), "ProductModel", products));
        }
        return json(categories);
    }

    private Reply product(Request request) {
        JsonObject product = find("products", "Id", request.get("id"));
        if (product == null)
            return text(404, "محصول یافت نشد");
        JsonArray similar = new JsonArray();
        for (JsonObject other : where("products", row -> value(row, "CategoryId").equals(value(product, "CategoryId"))
                && !value(row, "Id").equals(value(product, "Id"))))
            similar.add(productItem(other));
        JsonObject info = productItem(product);
        info.add("ImageIds", product.getAsJsonArray("Images"));
        info.add("SimilarProds", similar);
        return json(info);
    }
}
