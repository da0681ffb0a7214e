// Part of the backend stand-in (see Backend): the home feed, its filters, banners, notices and the
// ranking of the users by the invitation commission they earned (Profile.earned).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Feed {
    /** A 1x1 PNG: the picture behind every image key the data names. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private Feed() {
    }

    static void register(Backend b) {
        Matcher key = Pattern.compile("files/[\\w.-]+\\.png").matcher(b.data.toString());
        while (key.find()) b.objects.putIfAbsent(key.group(), PIXEL);
        for (JsonElement seed : b.array("users")) {
            JsonObject user = b.userByPhone(Backend.str(seed.getAsJsonObject(), "phone"));
            for (String field : new String[]{"headImg", "commission"}) {
                if (seed.getAsJsonObject().has(field)) user.add(field, seed.getAsJsonObject().get(field));
            }
        }
        b.open("GET commonApi/type", r -> b.array("categories"));
        b.open("GET api/lobby/top", r -> {
            JsonObject home = new JsonObject();
            home.add("banners", b.array("banners"));
            home.add("notices", b.array("notices"));
            return home;
        });
        // Approved posts still open, newest first or by amount (orderBy 1 up, 2 down), of one type and
        // category, published between minTime and maxTime (days, both included).
        b.open("GET api/information/info/list", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject post : b.posts) {
                String day = published(post).substring(0, 10);
                if ("1".equals(Backend.str(post, "auditState")) && !Posts.expired(post) && Exact.reaches(post, r.user)
                        && (r.param("type") == null || r.param("type").equals(Backend.str(post, "type")))
                        && (r.param("infoTypeId") == null || r.param("infoTypeId").equals(Backend.str(post, "infoTypeId")))
                        && (r.param("minTime") == null || day.compareTo(r.param("minTime")) >= 0)
                        && (r.param("maxTime") == null || day.compareTo(r.param("maxTime")) <= 0)) {
                    found.add(post);
                }
            }
            Comparator<JsonObject> money = Comparator.comparingDouble(p -> p.get("packetMoney").getAsDouble());
            found.sort("1".equals(r.param("orderBy")) ? money : "2".equals(r.param("orderBy")) ? money.reversed()
                    : Comparator.comparing(Feed::published).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject post : page(r, found)) rows.add(Posts.view(b, post));
            return paged(rows, found.size());
        });
        b.open("GET api/lobby/rank", r -> {
            Map<JsonObject, Double> earned = new IdentityHashMap<>();
            for (JsonObject user : b.users.values()) {
                double amount = Profile.earned(b, user);
                if (amount > 0) earned.put(user, amount);
            }
            List<JsonObject> ranked = new ArrayList<>(earned.keySet());
            ranked.sort(Comparator.comparingDouble((JsonObject u) -> earned.get(u)).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject user : page(r, ranked)) {
                JsonObject row = new JsonObject();
                for (String field : new String[]{"id", "nickname", "headImg"}) row.add(field, user.get(field));
                row.addProperty("price", earned.get(user));
                rows.add(row);
            }
            return paged(rows, ranked.size());
        });
    }

    private static String published(JsonObject post) {
        String audited = Backend.str(post, "auditTime");
        return audited != null ? audited : Backend.str(post, "createTime");
    }

    /** The rows of the page asked for (pageNum from 1, pageSize). */
    static <T> List<T> page(Backend.Req r, List<T> all) {
        int size = r.param("pageSize") == null ? 20 : Integer.parseInt(r.param("pageSize"));
        int from = (r.param("pageNum") == null ? 0 : Integer.parseInt(r.param("pageNum")) - 1) * size;
        return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + size, all.size()));
    }

    static JsonObject paged(JsonArray rows, int total) {
        JsonObject page = new JsonObject();
        page.add("list", rows);
        page.addProperty("total", total);
        return page;
    }
}
