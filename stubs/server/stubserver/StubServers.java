// Stand-in for the two servers the app calls and that can't be had here: the TV listings API with
// its image hosts, and the app's own server. It answers as an HTTP proxy, so the app's URLs stay as
// they are: point http.proxyHost/http.proxyPort at it. Listings come from data.json beside this
// file, with airing times made relative to now; users, reminders, ratings and posted questions are
// kept in memory. Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
// -Dexec.mainClass=stubserver.StubServers (port 8080)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServers implements HttpHandler {
    private static StubServers running;

    private final JSONObject data;
    private final Map<String, JSONObject> programs = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final List<JSONObject> questions = new ArrayList<>();
    private final List<JSONArray> reminders = new ArrayList<>();
    private int reminderIds = 0;
    private HttpServer server;

    /** A reply other than 200, such as 400 for an unknown zip code or 404 for an unknown program. */
    private static class Status extends Exception {
        final int code;

        Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    StubServers() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("programs");
        for (int i = 0; i < list.length(); i++) {
            programs.put(list.getJSONObject(i).getString("tmsId"), list.getJSONObject(i));
        }
        list = data.getJSONArray("questions");
        for (int i = 0; i < list.length(); i++) {
            questions.add(list.getJSONObject(i).put("rating", 0));
        }
        list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
        }
    }

    /** Starts the stand-in once on a free loopback port and points this JVM's HTTP proxy at it. */
    public static synchronized void startAsProxy() throws IOException, JSONException {
        if (running == null) {
            running = new StubServers();
            running.listen(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StubServers().listen(port);
        System.out.println("Listening as an HTTP proxy on 127.0.0.1:" + port);
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json";
        byte[] body;
        try {
            URI uri = URI.create(exchange.getRequestURI().toString());
            String host = uri.getHost() == null ? "" : uri.getHost();
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (host.equals("ntvb.tmsimg.com") || host.equals("images.example")) {
                type = "image/png";
                body = image(uri.getPath().substring(1));
            } else if (host.equals("data.tmsapi.com")) {
                body = listings(uri.getPath().replaceFirst("^/v1(\\.1)?/", ""), params(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } else {
                body = appServer(uri.getPath().substring(1), uri.getRawQuery(), posted).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status e) {
            code = e.code;
            body = new byte[0];
        } catch (JSONException | IllegalArgumentException e) {
            code = 400;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // TV listings API

    private String listings(String path, Map<String, String> query) throws Status, JSONException {
        String[] parts = path.split("/");
        if (path.equals("lineups")) {
            JSONArray lineups = data.getJSONObject("lineups").optJSONArray(String.valueOf(query.get("postalCode")));
            if (lineups == null) {
                throw new Status(400);
            }
            return lineups.toString();
        }
        if (parts.length == 3 && parts[0].equals("lineups") && parts[2].equals("channels")) {
            JSONArray stations = data.getJSONObject("lineupStations").optJSONArray(parts[1]);
            if (stations == null) {
                throw new Status(404);
            }
            JSONArray channels = new JSONArray();
            for (int i = 0; i < stations.length(); i++) {
                String station = stations.getString(i);
                channels.put(new JSONObject().put("stationId", station)
                        .put("channel", data.getJSONObject("stations").getString(station))
                        .put("preferredImage", new JSONObject().put("uri", "s/" + station + ".png")));
            }
            return channels.toString();
        }
        if (parts.length == 2 && path.equals("programs/search")) {
            String words = String.valueOf(query.get("q")).toLowerCase(Locale.US);
            JSONArray hits = new JSONArray();
            for (JSONObject program : programs.values()) {
                if (program.getString("title").toLowerCase(Locale.US).contains(words)) {
                    hits.put(new JSONObject().put("program", summary(program)));
                }
            }
            return new JSONObject().put("hits", hits).toString();
        }
        JSONObject program = parts.length >= 2 && parts[0].equals("programs") ? programs.get(parts[1]) : null;
        if (program == null) {
            throw new Status(404);
        }
        if (parts.length == 3 && parts[2].equals("images")) {
            return new JSONArray().put(new JSONObject().put("uri", program.getString("image"))).toString();
        }
        return details(program).toString();
    }

    private JSONObject summary(JSONObject program) throws JSONException {
        JSONObject summary = new JSONObject().put("tmsId", program.getString("tmsId"))
                .put("title", program.getString("title"))
                .put("preferredImage", new JSONObject().put("uri", program.getString("image")));
        if (program.has("seriesId")) {
            summary.put("seriesId", program.getString("seriesId"));
        }
        return summary;
    }

    private JSONObject details(JSONObject program) throws JSONException {
        JSONObject details = summary(program).put("genres", program.getJSONArray("genres"));
        for (String field : new String[] {"releaseDate", "longDescription"}) {
            if (program.has(field)) {
                details.put(field, program.getString(field));
            }
        }
        for (String[] field : new String[][] {{"recommendations", "title"}, {"cast", "name"}}) {
            JSONArray names = program.optJSONArray(field[0]);
            if (names != null) {
                JSONArray objects = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    objects.put(new JSONObject().put(field[1], names.getString(i)));
                }
                details.put(field[0], objects);
            }
        }
        return details;
    }

    private byte[] image(String uri) throws Status, IOException {
        boolean known = uri.matches("s/\\d+\\.png");
        for (JSONObject program : programs.values()) {
            known |= uri.equals(program.optString("image"));
        }
        if (!known) {
            throw new Status(404);
        }
        // Each known image path gets an 8x8 PNG filled with one colour taken from the path's hash,
        // so the same path always yields the same colour. A real image host would serve the
        // artwork itself.
        BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int colour = uri.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                picture.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    // The app's server

    private String appServer(String name, String rawQuery, String posted) throws JSONException {
        JSONObject in = posted.trim().isEmpty() ? new JSONObject() : new JSONObject(posted);
        Map<String, String> query = params(rawQuery);
        switch (name) {
            case "produce_server_on":
                return new JSONObject().put("production", false).toString();
            case "new_user_tekgroup":
                return newUser(in).toString();
            case "login_tekgroup":
                return login(in).toString();
            case "update_email":
            case "update_phone":
            case "update_zipcode":
                return update(in, name.equals("update_phone") ? "phonenumber" : name.substring(7)).toString();
            case "get_reminder":
                return getReminders(in).toString();
            case "add_reminder":
            case "remove_reminder":
                return setReminder(in, name.equals("add_reminder")).toString();
            case "game_finish":
                return gameFinish(in).toString();
            case "get_questions":
                return getQuestions(query.get("tmsid"), query.get("sid")).toString();
            case "post_question":
                return postQuestion(in).toString();
            case "rate_question":
            case "down_rate_question":
                return rate(query.get("questionid"), name.equals("rate_question") ? 1 : -1).toString();
            default:
                return airings(name, rawQuery).toString();
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    private JSONObject newUser(JSONObject in) throws JSONException {
        String username = in.optString("username");
        if (username.isEmpty() || in.optString("password").isEmpty()) {
            return error("Username and password are required");
        }
        if (users.containsKey(username)) {
            return error("Username " + username + " is taken");
        }
        JSONObject user = new JSONObject();
        for (String field : new String[] {"username", "password", "email", "phonenumber", "zipcode", "lineupId"}) {
            user.put(field, in.optString(field));
        }
        user.put("total_points", in.optInt("total_points")).put("game_played", in.optInt("game_played"))
                .put("badges", in.optInt("badges"));
        users.put(username, user);
        return new JSONObject().put("username", username);
    }

    /** The user whose name and password the request carries, or null. */
    private JSONObject signedIn(JSONObject in) {
        JSONObject user = users.get(in.optString("username"));
        return user != null && user.optString("password").equals(in.optString("password")) ? user : null;
    }

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = signedIn(in);
        if (user == null) {
            return error("Wrong username or password");
        }
        JSONArray mine = getReminders(in).getJSONArray("DATA");
        JSONArray likes = new JSONArray();
        for (int i = 0; i < mine.length(); i++) {
            likes.put(mine.getJSONArray(i).getString(3));
        }
        return new JSONObject(user.toString()).put("likes", likes).put("timezone", "0");
    }

    private JSONObject update(JSONObject in, String field) throws JSONException {
        JSONObject user = users.get(in.optString("username"));
        if (user == null) {
            return error("Unknown user");
        }
        user.put(field, in.optString(field));
        return new JSONObject().put(field, user.getString(field));
    }

    private JSONObject getReminders(JSONObject in) throws JSONException {
        JSONObject user = signedIn(in);
        if (user == null) {
            return error("Wrong username or password");
        }
        JSONArray list = new JSONArray();
        for (JSONArray reminder : reminders) {
            if (reminder.getString(1).equals(user.getString("username"))) {
                list.put(reminder);
            }
        }
        return new JSONObject().put("DATA", list);
    }

    private JSONObject setReminder(JSONObject in, boolean add) throws JSONException {
        JSONObject user = signedIn(in);
        JSONObject program = programs.get(in.optString("tmsId"));
        if (user == null || program == null) {
            return error(user == null ? "Wrong username or password" : "Unknown program");
        }
        String username = user.getString("username");
        for (int i = reminders.size() - 1; i >= 0; i--) {
            if (reminders.get(i).getString(1).equals(username) && reminders.get(i).getString(4).equals(program.getString("tmsId"))) {
                reminders.remove(i);
            }
        }
        if (add) {
            JSONArray airing = program.getJSONArray("airings").getJSONArray(0);
            reminders.add(new JSONArray().put(++reminderIds).put(username).put(time(airing.getInt(1)))
                    .put(in.optString("showName")).put(program.getString("tmsId")));
        }
        return getReminders(in);
    }

    private JSONObject gameFinish(JSONObject in) throws JSONException {
        JSONObject user = users.get(in.optString("username"));
        if (user == null) {
            return error("Unknown user");
        }
        user.put("total_points", user.getInt("total_points") + in.optInt("points"))
                .put("badges", user.getInt("badges") + in.optInt("badges"))
                .put("game_played", user.getInt("game_played") + 1);
        return new JSONObject().put("total_points", user.getInt("total_points"));
    }

    private JSONArray getQuestions(String tmsid, String sid) throws JSONException {
        JSONArray asked = new JSONArray();
        for (JSONObject question : questions) {
            boolean ofProgram = question.getString("tmsid").equals(tmsid)
                    || (sid != null && !sid.isEmpty() && question.getString("sid").equals(sid));
            if (ofProgram && asked.length() < 5) {
                asked.put(question);
            }
        }
        return asked;
    }

    private JSONObject postQuestion(JSONObject in) throws JSONException {
        JSONObject question = new JSONObject().put("_id", "q" + (questions.size() + 1))
                .put("content", in.optString("contentBody"));
        for (String field : new String[] {"correct", "wrong1", "wrong2", "wrong3"}) {
            question.put(field, in.optString(field));
        }
        for (String field : new String[] {"content", "correct", "wrong1", "wrong2", "wrong3"}) {
            if (question.getString(field).trim().isEmpty()) {
                return error("The question and all four answers are required");
            }
        }
        question.put("tmsid", in.optString("tmsid")).put("sid", in.optString("sid")).put("rating", 0);
        questions.add(question);
        return question;
    }

    private JSONObject rate(String id, int step) throws JSONException {
        for (JSONObject question : questions) {
            if (question.getString("_id").equals(id)) {
                question.put("rating", question.getInt("rating") + step);
                return new JSONObject().put("_id", id).put("rating", question.getInt("rating"));
            }
        }
        return error("Unknown question");
    }

    /** Airings of the genre's programs, on the lineup's stations when a lineup is given. */
    private JSONArray airings(String genre, String lineupId) throws JSONException {
        JSONArray stations = lineupId == null ? null : data.getJSONObject("lineupStations").optJSONArray(lineupId);
        JSONArray out = new JSONArray();
        for (int p = 0; p < data.getJSONArray("programs").length(); p++) {
            JSONObject program = data.getJSONArray("programs").getJSONObject(p);
            boolean inGenre = false;
            for (int g = 0; g < program.getJSONArray("genres").length(); g++) {
                inGenre |= squash(program.getJSONArray("genres").getString(g)).equals(squash(genre));
            }
            JSONArray airings = program.getJSONArray("airings");
            for (int a = 0; inGenre && a < airings.length(); a++) {
                String station = airings.getJSONArray(a).getString(0);
                if (stations != null && !stations.toString().contains("\"" + station + "\"")) {
                    continue;
                }
                int start = airings.getJSONArray(a).getInt(1);
                int duration = airings.getJSONArray(a).getInt(2);
                out.put(new JSONObject().put("startTime", time(start)).put("endTime", time(start + duration))
                        .put("duration", duration).put("stationId", station)
                        .put("channels", new JSONArray().put(data.getJSONObject("stations").getString(station)))
                        .put("program", summary(program).put("genres", program.getJSONArray("genres"))));
            }
        }
        return out;
    }

    private static String squash(String genre) {
        return genre.replace(" ", "").toLowerCase(Locale.US);
    }

    private static String time(int minutesFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L));
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
