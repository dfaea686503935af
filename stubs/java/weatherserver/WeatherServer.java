// Stand-in for the two servers the app talks to, which can't be had here: the weather API
// (http://api.weathercn.com, port 80, gzip replies) and the app's backend
// (http://api.weather.example:8082/getWeather). Answers are computed from the request and the
// cities in cities.tsv: temperature from latitude and season, sun times from latitude and day of
// year, the rest varied by city, day and hour, so the same request gives the same answer.
// Run alone: mvn -q exec:java -Dexec.mainClass=weatherserver.WeatherServer (ports 80 and 8082).
package weatherserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class WeatherServer {

    /** Weather icon codes of the API with the app's name for each; night codes stand beside. */
    private static final int[] DAY_ICONS = {1, 2, 3, 4, 5, 6, 7, 11, 12, 15, 18, 19, 22, 25};
    private static final String[] ICON_NAMES = {"sunny", "mostlysunny", "partlysunny", "partlycloudy",
            "hazy", "mostlycloudy", "cloudy", "fog", "chancerain", "tstorms", "rain", "flurries", "snow", "sleet"};
    private static final int[] NIGHT_ICONS = {33, 34, 35, 36, 37, 38, 7, 11, 39, 41, 18, 43, 22, 25};
    private static final String[] NIGHT_NAMES = {"clear", "clear", "partlycloudy", "partlycloudy",
            "hazy", "mostlycloudy", "cloudy", "fog", "chancerain", "chancetstorms", "rain", "chanceflurries", "snow", "sleet"};
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] WIND_WORDS = {"north", "east", "south", "west"};
    private static final String[] MOON = {"New", "WaxingCrescent", "First", "WaxingGibbous",
            "Full", "WaningGibbous", "Last", "WaningCrescent"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private static final List<City> CITIES = loadCities();
    private static boolean started;

    static final class City {
        String key, nameEn, nameZh, provinceEn, provinceZh, countryEn, countryZh;
        double lat, lon;
        int offsetMinutes;

        String name(boolean zh) {
            return zh ? nameZh : nameEn;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 8082);
        System.out.println("weather server up: API on port 80, backend on port 8082");
    }

    /** Starts both servers once per JVM; a port that another copy already holds is left to it. */
    public static synchronized void start(int apiPort, int backendPort) throws IOException {
        if (started) {
            return;
        }
        // Unlike the real servers, this runs in the test JVM. started is set before binding, so a
        // failed start is not retried, and a BindException on the API port skips the backend too.
        started = true;
        try {
            HttpServer api = HttpServer.create(new InetSocketAddress(apiPort), 0);
            api.createContext("/", WeatherServer::handleApi);
            api.start();
            HttpServer backend = HttpServer.create(new InetSocketAddress(backendPort), 0);
            backend.createContext("/getWeather", WeatherServer::handleBackend);
            backend.start();
        } catch (BindException e) {
            System.out.println("weather server: " + e.getMessage() + ", taking the running one");
        }
    }

    private static List<City> loadCities() {
        List<City> cities = new ArrayList<>();
        InputStream in = WeatherServer.class.getResourceAsStream("cities.tsv");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split("\t");
                City c = new City();
                c.key = f[0];
                c.nameEn = f[1];
                c.nameZh = f[2];
                c.provinceEn = f[3];
                c.provinceZh = f[4];
                c.countryEn = f[5];
                c.countryZh = f[6];
                c.lat = Double.parseDouble(f[7]);
                c.lon = Double.parseDouble(f[8]);
                // Only the cities listed in cities.tsv exist here. The first line is skipped as a
                // header, and the offset column is in hours, so 5.5 becomes 330 minutes.
                c.offsetMinutes = (int) Math.round(Double.parseDouble(f[9]) * 60);
                cities.add(c);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return cities;
    }

    // ---- the weather API ----

    private static final Pattern LOCATION = Pattern.compile("/locations/v1/(\\w+)\\.json");
    private static final Pattern CURRENT = Pattern.compile("/currentconditions/v1/(\\w+)\\.json");
    private static final Pattern DAILY = Pattern.compile("/forecasts/v1/daily/5day/(\\w+)");
    private static final Pattern HOURLY = Pattern.compile("/forecasts/v1/hourly/24hour/(\\w+)\\.json");

    private static void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // Of the query, only language and q are read. An unlisted path or an unknown key gets 404
        // with a gzipped empty body.
        boolean zh = "zh".equals(query.get("language"));
        Object reply = null;
        Matcher m;
        if (path.equals("/locations/v1/cities/translate.json")) {
            JSONArray found = new JSONArray();
            String q = query.getOrDefault("q", "").trim().toLowerCase();
            for (City c : CITIES) {
                if (!q.isEmpty() && (c.nameEn.toLowerCase().contains(q) || c.nameZh.contains(q))) {
                    found.add(location(c, zh));
                }
            }
            reply = found;
        } else if (path.equals("/locations/v1/cities/geoposition/search.json")) {
            String[] latLon = query.getOrDefault("q", "").split(",");
            if (latLon.length == 2) {
                // Any point maps to the closest listed city, however far away it is.
                reply = location(nearest(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])), zh);
            }
        } else if ((m = LOCATION.matcher(path)).matches()) {
            City c = byKey(m.group(1));
            reply = c == null ? null : location(c, zh);
        } else if ((m = CURRENT.matcher(path)).matches()) {
            City c = byKey(m.group(1));
            reply = c == null ? null : currentConditions(c);
        } else if ((m = DAILY.matcher(path)).matches()) {
            City c = byKey(m.group(1));
            reply = c == null ? null : dailyForecasts(c);
        } else if ((m = HOURLY.matcher(path)).matches()) {
            City c = byKey(m.group(1));
            reply = c == null ? null : hourlyForecasts(c);
        }
        byte[] body = gzip(reply == null ? "" : JSON.toJSONString(reply));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        send(exchange, reply == null ? 404 : 200, body);
    }

    private static JSONObject location(City c, boolean zh) {
        JSONObject o = new JSONObject();
        o.put("Key", c.key);
        o.put("LocalizedName", c.name(zh));
        o.put("EnglishName", c.nameEn);
        o.put("GeoPosition", obj("Latitude", c.lat, "Longitude", c.lon));
        o.put("AdministrativeArea", obj("LocalizedName", zh ? c.provinceZh : c.provinceEn, "EnglishName", c.provinceEn));
        o.put("Country", obj("LocalizedName", zh ? c.countryZh : c.countryEn, "EnglishName", c.countryEn));
        return o;
    }

    private static JSONArray currentConditions(City c) {
        OffsetDateTime now = localNow(c);
        JSONObject o = new JSONObject();
        o.put("Temperature", obj("Metric", obj("Value", hourTemperature(c, now), "Unit", "C")));
        o.put("RelativeHumidity", humidity(c, now));
        o.put("WeatherIcon", icon(c, now));
        o.put("UVIndex", uv(c, now));
        int direction = windDirection(c, now);
        o.put("Wind", obj("Speed", obj("Metric", obj("Value", windSpeed(c, now), "Unit", "km/h")),
                "Direction", obj("English", COMPASS[direction], "Degrees", direction * 22.5)));
        JSONArray a = new JSONArray();
        a.add(o);
        return a;
    }

    private static JSONObject dailyForecasts(City c) {
        JSONArray days = new JSONArray();
        LocalDate today = localNow(c).toLocalDate();
        for (int i = 0; i < 5; i++) {
            LocalDate day = today.plusDays(i);
            int kind = kind(c, day);
            JSONObject o = new JSONObject();
            o.put("Date", day.toString());
            o.put("Temperature", obj("Maximum", obj("Value", high(c, day), "Unit", "C"),
                    "Minimum", obj("Value", low(c, day), "Unit", "C")));
            o.put("Day", obj("Icon", DAY_ICONS[kind], "PrecipitationProbability", precipitation(c, day, kind, 1)));
            o.put("Night", obj("Icon", NIGHT_ICONS[kind], "PrecipitationProbability", precipitation(c, day, kind, 2)));
            double[] sun = sunTimes(c, day);
            o.put("Sun", obj("Rise", at(c, day, sun[0]), "Set", at(c, day, sun[1])));
            o.put("Moon", obj("Phase", moonPhase(day)));
            days.add(o);
        }
        return obj("DailyForecasts", days);
    }

    private static JSONArray hourlyForecasts(City c) {
        JSONArray hours = new JSONArray();
        OffsetDateTime hour = localNow(c).truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            hours.add(obj("DateTime", ISO.format(hour), "Temperature", obj("Value", hourTemperature(c, hour), "Unit", "C"),
                    "WeatherIcon", icon(c, hour)));
        }
        return hours;
    }

    // ---- the backend ----

    private static void handleBackend(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        boolean zh = request.getString("lang") != null && request.getString("lang").startsWith("zh");
        int type = request.getIntValue("type");
        JSONArray datas = new JSONArray();
        JSONArray citys = request.getJSONArray("citys");
        for (int i = 0; citys != null && i < citys.size(); i++) {
            JSONObject wanted = citys.getJSONObject(i);
            City c = type == 1 ? nearest(wanted.getDoubleValue("lat"), wanted.getDoubleValue("lon"))
                    : byKey(wanted.getString("cityid"));
            if (c != null) {
                datas.add(cityWeather(c, zh, type == 1));
            }
        }
        // result is false only when no requested city matched, for example an unknown cityid;
        // datas is then empty.
        byte[] body = JSON.toJSONString(obj("result", !datas.isEmpty(), "datas", datas)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body);
    }

    /** One city in the shape of the app's CityWeather. */
    private static JSONObject cityWeather(City c, boolean zh, boolean located) {
        OffsetDateTime now = localNow(c);
        LocalDate today = now.toLocalDate();
        JSONArray days = new JSONArray();
        for (int i = 0; i < 5; i++) {
            days.add(day(c, today.plusDays(i)));
        }
        JSONArray hours = new JSONArray();
        OffsetDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            hours.add(obj("hour", hour.getHour(), "temp", Math.round(hourTemperature(c, hour)), "type", iconName(c, hour)));
        }
        double[] sun = sunTimes(c, today);
        JSONObject forecast = new JSONObject();
        forecast.put("curtemp", hourTemperature(c, now));
        forecast.put("type", iconName(c, now));
        forecast.put("humidity", humidity(c, now) + "%");
        String direction = COMPASS[windDirection(c, now)];
        // The app names the four cardinal points in words, the others by their letters.
        forecast.put("wind", obj("text", direction.length() > 1 ? direction
                : WIND_WORDS["NESW".indexOf(direction)], "speed", windSpeed(c, now)));
        forecast.put("sunrise", at(c, today, sun[0]).substring(11, 16));
        forecast.put("sunset", at(c, today, sun[1]).substring(11, 16));
        forecast.put("moon", moonPhase(today));
        forecast.put("uv", uv(c, now));
        forecast.put("weather", days.get(0));
        JSONObject city = obj("id", c.key, "name", c.name(zh), "loc", located,
                "parent", (zh ? c.provinceZh : c.provinceEn) + "," + (zh ? c.countryZh : c.countryEn));
        return obj("city", city, "lat", c.lat, "lon", c.lon, "update", System.currentTimeMillis(),
                "forecast", forecast, "hourly", hours, "forecastdays", days);
    }

    private static JSONObject day(City c, LocalDate day) {
        int kind = kind(c, day);
        return obj("type", ICON_NAMES[kind], "ntype", NIGHT_NAMES[kind], "hightemp", high(c, day),
                "lowtemp", low(c, day), "period", (precipitation(c, day, kind, 1) + precipitation(c, day, kind, 2)) / 2 + "%");
    }

    // ---- the computation ----

    private static City byKey(String key) {
        for (City c : CITIES) {
            if (c.key.equals(key)) {
                return c;
            }
        }
        return null;
    }

    private static City nearest(double lat, double lon) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : CITIES) {
            // This is a squared flat distance with longitude scaled by cos(lat): at latitude 60, a
            // degree of longitude counts as half a degree.
            double dLon = (c.lon - lon) * Math.cos(Math.toRadians(lat));
            double distance = (c.lat - lat) * (c.lat - lat) + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = c;
            }
        }
        return best;
    }

    private static OffsetDateTime localNow(City c) {
        return OffsetDateTime.now(ZoneOffset.ofTotalSeconds(c.offsetMinutes * 60));
    }

    /** A number in [0, 1) fixed by the city, the moment (a day or an hour number) and a salt. */
    private static double vary(City c, long moment, int salt) {
        // The seed makes every value repeatable: the same city, moment and salt always give the
        // same number, and each salt keeps one quantity apart from the others.
        return new Random(c.key.hashCode() * 1000003L + moment * 31 + salt).nextDouble();
    }

    /** Seasonal mean: colder away from the equator, with a swing that grows with latitude. */
    private static double mean(City c, LocalDate day) {
        double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 200) / 365.25);
        // At latitude 40 on day 200, the season factor is 1, giving 28 - 14 + 6 = 20. Half a year
        // later it is about -1, giving 8. South of the equator the sign flips.
        return 28 - 0.35 * Math.abs(c.lat) + 0.15 * Math.abs(c.lat) * (c.lat < 0 ? -season : season);
    }

    private static int high(City c, LocalDate day) {
        return (int) Math.round(mean(c, day) + 4 + 6 * (vary(c, day.toEpochDay(), 1) - 0.5));
    }

    private static int low(City c, LocalDate day) {
        // The high lies within 3 of mean + 4, and the low lies 6 to 11 below the high.
        return high(c, day) - 6 - (int) Math.round(5 * vary(c, day.toEpochDay(), 2));
    }

    /** Coldest at 05:00 and warmest at 15:00, between the day's low and high. */
    private static double hourTemperature(City c, OffsetDateTime time) {
        LocalDate day = time.toLocalDate();
        double hour = time.getHour() + time.getMinute() / 60.0;
        int low = low(c, day), high = high(c, day);
        // A half-cosine rises from the low at 05:00 to the high at 15:00 and falls back over the
        // next 14 hours. At both 10:00 and 22:00, warm is 0.5, halfway.
        double warm = hour >= 5 && hour <= 15 ? (1 - Math.cos(Math.PI * (hour - 5) / 10)) / 2
                : (1 + Math.cos(Math.PI * ((hour - 15 + 24) % 24) / 14)) / 2;
        return Math.round((low + (high - low) * warm) * 10) / 10.0;
    }

    /** Index into the icon tables; mild seasons get no snow. */
    private static int kind(City c, LocalDate day) {
        int kind = (int) (vary(c, day.toEpochDay(), 3) * DAY_ICONS.length);
        // Snow kinds move back four places in mild weather: snow (12) becomes chancerain (8), and
        // sleet (13) becomes tstorms (9).
        return ICON_NAMES[kind].matches("flurries|snow|sleet") && mean(c, day) > 6 ? kind - 4 : kind;
    }

    private static boolean isDaytime(City c, OffsetDateTime time) {
        double[] sun = sunTimes(c, time.toLocalDate());
        double hour = time.getHour() + time.getMinute() / 60.0;
        return hour >= sun[0] && hour < sun[1];
    }

    private static int icon(City c, OffsetDateTime time) {
        int kind = kind(c, time.toLocalDate());
        return isDaytime(c, time) ? DAY_ICONS[kind] : NIGHT_ICONS[kind];
    }

    private static String iconName(City c, OffsetDateTime time) {
        int kind = kind(c, time.toLocalDate());
        return isDaytime(c, time) ? ICON_NAMES[kind] : NIGHT_NAMES[kind];
    }

    private static int precipitation(City c, LocalDate day, int kind, int salt) {
        boolean wet = kind >= 8;
        // Kinds from chancerain (8) on are wet, at 50 to 95 percent; the rest are 0 to 20.
        return (int) Math.round((wet ? 50 : 0) + (wet ? 45 : 20) * vary(c, day.toEpochDay(), 10 + salt));
    }

    private static int humidity(City c, OffsetDateTime time) {
        return 30 + (int) (60 * vary(c, time.toEpochSecond() / 3600, 4));
    }

    private static double windSpeed(City c, OffsetDateTime time) {
        return Math.round(30 * vary(c, time.toEpochSecond() / 3600, 5) * 10) / 10.0 + 2;
    }

    private static int windDirection(City c, OffsetDateTime time) {
        return (int) (COMPASS.length * vary(c, time.toEpochSecond() / 3600, 6));
    }

    /** Strongest at solar noon, weaker in winter and away from the equator; 0 at night. */
    private static int uv(City c, OffsetDateTime time) {
        if (!isDaytime(c, time)) {
            return 0;
        }
        double[] sun = sunTimes(c, time.toLocalDate());
        double hour = time.getHour() + time.getMinute() / 60.0;
        double noonElevation = 90 - Math.abs(c.lat - declination(time.toLocalDate()));
        double peak = 12 * Math.max(0, Math.sin(Math.toRadians(noonElevation)));
        return (int) Math.round(peak * Math.sin(Math.PI * (hour - sun[0]) / (sun[1] - sun[0])));
    }

    private static double declination(LocalDate day) {
        return -23.44 * Math.cos(2 * Math.PI * (day.getDayOfYear() + 10) / 365);
    }

    /** Sunrise and sunset in the city's local hours, from its latitude and the day of year. */
    private static double[] sunTimes(City c, LocalDate day) {
        double phi = Math.toRadians(c.lat), delta = Math.toRadians(declination(day));
        // The clamp covers polar day and night: a cosine below -1 becomes -1, a 12-hour half-day,
        // so sunrise clamps to 0. Noon moves by the gap between solar and zone time: 13:00 at
        // longitude 0 with a +60 offset.
        double cosOmega = Math.max(-1, Math.min(1, -Math.tan(phi) * Math.tan(delta)));
        double halfDay = Math.toDegrees(Math.acos(cosOmega)) / 15;
        double noon = 12 - (c.lon / 15 - c.offsetMinutes / 60.0);
        // 23.98 keeps at() below midnight, since 1438.8 minutes rounds to 23:59.
        return new double[]{Math.max(0, noon - halfDay), Math.min(23.98, noon + halfDay)};
    }

    private static String at(City c, LocalDate day, double hours) {
        int minutes = (int) Math.round(hours * 60);
        return ISO.format(day.atTime(minutes / 60, minutes % 60).atOffset(ZoneOffset.ofTotalSeconds(c.offsetMinutes * 60)));
    }

    private static String moonPhase(LocalDate day) {
        double age = ((day.toEpochDay() - 10962.76) % 29.53 + 29.53) % 29.53;
        // The double modulo keeps the age non-negative; an age near a full cycle rounds to 8 and
        // wraps to New.
        return MOON[(int) Math.round(age / 29.53 * 8) % 8];
    }

    // ---- plumbing ----

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
