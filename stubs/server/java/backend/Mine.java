// Part of the backend stand-in (see Backend): my publications: the lists of my posts and surveys,
// one of my posts as its publisher sees it, my survey's results and the posts sent to those who
// answered it. A post sent to respondents (type 2) names its survey and answer by researchId and
// researchItemId.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Mine {
    private Mine() {
    }

    static void register(Backend b) {
        // My posts of one type, or (researchId) the posts I sent to the respondents of my survey,
        // newest first, whatever their audit state.
        b.byParam("GET api/information/info/list", "isMine", r -> {
            String me = me(r);
            String research = r.param("researchId");
            if (research != null) survey(b, research, me);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject post : b.posts) {
                if (me.equals(Backend.str(post, "userId")) && (research != null ? research.equals(Backend.str(post, "researchId"))
                        : r.param("type") == null || r.param("type").equals(Backend.str(post, "type")))) {
                    found.add(0, post);
                }
            }
            JsonArray rows = new JsonArray();
            for (JsonObject post : Feed.page(r, found)) rows.add(view(b, post));
            return Feed.paged(rows, found.size());
        });
        b.signedIn("GET api/information/info/mine", r -> {
            JsonObject post = Posts.post(b, r.need("id"));
            if (!me(r).equals(Backend.str(post, "userId"))) throw new Backend.Fail(400, "信息不存在");
            return view(b, post);
        });
        b.signedIn("GET api/information/research/list", r -> {
            String me = me(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject survey : b.surveys) if (me.equals(Backend.str(survey, "userId"))) found.add(0, survey);
            JsonArray rows = new JsonArray();
            for (JsonObject survey : Feed.page(r, found)) rows.add(survey(survey));
            return Feed.paged(rows, found.size());
        });
        b.signedIn("GET api/information/info/research", r -> survey(survey(b, r.need("id"), me(r))));
    }

    private static String me(Backend.Req r) throws Backend.Fail {
        if (r.user == null) throw new Backend.Fail(401, "请先登录");
        return Backend.str(r.user, "id");
    }

    /** My post with its quiz, comments and top-ups; for a post sent to respondents, the answer they chose. */
    private static JsonObject view(Backend b, JsonObject post) {
        JsonObject view = Posts.view(b, post);
        view.add("questionVos", post.has("questionVos") ? post.get("questionVos") : new JsonArray());
        view.add("commentApiVos", post.has("commentApiVos") ? post.get("commentApiVos") : new JsonArray());
        if (!view.has("appends")) view.add("appends", new JsonArray());
        JsonObject survey = find(b.surveys, Backend.str(post, "researchId"));
        if (survey != null) {
            JsonObject question = survey.getAsJsonArray("questionApiVoList").get(0).getAsJsonObject();
            JsonObject item = find(question.getAsJsonArray("items"), Backend.str(post, "researchItemId"));
            view.add("question", question.get("title"));
            if (item != null) {
                view.add("item", item.get("item"));
                view.add("itemId", item.get("id"));
                view.add("chooseNum", item.get("chooseNum"));
            }
        }
        return view;
    }

    private static JsonObject survey(Backend b, String id, String me) throws Backend.Fail {
        JsonObject survey = find(b.surveys, id);
        if (survey == null || !me.equals(Backend.str(survey, "userId"))) throw new Backend.Fail(400, "调研不存在");
        return survey;
    }

    /** My survey with each answer's count, without who chose what. */
    private static JsonObject survey(JsonObject survey) {
        JsonObject view = survey.deepCopy();
        view.remove("answers");
        view.addProperty("expireState", Posts.expired(survey) ? 1 : 0);
        return view;
    }

    private static JsonObject find(Iterable<? extends JsonElement> objects, String id) {
        for (JsonElement o : objects) {
            if (id != null && id.equals(Backend.str(o.getAsJsonObject(), "id"))) return o.getAsJsonObject();
        }
        return null;
    }
}
