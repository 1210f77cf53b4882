// Stand-in for the app's server (outside): the medical search APIs. Results are computed from the data
// set's documents, guidelines, diseases and drugs: an item matches when every term of the keyword occurs
// in its text; lists are filtered and paged as the request asks. Each search uses one of the day's
// search rights (a new query, not a further page; fewer for a visitor without a session); when they are used up the answer says so, as
// the real server does, and the app shows its login or membership prompt. A signed-in user's new query is kept in the
// search history (BizApis).
package com.briretec.server;

import com.taobao.login4android.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SearchApis {
    private static final String P = "mtop.briretec.doctor.llm.search.";
    static final int VISITOR_RIGHTS = 3;
    static final int FREE_USER_RIGHTS = 20;
    private static int used;

    private SearchApis() {
    }

    static void register() {
        AppServer.register(P + "autocomplate", r -> new JSONObject().put("result", titles(r.optString("keyword"), 10)));
        AppServer.register(P + "suggest", r -> new JSONObject().put("result", suggest(r.optString("keyword"), r.optInt("suggestNum", 3))));
        AppServer.register(P + "discoveryInfo", r -> discovery());
        AppServer.register(P + "multiQuery", SearchApis::multiQuery);
        AppServer.register(P + "literature", r -> paged(r, "PAPER", "literatureDocVOPage", "LITERATURE_SEARCH"));
        AppServer.register(P + "guideline", r -> paged(r, "GUIDE_BOOK", "guideLineDocVOPage", "GUIDE_SEARCH"));
        AppServer.register(P + "disease", r -> paged(r, "DISEASE", "diseaseDocVOPage", "DISEASE_SEARCH"));
        AppServer.register(P + "medication", r -> paged(r, "DRUG", "drugDocVOPage", "MEDICINE_SEARCH"));
        AppServer.register(P + "literature.condition", r -> conditions("PAPER"));
        AppServer.register(P + "guideline.condition", r -> conditions("GUIDE_BOOK"));
        AppServer.register(P + "knowledge.root", SearchApis::knowledgeRoot);
        AppServer.register(P + "knowledge.leaf", SearchApis::knowledgeLeaf);
    }

    /** All searchable items of the data set, as the app's result items (MultiSearchItem). */
    static List<JSONObject> items(String docType) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (docType == null || docType.equals("PAPER")) {
            JSONArray t = ServerData.table("documents");
            for (int i = 0; i < t.length(); i++) {
                JSONObject d = t.getJSONObject(i);
                out.add(item(d, "PAPER", d.optString("docId"), d.optString("title"), d.optString("summary"))
                        .put("authorList", d.optJSONArray("authors")).put("publicationDate", dateParts(d.optString("publishDate")))
                        .put("publicationSource", d.optString("journal")));
            }
        }
        if (docType == null || docType.equals("GUIDE_BOOK")) {
            JSONArray t = ServerData.table("guidelines");
            for (int i = 0; i < t.length(); i++) {
                JSONObject g = t.getJSONObject(i);
                out.add(item(g, "GUIDE_BOOK", g.optString("guideId"), g.optString("title"), g.optString("summary"))
                        .put("publisherName", g.optString("organization")).put("publisherAcronym", g.optString("organization"))
                        .put("publicationDate", g.optString("year")));
            }
        }
        if (docType == null || docType.equals("DISEASE")) {
            JSONArray t = ServerData.table("diseases");
            for (int i = 0; i < t.length(); i++) {
                JSONObject d = t.getJSONObject(i);
                out.add(item(d, "DISEASE", d.optString("diseaseId"), d.optString("name"), d.optString("summary"))
                        .put("diseaseName", d.optString("name")).put("relationDepartName", d.optString("department")));
            }
        }
        if (docType == null || docType.equals("DRUG")) {
            JSONArray t = ServerData.table("drugs");
            for (int i = 0; i < t.length(); i++) {
                JSONObject d = t.getJSONObject(i);
                out.add(item(d, "DRUG", d.optString("drugId"), d.optString("name"), d.optString("indication"))
                        .put("drugType", d.optString("category")).put("indication", d.optString("indication")));
            }
        }
        return out;
    }

    /** A paper's date ("2023-05-12") as the app reads it: its Date parts as JSON ({"year":"2023","month":"5","day":"12"}). */
    static String dateParts(String date) throws Exception {
        LocalDate d = LocalDate.parse(date);
        return new JSONObject().put("year", String.valueOf(d.getYear())).put("month", String.valueOf(d.getMonthValue()))
                .put("day", String.valueOf(d.getDayOfMonth())).toString();
    }

    /** An item's date as sortable text: a paper's Date parts as yyyy-MM-dd, a guideline's bare year as it is. */
    static String date(JSONObject item) {
        String date = item.optString("publicationDate");
        try {
            JSONObject d = new JSONObject(date);
            return String.format(Locale.ROOT, "%s-%02d-%02d", d.optString("year"), d.optInt("month"), d.optInt("day"));
        } catch (JSONException e) {
            return date;
        }
    }

    private static JSONObject item(JSONObject source, String docType, String id, String title, String keyContent) throws Exception {
        return new JSONObject().put("docId", id).put("docType", docType).put("title", title).put("titleZh", title)
                .put("originalLang", "zh").put("keyContent", keyContent).put("impactFactor", source.opt("impactFactor"))
                .put("searchText", source.toString());
    }

    /** Whether every term of the keyword occurs in the item's text. A blank keyword matches nothing. */
    static boolean matches(JSONObject item, String keyword) {
        String text = item.optString("searchText").toLowerCase(Locale.ROOT);
        String[] terms = keyword == null ? new String[0] : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (terms.length == 0 || terms[0].isEmpty()) return false;
        for (String term : terms) {
            if (!text.contains(term)) return false;
        }
        return true;
    }

    static List<JSONObject> search(String docType, String keyword) throws Exception {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject item : items(docType)) {
            if (matches(item, keyword)) {
                item.remove("searchText");
                hits.add(item);
            }
        }
        return hits;
    }

    private static JSONArray titles(String keyword, int max) throws Exception {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject item : search(null, keyword)) {
            if (out.size() < max) out.add(item.optString("title"));
        }
        return new JSONArray(out);
    }

    /** Related queries: the keyword joined with the other keywords of the matching items. */
    private static JSONArray suggest(String keyword, int max) throws Exception {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject item : items(null)) {
            if (!matches(item, keyword)) continue;
            JSONArray words = new JSONObject(item.optString("searchText")).optJSONArray("keywords");
            for (int i = 0; words != null && i < words.length() && out.size() < max; i++) {
                String w = words.getString(i);
                if (!keyword.contains(w)) out.add(keyword + " " + w);
            }
        }
        return new JSONArray(out);
    }

    private static JSONObject discovery() throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : items("DISEASE")) {
            list.put(new JSONObject().put("type", "SEARCH").put("title", item.optString("title"))
                    .put("router", "/main/search2?keyword=" + item.optString("title")));
        }
        return new JSONObject().put("discoveryInfoList", list);
    }

    /** Uses one search right; the answer's right fields say whether it could. */
    static synchronized JSONObject rights(JSONObject out, boolean newQuery) throws Exception {
        boolean visitor = Login.getSid() == null;
        boolean vip = ServerData.user().optBoolean("isVip");
        int limit = visitor ? VISITOR_RIGHTS : FREE_USER_RIGHTS;
        boolean deducted = vip || used < limit;
        if (deducted && !vip && newQuery) used++;
        out.put("isNeedDeduction", !vip).put("isDeduction", deducted).put("accountType", visitor ? 2 : (vip ? 0 : 1))
                .put("availableNum", vip ? 1 : Math.max(0, limit - used)).put("needQueryCorrect", false);
        if (!deducted) out.put("deductionFailedCode", "INSUFFICIENT_RIGHTS_COUNT");
        return out;
    }

    private static JSONArray terms(String keyword) {
        JSONArray out = new JSONArray();
        for (String t : keyword.trim().split("\\s+")) if (!t.isEmpty()) out.put(t);
        return out;
    }

    private static JSONObject multiQuery(JSONObject r) throws Exception {
        String keyword = r.optString("keyword");
        JSONArray groups = new JSONArray();
        // Each group is named as the app names its tabs' result lists (literature, guideline, disease, medication).
        String[] names = {"literature", "guideline", "disease", "medication"};
        String[] types = {"PAPER", "GUIDE_BOOK", "DISEASE", "DRUG"};
        for (int i = 0; i < types.length; i++) {
            List<JSONObject> hits = search(types[i], keyword);
            if (!hits.isEmpty()) groups.put(new JSONObject().put("type", names[i]).put("list", new JSONArray(hits)));
        }
        record(r, "INTEGRATED_SEARCH");
        return rights(new JSONObject().put("itemList", groups).put("keyword", terms(keyword)), true);
    }

    /** One tab's results: filtered by the request's conditions, sorted, and cut to the asked page. */
    private static JSONObject paged(JSONObject r, String docType, String pageKey, String historyType) throws Exception {
        String keyword = r.optString("keyword");
        List<JSONObject> hits = search(docType, keyword);
        String start = r.optString("publicationStartDate", "");
        String end = r.optString("publicationEndDate", "");
        List<String> years = ServerData.strings(r, "publicationList");
        List<String> publishers = ServerData.strings(r, "publisherNameList");
        // the result page sends its chosen year and journal/publisher chips as conditionListVals ([{key, value}])
        String vals = r.optString("conditionListVals");
        JSONArray conditions = vals.startsWith("[") ? new JSONArray(vals) : new JSONArray();
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject c = conditions.getJSONObject(i);
            if ("publicationList".equals(c.optString("key"))) years.add(c.optString("value"));
            if ("publisherNameList".equals(c.optString("key"))) publishers.add(c.optString("value"));
        }
        hits.removeIf(h -> {
            String date = date(h);
            return (!start.isEmpty() && date.compareTo(start) < 0) || (!end.isEmpty() && date.compareTo(end) > 0 && !date.startsWith(end))
                    || (!years.isEmpty() && !years.contains(date.length() >= 4 ? date.substring(0, 4) : date))
                    || (!publishers.isEmpty() && !publishers.contains(h.optString("publisherName", h.optString("publicationSource"))));
        });
        String timeSort = r.optString("timeSort", "");
        if (!timeSort.isEmpty()) {
            Comparator<JSONObject> byDate = Comparator.comparing(SearchApis::date);
            hits.sort(timeSort.toLowerCase(Locale.ROOT).startsWith("asc") ? byDate : byDate.reversed());
        }
        String impactFactorSort = r.optString("impactFactorSort", "");
        if (!impactFactorSort.isEmpty()) {
            Comparator<JSONObject> byImpact = Comparator.comparingDouble(h -> h.optDouble("impactFactor", 0));
            hits.sort(impactFactorSort.toLowerCase(Locale.ROOT).startsWith("asc") ? byImpact : byImpact.reversed());
        }
        int pageNo = Math.max(1, r.optInt("pageNo", 1));
        int pageSize = Math.max(1, r.optInt("pageSize", 20));
        JSONArray result = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) {
            result.put(hits.get(i).put("index", String.valueOf(i + 1)));
        }
        int pages = (hits.size() + pageSize - 1) / pageSize;
        JSONObject page = new JSONObject().put("result", result).put("pageNo", pageNo).put("pageSize", pageSize)
                .put("totalCount", hits.size()).put("totalPages", pages).put("first", (pageNo - 1) * pageSize)
                .put("hasNext", pageNo < pages).put("hasPre", pageNo > 1);
        if (pageNo == 1) record(r, historyType);
        return rights(new JSONObject().put(pageKey, page).put("keyword", terms(keyword)), pageNo == 1);
    }

    /** A signed-in user's new query goes into the search history: its request as searchMsg, its keyword as content. */
    private static void record(JSONObject r, String historyType) throws Exception {
        if (Login.getSid() == null || r.optString("keyword").trim().isEmpty()) return;
        BizApis.recordHistory(new JSONObject().put("historyType", historyType).put("type", historyType)
                .put("content", r.optString("keyword")).put("searchMsg", r.toString()));
    }

    /** The filter menus of a tab: the years and publishers that occur in its items. */
    private static JSONObject conditions(String docType) throws Exception {
        Set<String> years = new LinkedHashSet<>();
        Set<String> publishers = new LinkedHashSet<>();
        for (JSONObject item : items(docType)) {
            String date = date(item);
            if (date.length() >= 4) years.add(date.substring(0, 4));
            if (!item.optString("publisherName").isEmpty()) publishers.add(item.optString("publisherName"));
        }
        return new JSONObject().put("publishDateConditions", keyValues(years, "publicationList"))
                .put("publisherConditions", keyValues(publishers, "publisherNameList"));
    }

    private static JSONArray keyValues(Set<String> values, String inputKey) throws Exception {
        JSONArray out = new JSONArray();
        for (String v : values) out.put(new JSONObject().put("name", v).put("value", v).put("inputKey", inputKey));
        return out;
    }

    private static final String WESTERN = "西药";
    private static final String DISEASE = "疾病";

    /** The catalogue's first levels: drugs under one root by their categories, diseases under one root by department. */
    private static JSONObject knowledgeRoot(JSONObject r) throws Exception {
        JSONArray roots = new JSONArray();
        if ("drug".equals(r.optString("type"))) {
            JSONArray categories = new JSONArray();
            for (String c : field("drugs", "category")) {
                categories.put(node(c, "category:" + c, WESTERN, null));
            }
            roots.put(node(WESTERN, "root:" + WESTERN, null, categories));
        } else {
            JSONArray departments = new JSONArray();
            for (String d : field("diseases", "department")) {
                departments.put(node(d, "department:" + d, DISEASE, null));
            }
            roots.put(node(DISEASE, "root:" + DISEASE, null, departments));
        }
        return new JSONObject().put("rootNodes", roots);
    }

    /** The entries under the asked node: the drugs of a category, or the diseases of a department. */
    private static JSONObject knowledgeLeaf(JSONObject r) throws Exception {
        boolean drug = "drug".equals(r.optString("type"));
        String parent = "";
        for (String key : new String[]{"firstNode", "secondNode", "thirdNode"}) {
            if (!r.optString(key).isEmpty()) parent = r.optString(key);
        }
        if (WESTERN.equals(parent)) parent = "";
        JSONArray t = ServerData.table(drug ? "drugs" : "diseases");
        JSONArray leaves = new JSONArray();
        for (int i = 0; i < t.length(); i++) {
            JSONObject e = t.getJSONObject(i);
            if (parent.isEmpty() || parent.equals(e.optString(drug ? "category" : "department"))) {
                leaves.put(node(e.optString("name"), e.optString(drug ? "drugId" : "diseaseId"), parent, null)
                        .put("firstEnWord", e.optString("initial")));
            }
        }
        return new JSONObject().put("leafNode", leaves);
    }

    private static Set<String> field(String table, String key) throws Exception {
        Set<String> out = new LinkedHashSet<>();
        JSONArray t = ServerData.table(table);
        for (int i = 0; i < t.length(); i++) out.add(t.getJSONObject(i).optString(key));
        return out;
    }

    private static JSONObject node(String name, String id, String parent, JSONArray children) throws Exception {
        JSONObject n = new JSONObject().put("nodeName", name).put("nodeId", id);
        if (parent != null) n.put("parentNodeName", parent);
        if (children != null) n.put("children", children);
        return n;
    }
}
