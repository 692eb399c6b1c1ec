/*
 * Stand-in for the game's backend servers (the soccerapp / football-app / futbolapp REST APIs, the
 * matches validator, api-football and the S3 bucket the app uploads to). It keeps its state in
 * memory, seeded from stubs/backend/seed.json, and answers the app's requests on whatever host
 * they name: only the path counts, after an optional version segment (v1, v1.1, v2).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    static final String SEED = "stubs/backend/seed.json";
    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    static final int SESSION_ENDED = -999;
    static final int FINISHED = 3;

    // Routes, tried in order; {x} takes one segment, {x*} the rest of the path
    static final String[] ROUTES = {
            "session/getFBtoken/{id}/{name}", "session/gettoken/{user}/{password}",
            "gamer/signup/{email}/{first}/{last}/{user}/{password}", "gamer/forgotpassword/{email}",
            "gamer/get/{u}/{t}", "gamer/games/get/{u}/{t}", "gamer/tournaments/get/{u}/{t}",
            "gamer/avatar/set/{url}/{u}/{t}", "games/public/get",
            "game/new/{name}/{public}/{tournament}/{u}/{t}", "game/join/{code}/{u}/{t}",
            "game/addtournament/{game}/{tournament}/{u}/{t}", "game/leave/{game}/{u}/{t}",
            "game/picture/set/{game}/{key}/{u}/{t}", "game/tournaments/get/{game}/{u}/{t}",
            "game/rankings/get/{game}/{u}/{t}", "tournaments/get/{u}/{t}",
            "matches/current/get/{game}/{u}/{t}", "matches/current/tournaments/get/{ids}/{u}/{t}",
            "match/prediction/add/{game}/{match}/{s1}/{s2}/{u}/{t}", "match/stats/get/{match}/{u}/{t}",
            "timeline/get/{game}/{u}/{t}", "timeline/post/add/{game}/{u}/{t}",
            "timeline/comment/add/{item}/{u}/{t}", "timeline/comments/get/{item}/{u}/{t}",
            "timeline/like/set/{item}/{u}/{t}", "awssns/endpoint/get/{u}/token/{t}",
            "awssns/endpoint/add/{u}/token/{t}/arn/{arn*}", "awssns/endpoint/remove/{u}/token/{t}/arn/{arn*}",
            "gamecast/endpoint/add", "ads/get/{u}/{t}", "ads/track/{u}/{t}", "matches-validator",
            "fixtures/id/{id}", "fixtures/h2h/{a}/{b}", "statistics/{league}/{team}", "s3/{bucket}/{key*}"};

    static class User { String username, password, email, firstName, lastName, token, socialId = "", avatar = "", snsArn = ""; }
    static class Tournament { int Id, ApiLeagueId; String Description; }
    static class Match {
        int Id, IdTournament, Type, Status, Team1ApiId, Team2ApiId, ApiFixtureId, RealScore1 = -1, RealScore2 = -1;
        String Date, Team1Code, Team1Name, Team2Code, Team2Name;
    }
    static class Game {
        int id, visibility, promoted; String name, logo = "", creator, code, guid;
        List<String> members = new ArrayList<>(); List<Integer> tournaments = new ArrayList<>();
    }
    static class Prediction { String username; int gameId, matchId, score1, score2; }
    static class Comment { String Date, IdUser, Parameters; }
    static class TimelineItem {
        int id, gameId; String date, action, parameters = "", userName, postText = "", image = "";
        List<String> likes = new ArrayList<>(); List<Comment> comments = new ArrayList<>();
    }
    static class Seed {
        String s3Bucket; List<User> users; List<Tournament> tournaments; List<Match> matches; List<Game> games;
        List<Prediction> predictions; List<TimelineItem> timeline; Map<String, JsonArray> matchStats;
        JsonObject ads; List<JsonObject> fixtures;
    }
    static class S3Object { byte[] data; String contentType, acl; }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Seed state;
    private final Map<String, S3Object> s3 = new HashMap<>();
    private final List<Map<String, String>> adImpressions = new ArrayList<>();
    private final List<Map<String, String>> gamecastEndpoints = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer(Seed seed) {
        this.state = seed;
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(loadSeed());
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.executor = Executors.newCachedThreadPool();
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        return backend;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at " + backend.getUrl());
    }

    // ---- getters for tests

    /** The stored prediction {score1, score2} of a gamer for a match in a game, or null. */
    public synchronized int[] getPrediction(String username, int gameId, int matchId) {
        Prediction p = findPrediction(username, gameId, matchId);
        return p == null ? null : new int[]{p.score1, p.score2};
    }

    /** Every tracked ad impression: username, contractId, locationId, source, appVersion, deviceInfo. */
    public synchronized List<Map<String, String>> getAdImpressions() {
        return new ArrayList<>(adImpressions);
    }

    /** The token of a user, or null when the user does not exist. */
    public synchronized String getToken(String username) {
        User user = findUser(username);
        return user == null ? null : user.token;
    }

    /** The SNS endpoint ARN registered for a user ("" when none). */
    public synchronized String getSnsEndpointArn(String username) {
        User user = findUser(username);
        return user == null ? null : user.snsArn;
    }

    /** The ACL (x-amz-acl value) of a stored S3 object "bucket/key", or null when none is stored. */
    public synchronized String getS3Acl(String bucketAndKey) {
        S3Object o = s3.get(bucketAndKey);
        return o == null ? null : o.acl;
    }

    private static Seed loadSeed() throws IOException {
        File file = new File(SEED);
        InputStream in = file.exists() ? Files.newInputStream(file.toPath()) : BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed.json not found: " + file.getAbsolutePath());
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Seed.class);
        }
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] segments = exchange.getRequestURI().getRawPath().split("/", -1);
            List<String> path = new ArrayList<>();
            for (int i = 1; i < segments.length; i++) path.add(segments[i]);
            if (!path.isEmpty() && path.get(0).matches("v\\d+(\\.\\d+)?")) path.remove(0);

            byte[] body = readAll(exchange.getRequestBody());
            for (String route : ROUTES) {
                Map<String, String> p = match(route, path);
                if (p != null) {
                    synchronized (this) {
                        dispatch(exchange, route, p, body);
                    }
                    return;
                }
            }
            send(exchange, 404, "application/json", envelope(false, "", "", "Ruta desconocida", ""));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", envelope(false, "", "", String.valueOf(e), ""));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> match(String route, List<String> path) {
        String[] parts = route.split("/");
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].endsWith("*}")) {
                if (path.size() <= i) return null;
                List<String> rest = new ArrayList<>();
                for (String s : path.subList(i, path.size())) rest.add(decode(s));
                params.put(parts[i].substring(1, parts[i].length() - 2), String.join("/", rest));
                return params;
            }
            if (path.size() <= i) return null;
            if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), decode(path.get(i)));
            else if (!parts[i].equals(path.get(i))) return null;
        }
        return path.size() == parts.length ? params : null;
    }

    private void dispatch(HttpExchange ex, String route, Map<String, String> p, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        Map<String, String> form = "POST".equals(method) ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        if (route.startsWith("gamecast/")) {
            p.put("u", form.get("username"));
            p.put("t", form.get("token"));
        }
        if (route.startsWith("s3/")) {
            s3(ex, p.get("bucket") + "/" + p.get("key"), body);
            return;
        }
        if (route.startsWith("fixtures/") || route.startsWith("statistics/")) {
            // Only the presence of x-rapidapi-key is checked, so any value passes here. The hosted
            // API also rejects a key it does not recognise.
            if (ex.getRequestHeaders().getFirst("x-rapidapi-key") == null) {
                send(ex, 401, "application/json", "{\"message\":\"Missing x-rapidapi-key\"}");
                return;
            }
            send(ex, 200, "application/json", gson.toJson(apiFootball(route, p)));
            return;
        }

        User user = null;
        if (p.containsKey("u")) {
            user = findUser(p.get("u"));
            if (user == null || !user.token.equals(p.get("t"))) {
                send(ex, 200, "application/json", envelope(false, "", "", "", SESSION_ENDED));
                return;
            }
        }
        if (route.startsWith("match/stats/")) {
            JsonArray stats = state.matchStats.get(p.get("match"));
            send(ex, 200, "application/json", gson.toJson(stats != null ? stats : new JsonArray()));
            return;
        }
        send(ex, 200, "application/json", api(route, p, form, user, ex));
    }

    // ---- the game's API: answers an envelope

    private String api(String route, Map<String, String> p, Map<String, String> form, User user, HttpExchange ex) {
        switch (route.substring(0, route.indexOf("/{") > 0 ? route.indexOf("/{") : route.length())) {
            case "session/getFBtoken": {
                User fb = null;
                for (User u : state.users) if (p.get("id").equals(u.socialId)) fb = u;
                if (fb == null) {
                    // The username travels unencoded in later paths, so it keeps ASCII letters and digits only
                    String name = java.text.Normalizer.normalize(p.get("name"), java.text.Normalizer.Form.NFD);
                    fb = newUser(name.replaceAll("[^A-Za-z0-9]", "").toLowerCase(), "", "", p.get("name"), "");
                    if (fb.username.isEmpty() || findUser(fb.username) != null) fb.username = fb.username + p.get("id");
                    fb.socialId = p.get("id");
                    state.users.add(fb);
                }
                JsonObject result = new JsonObject();
                result.addProperty("Username", fb.username);
                result.addProperty("Token", fb.token);
                return ok(result);
            }
            case "session/gettoken": {
                User u = findUser(p.get("user"));
                if (u == null || u.password == null || !u.password.equals(p.get("password")))
                    return error("Usuario o contraseña incorrectos");
                return ok(u.token);
            }
            case "gamer/signup": {
                if (p.get("user").isEmpty() || p.get("email").isEmpty() || p.get("password").isEmpty())
                    return error("Faltan datos para crear el usuario");
                if (findUser(p.get("user")) != null || findUser(p.get("email")) != null)
                    return error("El usuario o el correo ya están registrados");
                User u = newUser(p.get("user"), p.get("password"), p.get("email"), p.get("first"), p.get("last"));
                state.users.add(u);
                return ok(u.token);
            }
            case "gamer/forgotpassword": {
                User u = findUser(p.get("email"));
                if (u == null || u.email == null || u.email.isEmpty()) return error("No encontramos ese correo");
                return envelope(true, "Te enviamos un correo a " + u.email + " para recuperar tu contraseña", "", "", "");
            }
            case "gamer/get": {
                JsonArray rankings = new JsonArray();
                Set<Integer> tournamentIds = new LinkedHashSet<>();
                for (Game g : gamesOf(user)) {
                    for (int t : g.tournaments) {
                        JsonObject r = new JsonObject();
                        r.addProperty("idGame", g.id);
                        r.addProperty("idTournament", t);
                        r.addProperty("points", points(user.username, g.id, t));
                        r.addProperty("idGamer", user.username);
                        rankings.add(r);
                        tournamentIds.add(t);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("Rankings", rankings);
                result.add("Tournaments", tournamentsJson(tournamentIds));
                return ok(result);
            }
            case "gamer/games/get": {
                JsonArray games = new JsonArray();
                for (Game g : gamesOf(user)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("promoted", g.promoted);
                    o.addProperty("visibility", g.visibility);
                    o.addProperty("name", g.name);
                    o.addProperty("logo", g.logo);
                    o.addProperty("username", user.username);
                    o.addProperty("code", g.code);
                    o.addProperty("creator", g.creator);
                    games.add(o);
                }
                return ok(gson.toJson(games));
            }
            case "gamer/tournaments/get": {
                Set<Integer> ids = new LinkedHashSet<>();
                for (Game g : gamesOf(user)) ids.addAll(g.tournaments);
                if (ids.isEmpty()) return error("No formás parte de ningún grupo");
                return ok(gson.toJson(tournamentsJson(ids)));
            }
            case "gamer/avatar/set":
                user.avatar = p.get("url");
                return ok("");
            case "games/public/get": {
                JsonArray games = new JsonArray();
                for (Game g : state.games) {
                    if (g.visibility != 0) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("promoted", g.promoted);
                    o.addProperty("name", g.name);
                    o.addProperty("logo", g.logo);
                    o.addProperty("countOfGamers", g.members.size());
                    o.addProperty("guid", g.guid);
                    games.add(o);
                }
                return ok(gson.toJson(games));
            }
            case "game/new": {
                Tournament t = findTournament(parseInt(p.get("tournament")));
                if (p.get("name").trim().isEmpty()) return error("El grupo necesita un nombre");
                if (t == null) return error("El torneo no existe");
                Game g = new Game();
                for (Game other : state.games) g.id = Math.max(g.id, other.id);
                g.id++;
                g.name = p.get("name");
                g.visibility = "1".equals(p.get("public")) ? 0 : 1;
                g.creator = user.username;
                g.code = newCode();
                g.guid = UUID.randomUUID().toString();
                g.members.add(user.username);
                g.tournaments.add(t.Id);
                state.games.add(g);
                return envelope(true, "Grupo creado. Código para unirse: " + g.code, "", "", g.id);
            }
            case "game/join": {
                Game g = null;
                for (Game other : state.games)
                    if (other.code.equalsIgnoreCase(p.get("code")) || other.guid.equalsIgnoreCase(p.get("code"))) g = other;
                if (g == null) return error("El código no corresponde a ningún grupo");
                if (g.members.contains(user.username)) return error("Ya formás parte de este grupo");
                g.members.add(user.username);
                return envelope(true, "Te uniste a " + g.name, "", "", g.id);
            }
            case "game/addtournament": {
                Game g = findGame(parseInt(p.get("game")));
                Tournament t = findTournament(parseInt(p.get("tournament")));
                if (g == null || t == null) return error("El grupo o el torneo no existe");
                if (!g.members.contains(user.username)) return error("No formás parte de este grupo");
                if (g.tournaments.contains(t.Id)) return error("El torneo ya está en el grupo");
                g.tournaments.add(t.Id);
                return envelope(true, "Torneo agregado al grupo", "", "", t.Id);
            }
            case "game/leave": {
                Game g = findGame(parseInt(p.get("game")));
                if (g == null || !g.members.remove(user.username)) return error("No formás parte de este grupo");
                return ok("");
            }
            case "game/picture/set": {
                Game g = findGame(parseInt(p.get("game")));
                if (g == null) return error("El grupo no existe");
                String host = ex.getRequestHeaders().getFirst("Host");
                g.logo = (host != null ? "http://" + host : getUrl()) + "/s3/" + state.s3Bucket + "/" + p.get("key");
                return ok(g.logo);
            }
            case "game/tournaments/get": {
                Game g = findGame(parseInt(p.get("game")));
                if (g == null) return error("El grupo no existe");
                return ok(gson.toJson(tournamentsJson(g.tournaments)));
            }
            case "game/rankings/get": {
                Game g = findGame(parseInt(p.get("game")));
                if (g == null) return error("El grupo no existe");
                return ok(gson.toJson(rankings(g)));
            }
            case "tournaments/get": {
                JsonArray list = new JsonArray();
                for (Tournament t : state.tournaments) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", t.Id);
                    o.addProperty("Description", t.Description);
                    list.add(o);
                }
                JsonObject result = new JsonObject();
                result.add("Tournament", list);
                return ok(gson.toJson(result));
            }
            case "matches/current/get": {
                Game g = findGame(parseInt(p.get("game")));
                if (g == null) return error("El grupo no existe");
                return ok(gson.toJson(currentMatches(user, g.tournaments, g.id)));
            }
            case "matches/current/tournaments/get": {
                List<Integer> ids = new ArrayList<>();
                for (String id : p.get("ids").split(",")) if (!id.trim().isEmpty()) ids.add(parseInt(id.trim()));
                return ok(gson.toJson(currentMatches(user, ids, null)));
            }
            case "match/prediction/add": {
                int gameId = parseInt(p.get("game")), matchId = parseInt(p.get("match"));
                Match m = findMatch(matchId);
                // Game -1 (AddPredictionsActivity) stands for each of the gamer's games with the match's tournament
                List<Integer> gameIds = new ArrayList<>();
                if (gameId != -1 && findGame(gameId) != null) gameIds.add(gameId);
                if (gameId == -1 && m != null)
                    for (Game g : gamesOf(user)) if (g.tournaments.contains(m.IdTournament)) gameIds.add(g.id);
                if (m == null || gameIds.isEmpty()) return error("El partido o el grupo no existe");
                if (m.Status != 1) return error("El partido ya comenzó, no se puede predecir");
                for (int id : gameIds) {
                    Prediction pr = findPrediction(user.username, id, matchId);
                    if (pr == null) {
                        pr = new Prediction();
                        pr.username = user.username;
                        pr.gameId = id;
                        pr.matchId = matchId;
                        state.predictions.add(pr);
                    }
                    pr.score1 = parseInt(p.get("s1"));
                    pr.score2 = parseInt(p.get("s2"));
                }
                return envelope(true, "Predicción guardada", "", "", matchId);
            }
            case "timeline/get": {
                JsonArray items = new JsonArray();
                int gameId = parseInt(p.get("game"));
                for (int i = state.timeline.size() - 1; i >= 0; i--) {
                    TimelineItem item = state.timeline.get(i);
                    if (item.gameId != gameId) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", item.id);
                    o.addProperty("date", item.date);
                    o.addProperty("action", item.action);
                    o.addProperty("parameters", item.parameters);
                    o.addProperty("userName", item.userName);
                    o.addProperty("countLikes", item.likes.contains(user.username) ? 1 : 0);
                    o.addProperty("totalCountLikes", item.likes.size());
                    o.addProperty("totalCountComments", item.comments.size());
                    o.addProperty("postText", item.postText);
                    o.addProperty("image", item.image);
                    items.add(o);
                }
                return ok(gson.toJson(items));
            }
            case "timeline/post/add": {
                String text = form.get("comment");
                if (findGame(parseInt(p.get("game"))) == null || text == null || text.trim().isEmpty())
                    return error("No se pudo publicar");
                TimelineItem item = new TimelineItem();
                for (TimelineItem other : state.timeline) item.id = Math.max(item.id, other.id);
                item.id++;
                item.gameId = parseInt(p.get("game"));
                item.date = now();
                item.action = "POST";
                item.userName = user.username;
                item.postText = text;
                state.timeline.add(item);
                return ok(item.id);
            }
            case "timeline/comment/add": {
                TimelineItem item = findItem(parseInt(p.get("item")));
                String text = form.get("message");
                if (item == null || text == null || text.trim().isEmpty()) return error("No se pudo comentar");
                Comment c = new Comment();
                c.Date = now();
                c.IdUser = user.username;
                c.Parameters = text;
                item.comments.add(c);
                return ok(item.comments.size());
            }
            case "timeline/comments/get": {
                TimelineItem item = findItem(parseInt(p.get("item")));
                if (item == null) return error("La publicación no existe");
                JsonObject result = new JsonObject();
                result.add("TimelineComment", gson.toJsonTree(item.comments));
                return ok(gson.toJson(result));
            }
            case "timeline/like/set": {
                TimelineItem item = findItem(parseInt(p.get("item")));
                if (item == null) return error("La publicación no existe");
                if (item.likes.remove(user.username)) return ok(0);
                item.likes.add(user.username);
                return ok(1);
            }
            case "awssns/endpoint/get":
                return ok(user.snsArn);
            case "awssns/endpoint/add":
                user.snsArn = p.get("arn");
                return ok("");
            case "awssns/endpoint/remove":
                if (user.snsArn.equals(p.get("arn"))) user.snsArn = "";
                return ok("");
            case "gamecast/endpoint/add": {
                Map<String, String> endpoint = new LinkedHashMap<>();
                endpoint.put("username", user.username);
                endpoint.put("matchId", form.get("matchId"));
                endpoint.put("endpointarn", form.get("endpointarn"));
                gamecastEndpoints.add(endpoint);
                return ok("");
            }
            case "ads/get": {
                JsonObject result = new JsonObject();
                result.addProperty("DefaultAdImageUrl", state.ads.get("DefaultAdImageUrl").getAsString());
                result.addProperty("DefaultAdLink", state.ads.get("DefaultAdLink").getAsString());
                JsonArray locations = new JsonArray();
                for (JsonElement location : state.ads.getAsJsonArray("Locations"))
                    if (location.getAsJsonObject().get("Contract").isJsonObject()) locations.add(location);
                result.add("Locations", locations);
                return ok(result);
            }
            case "ads/track": {
                Map<String, String> impression = new LinkedHashMap<>();
                impression.put("username", user.username);
                for (String key : new String[]{"contractId", "locationId", "source", "appVersion", "deviceInfo"})
                    impression.put(key, form.get(key));
                adImpressions.add(impression);
                return ok("");
            }
            case "matches-validator":
                return ok("");
            default:
                return error("Ruta desconocida");
        }
    }

    private JsonArray currentMatches(User user, List<Integer> tournamentIds, Integer gameId) {
        JsonArray list = new JsonArray();
        for (Match m : state.matches) {
            if (!tournamentIds.contains(m.IdTournament) || m.Status >= FINISHED) continue;
            Prediction pr = null;
            for (Prediction candidate : state.predictions)
                if (candidate.username.equals(user.username) && candidate.matchId == m.Id
                        && (gameId == null || candidate.gameId == gameId)) pr = candidate;
            JsonObject o = new JsonObject();
            o.addProperty("Id", m.Id);
            o.addProperty("Status", m.Status);
            o.addProperty("Type", m.Type);
            o.addProperty("IdTournament", m.IdTournament);
            o.addProperty("Date", m.Date);
            o.addProperty("Team1Code", m.Team1Code);
            o.addProperty("Team2Code", m.Team2Code);
            o.addProperty("Team1Name", m.Team1Name);
            o.addProperty("Team2Name", m.Team2Name);
            o.addProperty("ScoreTeam1", pr == null ? -1 : pr.score1);
            o.addProperty("ScoreTeam2", pr == null ? -1 : pr.score2);
            o.addProperty("ApiFixtureId", m.ApiFixtureId);
            o.addProperty("ApiLeagueId", findTournament(m.IdTournament).ApiLeagueId);
            o.addProperty("Team1ApiId", m.Team1ApiId);
            o.addProperty("Team2ApiId", m.Team2ApiId);
            list.add(o);
        }
        return list;
    }

    /** 2 = exact score, 1 = right outcome, 0 = wrong, -1 = no real score yet. */
    private static int result(Prediction pr, Match m) {
        if (m.RealScore1 < 0 || m.RealScore2 < 0) return -1;
        if (pr.score1 == m.RealScore1 && pr.score2 == m.RealScore2) return 2;
        return Integer.signum(pr.score1 - pr.score2) == Integer.signum(m.RealScore1 - m.RealScore2) ? 1 : 0;
    }

    /** Points of the finished matches: 3 for an exact score, 1 for the right outcome. */
    private int points(String username, int gameId, int tournamentId) {
        int points = 0;
        for (Prediction pr : state.predictions) {
            Match m = findMatch(pr.matchId);
            if (!pr.username.equals(username) || pr.gameId != gameId || m == null
                    || m.IdTournament != tournamentId || m.Status < FINISHED) continue;
            int r = result(pr, m);
            points += r == 2 ? 3 : (r == 1 ? 1 : 0);
        }
        return points;
    }

    private JsonObject rankings(Game g) {
        JsonArray d = new JsonArray();
        for (String member : g.members) {
            User u = findUser(member);
            for (int t : g.tournaments) {
                JsonArray s = new JsonArray();
                for (Prediction pr : state.predictions) {
                    Match m = findMatch(pr.matchId);
                    if (!pr.username.equals(member) || pr.gameId != g.id || m == null
                            || m.IdTournament != t || m.Status < 2 || result(pr, m) < 0) continue;
                    JsonObject v = new JsonObject();
                    v.addProperty("v", String.format("%s %d-%d %s,%d,%d-%d,%d,%d", m.Team1Code, pr.score1, pr.score2,
                            m.Team2Code, result(pr, m), m.RealScore1, m.RealScore2, m.Status, m.Type));
                    s.add(v);
                }
                JsonObject o = new JsonObject();
                o.addProperty("u", member);
                o.addProperty("o", u == null ? "" : u.socialId);
                o.addProperty("p", points(member, g.id, t));
                o.addProperty("t", t);
                o.add("s", s);
                d.add(o);
            }
        }
        JsonArray ts = new JsonArray();
        for (int t : g.tournaments) {
            JsonObject o = new JsonObject();
            o.addProperty("i", t);
            o.addProperty("n", findTournament(t).Description);
            ts.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("d", d);
        result.add("t", ts);
        return result;
    }

    private JsonArray tournamentsJson(Iterable<Integer> ids) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            Tournament t = findTournament(id);
            if (t == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("IdTournament", t.Id);
            o.addProperty("ApiLeagueId", t.ApiLeagueId);
            o.addProperty("TournamentName", t.Description);
            list.add(o);
        }
        return list;
    }

    // ---- api-football

    private JsonObject apiFootball(String route, Map<String, String> p) {
        JsonObject api = new JsonObject();
        if (route.startsWith("statistics/")) {
            int league = parseInt(p.get("league")), team = parseInt(p.get("team"));
            int[][] c = new int[6][2]; // played, wins, draws, loses, goalsFor, goalsAgainst x home/away
            for (JsonObject f : state.fixtures) {
                if (f.get("league_id").getAsInt() != league
                        || !f.get("statusShort").getAsString().matches("FT|AET|PEN")) continue;
                int home = f.getAsJsonObject("homeTeam").get("team_id").getAsInt();
                int away = f.getAsJsonObject("awayTeam").get("team_id").getAsInt();
                if (home != team && away != team) continue;
                int side = home == team ? 0 : 1;
                int own = f.get(side == 0 ? "goalsHomeTeam" : "goalsAwayTeam").getAsInt();
                int other = f.get(side == 0 ? "goalsAwayTeam" : "goalsHomeTeam").getAsInt();
                c[0][side]++;
                c[own > other ? 1 : (own == other ? 2 : 3)][side]++;
                c[4][side] += own;
                c[5][side] += other;
            }
            JsonObject matchs = new JsonObject();
            String[] names = {"matchsPlayed", "wins", "draws", "loses"};
            for (int i = 0; i < 4; i++) matchs.add(names[i], homeAway(c[i][0], c[i][1]));
            JsonObject goals = new JsonObject();
            goals.add("goalsFor", homeAway(c[4][0], c[4][1]));
            goals.add("goalsAgainst", homeAway(c[5][0], c[5][1]));
            JsonObject goalsAvg = new JsonObject();
            goalsAvg.add("goalsFor", average(c[4], c[0]));
            goalsAvg.add("goalsAgainst", average(c[5], c[0]));
            JsonObject stats = new JsonObject();
            stats.add("matchs", matchs);
            stats.add("goals", goals);
            stats.add("goalsAvg", goalsAvg);
            api.addProperty("results", 1);
            api.add("stats", stats);
        } else {
            JsonArray fixtures = new JsonArray();
            for (JsonObject f : state.fixtures) {
                String home = f.getAsJsonObject("homeTeam").get("team_id").getAsString();
                String away = f.getAsJsonObject("awayTeam").get("team_id").getAsString();
                boolean wanted = route.startsWith("fixtures/id/")
                        ? f.get("fixture_id").getAsString().equals(p.get("id"))
                        : (home.equals(p.get("a")) && away.equals(p.get("b"))) || (home.equals(p.get("b")) && away.equals(p.get("a")));
                if (wanted) fixtures.add(f);
            }
            api.addProperty("results", fixtures.size());
            api.add("fixtures", fixtures);
        }
        JsonObject result = new JsonObject();
        result.add("api", api);
        return result;
    }

    private static JsonObject homeAway(int home, int away) {
        JsonObject o = new JsonObject();
        o.addProperty("home", home);
        o.addProperty("away", away);
        o.addProperty("total", home + away);
        return o;
    }

    private static JsonObject average(int[] goals, int[] played) {
        JsonObject o = new JsonObject();
        o.addProperty("home", String.format(java.util.Locale.US, "%.1f", played[0] == 0 ? 0f : (float) goals[0] / played[0]));
        o.addProperty("away", String.format(java.util.Locale.US, "%.1f", played[1] == 0 ? 0f : (float) goals[1] / played[1]));
        int total = played[0] + played[1];
        o.addProperty("total", String.format(java.util.Locale.US, "%.1f", total == 0 ? 0f : (float) (goals[0] + goals[1]) / total));
        return o;
    }

    // ---- S3

    private void s3(HttpExchange ex, String key, byte[] body) throws IOException {
        // Neither PUT nor GET looks at an Authorization header or request signature, so unsigned
        // requests succeed here. S3 instead answers 403 to an unsigned request on a bucket whose
        // policy or ACL does not allow anonymous access.
        String query = ex.getRequestURI().getRawQuery();
        String acl = ex.getRequestHeaders().getFirst("x-amz-acl");
        if ("PUT".equals(ex.getRequestMethod())) {
            if (query != null && query.matches("(.*&)?acl(=.*)?(&.*)?")) {
                S3Object existing = s3.get(key);
                if (existing == null) { send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>"); return; }
                existing.acl = acl;
                send(ex, 200, "application/xml", "");
                return;
            }
            S3Object o = new S3Object();
            o.data = body;
            o.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            o.acl = acl;
            s3.put(key, o);
            ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            send(ex, 200, "application/xml", "");
        } else {
            S3Object o = s3.get(key);
            if (o == null) { send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>"); return; }
            ex.getResponseHeaders().add("ETag", "\"" + md5(o.data) + "\"");
            ex.getResponseHeaders().add("Content-Type", o.contentType != null ? o.contentType : "application/octet-stream");
            // Range and If-None-Match headers are ignored, so the whole object always comes back
            // with 200. S3 answers 206 with only the requested bytes for a Range, and 304 when
            // If-None-Match matches the current ETag.
            ex.sendResponseHeaders(200, o.data.length == 0 ? -1 : o.data.length);
            if (o.data.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(o.data); }
        }
    }

    // ---- helpers

    private User findUser(String nameOrEmail) {
        if (nameOrEmail == null) return null;
        for (User u : state.users)
            if (nameOrEmail.equals(u.username) || nameOrEmail.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private User newUser(String username, String password, String email, String firstName, String lastName) {
        User u = new User();
        u.username = username;
        u.password = password;
        u.email = email;
        u.firstName = firstName;
        u.lastName = lastName;
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u;
    }

    private List<Game> gamesOf(User user) {
        List<Game> games = new ArrayList<>();
        for (Game g : state.games) if (g.members.contains(user.username)) games.add(g);
        return games;
    }

    private Game findGame(int id) {
        for (Game g : state.games) if (g.id == id) return g;
        return null;
    }

    private Tournament findTournament(int id) {
        for (Tournament t : state.tournaments) if (t.Id == id) return t;
        return null;
    }

    private Match findMatch(int id) {
        for (Match m : state.matches) if (m.Id == id) return m;
        return null;
    }

    private TimelineItem findItem(int id) {
        for (TimelineItem item : state.timeline) if (item.id == id) return item;
        return null;
    }

    private Prediction findPrediction(String username, int gameId, int matchId) {
        for (Prediction pr : state.predictions)
            if (pr.username.equals(username) && pr.gameId == gameId && pr.matchId == matchId) return pr;
        return null;
    }

    private String newCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(letters.charAt(random.nextInt(letters.length())));
            boolean taken = false;
            for (Game g : state.games) taken |= g.code.equalsIgnoreCase(code.toString());
            if (!taken) return code.toString();
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return new SimpleDateFormat(ISO).format(new Date());
    }

    private String ok(Object resultObject) {
        return envelope(true, "", "", "", resultObject);
    }

    private String error(String message) {
        return envelope(false, "", "", message, "");
    }

    private String envelope(boolean result, String success, String information, String error, Object resultObject) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("SuccessMessage", success);
        o.addProperty("InformationMessage", information);
        o.addProperty("ErrorMessage", error);
        o.add("ResultObject", resultObject instanceof JsonElement ? (JsonElement) resultObject : gson.toJsonTree(resultObject));
        return gson.toJson(o);
    }

    /** Percent-decodes one path segment; a '+' stays a '+'. */
    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return segment;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
