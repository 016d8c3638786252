// Replacement for the school portal API ("/NoorSpace" of the app's api): sign-in with captcha, sessions, and each account's portal data from stubs/data/noorspace.json.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Every request names a "type". "login" checks id and password; an account with a "captcha" in
 * the data first gets a challenge (captcha: a Base64 PNG of that text, with cookies and data naming
 * it) and signs in when the same cookies and data come back with the typed text. A signed-in login
 * answers name, cookies and data, which the other types (marks with semester, homeworks, exams,
 * calendar, messages, notifications, homeworkDetails with code, examDetails with code and school)
 * must send back with the id. A login that brings a live session's cookies renews it at once.
 */
public class NoorSpaceHandler implements HttpHandler {

    /** Glyphs of the digits 0-9, five bits a row, seven rows. */
    private static final int[][] DIGITS = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};

    private final JsonObject portal;
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A signed-in session, or a captcha challenge while captcha is set. */
    private static class Session {
        String id, data, captcha;
    }

    public NoorSpaceHandler() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream("stubs/data/noorspace.json"), StandardCharsets.UTF_8)) {
            portal = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Form.of(exchange);
        JsonObject answer;
        synchronized (this) {
            answer = answer(params);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(Map<String, String> params) {
        String type = params.getOrDefault("type", "");
        String id = params.getOrDefault("id", "");
        String cookies = params.getOrDefault("cookies", "");
        JsonObject account = null;
        for (JsonElement element : portal.getAsJsonArray("accounts"))
            if (element.getAsJsonObject().get("id").getAsString().equals(id))
                account = element.getAsJsonObject();

        if (type.equals("login"))
            return login(account, params);

        Session session = sessions.get(cookies);
        if (account == null || session == null || session.captcha != null || !session.id.equals(id)
                || !session.data.equals(params.getOrDefault("data", "")))
            return failure("session");

        JsonObject answer = success(cookies);
        JsonObject details = account.getAsJsonObject("details");
        String code = params.getOrDefault("code", "");
        switch (type) {
            case "marks":
                int current = account.get("currentSemester").getAsInt();
                int semester = Integer.parseInt(params.getOrDefault("semester", "-1"));
                if (semester == -1)
                    semester = current;
                // The semester in force comes first, which the app keeps when it has none stored.
                JsonArray semesters = new JsonArray();
                for (JsonElement element : portal.getAsJsonArray("semesters"))
                    if (element.getAsJsonObject().get("id").getAsInt() == current)
                        semesters.add(element);
                for (JsonElement element : portal.getAsJsonArray("semesters"))
                    if (element.getAsJsonObject().get("id").getAsInt() != current)
                        semesters.add(element);
                JsonObject marks = account.getAsJsonObject("marks");
                answer.add("marks", marks.has(String.valueOf(semester)) ? marks.get(String.valueOf(semester)) : new JsonArray());
                answer.add("semesters", semesters);
                return answer;
            case "homeworks":
            case "exams":
            case "calendar":
            case "notifications":
                answer.add(type, account.get(type));
                return answer;
            case "messages":
                answer.add("received", account.getAsJsonObject("messages").get("received"));
                answer.add("sent", account.getAsJsonObject("messages").get("sent"));
                return answer;
            case "homeworkDetails":
                if (!details.getAsJsonObject("homeworks").has(code))
                    return failure("notFound");
                answer.add("homework", details.getAsJsonObject("homeworks").get(code));
                return answer;
            case "examDetails":
                // An exam's details are given only for the school that held it.
                for (JsonElement element : account.getAsJsonArray("exams")) {
                    JsonObject exam = element.getAsJsonObject();
                    if (exam.get("code").getAsString().equals(code)
                            && exam.get("school").getAsString().equals(params.getOrDefault("school", ""))
                            && details.getAsJsonObject("exams").has(code)) {
                        answer.add("exam", details.getAsJsonObject("exams").get(code));
                        return answer;
                    }
                }
                return failure("notFound");
            default:
                return failure("notFound");
        }
    }

    private JsonObject login(JsonObject account, Map<String, String> params) {
        if (account == null || !account.get("password").getAsString().equals(params.getOrDefault("password", "")))
            return failure("wrongInputs");
        String id = account.get("id").getAsString();
        String cookies = params.getOrDefault("cookies", "");
        Session session = sessions.get(cookies);
        if (session != null && session.id.equals(id)) {
            if (session.captcha == null)
                return signedIn(account, cookies, session);
            // The answer to a challenge: right or wrong, the challenge is used up.
            sessions.remove(cookies);
            if (!session.data.equals(params.getOrDefault("data", ""))
                    || !session.captcha.equalsIgnoreCase(params.getOrDefault("captcha", "").trim()))
                return failure("wrongCaptcha");
        } else if (account.has("captcha")) {
            Session challenge = new Session();
            challenge.id = id;
            challenge.data = token();
            challenge.captcha = account.get("captcha").getAsString();
            String challengeCookies = "NoorSpace.Session=" + token();
            sessions.put(challengeCookies, challenge);
            JsonObject answer = success(challengeCookies);
            answer.addProperty("captcha", image(challenge.captcha));
            answer.addProperty("data", challenge.data);
            answer.addProperty("name", "");
            return answer;
        }
        Session signedIn = new Session();
        signedIn.id = id;
        signedIn.data = token();
        String newCookies = "NoorSpace.Session=" + token();
        sessions.put(newCookies, signedIn);
        return signedIn(account, newCookies, signedIn);
    }

    private JsonObject signedIn(JsonObject account, String cookies, Session session) {
        JsonObject answer = success(cookies);
        answer.addProperty("captcha", "");
        answer.addProperty("data", session.data);
        answer.addProperty("name", account.get("name").getAsString());
        return answer;
    }

    private JsonObject success(String cookies) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.addProperty("message", "");
        answer.addProperty("cookies", cookies);
        return answer;
    }

    private JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.addProperty("message", portal.getAsJsonObject("messages").get(message).getAsString());
        return answer;
    }

    private String token() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b));
        return token.toString();
    }

    /**
     * Draws the captcha's digits (other characters are left blank) dark on light, with a few
     * random light-grey dots, as a Base64 PNG.
     */
    private String image(String text) {
        int scale = 5, width = text.length() * 6 * scale + 2 * scale, height = 9 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, random.nextInt(8) == 0 ? 0xC8C8C8 : 0xF5F5F5);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9')
                continue;
            int[] glyph = DIGITS[c - '0'];
            for (int row = 0; row < 7; row++)
                for (int column = 0; column < 5; column++)
                    if ((glyph[row] & (16 >> column)) != 0)
                        for (int dx = 0; dx < scale; dx++)
                            for (int dy = 0; dy < scale; dy++)
                                image.setRGB(scale + (i * 6 + column) * scale + dx, scale + row * scale + dy, 0x1A237E);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            return "";
        }
    }
}
