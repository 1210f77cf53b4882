// Stand-in for the app's server (outside), the articles part: documents (their info, processing state, PDF
// files in the file store, download checks, read progress), the user's knowledge base (folders and their
// contents), specialty channels (the user's departments and each one's recommended guidelines and papers),
// uploaded PDFs (an upload's item is fetched into the knowledge base when its state is next asked for), sending a
// document by e-mail or to the PC site. Writes stay for the run.
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public final class ArticleApis {
    private static final String P = "mtop.briretec.doctor.llm.";
    static final String DOC_BUCKET = "docs";
    /** Downloads a user without membership may make in a run; members have no limit. */
    static final int FREE_DOWNLOADS = 3;
    /** The server's specialty catalogue: value, name, and the keywords its recommendations match. */
    private static final String[][] DEPARTS = {
            {"d-cardio", "心血管内科", "高血压"}, {"d-endocrine", "内分泌科", "糖尿病"},
            {"d-respiratory", "呼吸内科", "肺炎"}, {"d-general", "全科", ""}};
    private static final AtomicLong IDS = new AtomicLong(100);
    private static int downloads;

    private ArticleApis() {
    }

    public static void register() {
        AppServer.register(P + "doc.info.query.v1", ArticleApis::docInfo);
        AppServer.register(P + "file.process.query", r -> {
            JSONObject doc = document(r.optString("docId"), r.optString("docType"));
            return new JSONObject().put("docId", doc.optString("docId")).put("processStatus", "SUCCESS").put("isEnPdf", false);
        });
        AppServer.register(P + "literature.info", r -> overview(document(r.optString("docId"), "PAPER")));
        AppServer.register(P + "guide.info", r -> overview(document(r.optString("docId"), "GUIDE_BOOK")));
        AppServer.register(P + "doc.download.check", ArticleApis::downloadCheck);
        AppServer.register(P + "user.knowledge.read.progress.report", r -> {
            session();
            JSONObject doc = document(r.optString("docId"), null);
            JSONArray read = doc.optJSONArray("readPages") == null ? new JSONArray() : doc.getJSONArray("readPages");
            for (String page : ServerData.strings(r, "readPageNum")) {
                if (!read.toString().contains("\"" + page + "\"")) read.put(page);
            }
            doc.put("readPages", read).put("readProgress", read.length() + "/" + r.optInt("totalPageCount"));
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.knowledge.folder.list", r -> {
            session();
            return page(folders(), r);
        });
        AppServer.register(P + "user.knowledge.folder.create", ArticleApis::createFolder);
        AppServer.register(P + "user.knowledge.folder.update", r -> {
            String name = folderName(r.optString("newFolderName"));
            folder(r.optString("folderId")).put("folderName", name).put("lastUpdateTime", now());
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.knowledge.folder.delete", r -> {
            JSONObject folder = folder(r.optString("folderId"));
            remove(folders(), folder);
            for (JSONObject item : items(contents(), "folderId", folder.optString("folderId"))) remove(contents(), item);
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.knowledge.folder.convenient.list", r -> {
            // folderList: the folders without the document; hadAddFolderList: those holding it (the app shows both)
            JSONArray all = new JSONArray(), had = new JSONArray();
            for (JSONObject f : items(folders(), null, null)) {
                boolean holds = !items(contents(), "folderId", f.optString("folderId"), "docId", r.optString("docId")).isEmpty();
                (holds ? had : all).put(f);
            }
            return new JSONObject().put("folderList", all).put("hadAddFolderList", had);
        });
        AppServer.register(P + "user.knowledge.save.v1", r -> {
            JSONObject doc = document(r.optString("docId"), r.optString("type"));
            for (String folderId : ServerData.strings(r, "folderIds")) addContent(folder(folderId), doc);
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.knowledge.content.list", r -> {
            session();
            String folderId = r.optString("folderId");
            String tab = r.optString("contentTab", "ALL");
            JSONArray hits = new JSONArray();
            for (JSONObject item : items(contents(), folderId.isEmpty() ? null : "folderId", folderId)) {
                boolean original = document(item.optString("docId"), item.optString("type")).has("title");
                if ("ALL".equals(tab) || ("USER_UPLOAD".equals(tab) && "USER_PDF_STUDY".equals(item.optString("type")))
                        || ("HAS_ORIGINAL".equals(tab) && original) || ("NO_ORIGINAL".equals(tab) && !original)) {
                    hits.put(withProgress(item));
                }
            }
            return page(hits, r);
        });
        AppServer.register(P + "user.knowledge.content.search", r -> {
            session();
            JSONArray hits = new JSONArray();
            for (JSONObject item : items(contents(), null, null)) {
                if (item.optString("title").contains(r.optString("keyword"))) hits.put(withProgress(item));
            }
            return page(hits, r);
        });
        AppServer.register(P + "user.knowledge.delete", r -> {
            List<String> ids = ServerData.strings(r, "ids"), docIds = ServerData.strings(r, "docIds");
            String folderId = r.optString("folderId");
            for (JSONObject item : items(contents(), folderId.isEmpty() ? null : "folderId", folderId)) {
                if (ids.contains(item.optString("id")) || docIds.contains(item.optString("docId"))) remove(contents(), item);
            }
            if (!folderId.isEmpty()) folder(folderId).put("fileCount", items(contents(), "folderId", folderId).size());
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.knowledge.content.rename", r -> {
            content(r.optString("contentId")).put("renameTitle", r.optString("name")).put("title", r.optString("name"));
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.knowledge.content.settop", r -> {
            content(r.optString("contentId")).put("isTop", r.optBoolean("isTop") ? 1 : 0);
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.knowledge.content.move", r -> move(ServerData.strings(r, "contentIds"),
                r.optString("sourceFolderId"), ServerData.strings(r, "targetFolderIds"), true));
        AppServer.register(P + "user.move.article.batch.v1", r -> move(ServerData.strings(r, "ids"),
                r.optString("fromFolderId"), ServerData.strings(r, "toFolderIds"), false));
        AppServer.register(P + "user.knowledge.download.state.cycle", r -> {
            session();
            List<String> docIds = ServerData.strings(r, "docIds");
            JSONArray states = new JSONArray();
            for (JSONObject item : items(contents(), null, null)) {
                if (!docIds.contains(item.optString("docId"))) continue;
                if ("DOWNLOADING".equals(item.optString("downloadState"))) item.put("downloadState", fetchOriginal(item) ? "DOWNLOAD_SUCCESS" : "DOWNLOAD_FAIL");
                states.put(item);
            }
            return new JSONObject().put("result", states).put("pageNo", 1).put("pageSize", states.length())
                    .put("totalCount", states.length()).put("totalPages", 1).put("first", 0).put("hasNext", false).put("hasPre", false);
        });
        AppServer.register(P + "user.knowledge.downloading.list", r -> {
            session();
            JSONArray downloading = new JSONArray();
            for (JSONObject item : items(contents(), "downloadState", "DOWNLOADING")) downloading.put(item);
            return new JSONObject().put("whetherLimit", false).put("knowledgeList", downloading);
        });
        AppServer.register(P + "user.knowledge.download.retry", r -> {
            session();
            content(r.optString("id")).put("downloadState", "DOWNLOADING");
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.article.analysis.save", ArticleApis::savePdf);
        AppServer.register(P + "user.depart.query", r -> {
            JSONObject user = ServerData.user();
            JSONArray mine = user.optJSONArray("departs");
            if (mine == null) mine = new JSONArray().put(user.optString("secondStDepartId"));
            JSONArray chosen = new JSONArray(), others = new JSONArray();
            for (int i = 0; i < mine.length(); i++) chosen.put(depart(mine.getString(i), i));
            for (String[] d : DEPARTS) {
                if (!mine.toString().contains("\"" + d[0] + "\"")) others.put(depart(d[0], others.length()));
            }
            return new JSONObject().put("defaultDepartList", chosen).put("otherDepartList", others);
        });
        AppServer.register(P + "user.depart.update", r -> {
            session();
            JSONArray list = new JSONArray();
            for (String value : ServerData.strings(r, "updatePartList")) {
                depart(value, 0);
                list.put(value);
            }
            ServerData.user().put("departs", list);
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "search.guide.channel.recommend", r -> recommend("GUIDE_BOOK", "guideLineDocVOPage", r));
        AppServer.register(P + "search.literature.channel.recommend", r -> recommend("PAPER", "literatureDocVOPage", r));
        // The channel page's layout: for guidelines, one tab per department the user chose (keyed departId);
        // for both lists, quick filters by the years and a panel by the journals or publishers their documents have.
        AppServer.register(P + "search.page.layout.config", r -> {
            JSONArray departs = new JSONArray();
            JSONArray mine = ServerData.user().optJSONArray("departs");
            if (mine == null) mine = new JSONArray().put(ServerData.user().optString("secondStDepartId"));
            boolean guide = "guide".equals(r.optString("type"));
            for (int i = 0; guide && i < mine.length(); i++) {
                departs.put(depart(mine.getString(i), i).put("key", "departId"));
            }
            TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder()), sources = new TreeSet<>();
            for (JSONObject item : SearchApis.items(guide ? "GUIDE_BOOK" : "PAPER")) {
                years.add(year(item));
                sources.add(source(item));
            }
            return new JSONObject().put("type", r.optString("type")).put("scene", r.optString("scene"))
                    .put("quickConditions", new JSONObject().put("departConditions", departs).put("conditions", options(years, "publicationList")))
                    .put("filterPanel", new JSONObject().put("groups", new JSONArray().put(new JSONObject().put("name", guide ? "发布机构" : "期刊")
                            .put("type", "multSelector").put("key", "publisherNameList").put("optionList", options(sources, "publisherNameList")))));
        });
        AppServer.register(P + "send.docInfo.email", r -> {
            session();
            String email = r.optString("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new AppServer.Failure("FAIL_BIZ_EMAIL_ILLEGAL", "邮箱格式不正确");
            JSONObject doc = document(r.optString("docId"), r.optString("docType"));
            ServerData.table("sentMails").put(new JSONObject().put("email", email).put("docId", doc.optString("docId")).put("time", now()));
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "doc.push", r -> {
            session();
            JSONObject doc = document(r.optString("docId"), r.optString("docType"));
            ServerData.table("pcPushes").put(new JSONObject().put("docId", doc.optString("docId")).put("title", r.optString("title")));
            // the document is kept in the user's "send to PC" folder (a system folder made on the first push), named in the answer
            JSONObject folder = null;
            for (JSONObject f : items(folders(), "folderFlag", "sendToPc")) folder = f;
            if (folder == null) {
                folder = new JSONObject().put("folderId", String.valueOf(IDS.incrementAndGet())).put("folderName", "发送至PC端阅读")
                        .put("lastUpdateTime", now()).put("fileCount", 0).put("folderType", "SYSTEM").put("folderFlag", "sendToPc");
                synchronized (ServerData.class) {
                    folders().put(folder);
                }
            }
            addContent(folder, doc);
            return new JSONObject().put("folderId", folder.getString("folderId")).put("folderName", folder.getString("folderName"));
        });
    }

    /** The document a (docId, docType) names: a paper, a guideline or an uploaded PDF; unknown ones fail. */
    static JSONObject document(String docId, String docType) throws Exception {
        String[][] tables = {{"documents", "docId", "PAPER"}, {"guidelines", "guideId", "GUIDE_BOOK"}, {"userPdfs", "docId", "USER_PDF_STUDY"}};
        for (String[] t : tables) {
            if (docType != null && !docType.isEmpty() && !docType.equals(t[2])) continue;
            for (JSONObject doc : items(ServerData.table(t[0]), t[1], docId)) {
                if (!doc.has("docId")) doc.put("docId", docId);
                return doc.put("docType", t[2]);
            }
        }
        throw new AppServer.Failure("FAIL_BIZ_DOC_NOT_EXIST", "文档不存在");
    }

    private static JSONObject docInfo(JSONObject r) throws Exception {
        JSONObject doc = document(r.optString("docId"), r.optString("docType"));
        String[] sections = sections(doc);
        JSONArray outline = new JSONArray();
        for (int i = 0; i < sections.length; i++) {
            outline.put(new JSONObject().put("title", sections[i]).put("level", 1).put("pageIdx", i + 1));
        }
        boolean collected = !items(contents(), "docId", doc.optString("docId")).isEmpty();
        return new JSONObject().put("docTitle", doc.optString("title")).put("docTitleEn", "").put("docReadType", "PDF")
                .put("fileDownloadUrl", pdfUrl(doc)).put("isCollect", collected).put("isEndPdf", !doc.optString("title").matches("(?s).*\\p{IsHan}.*")).put("outline", outline);
    }

    private static JSONObject overview(JSONObject doc) throws Exception {
        return new JSONObject().put("docId", doc.optString("docId")).put("source", doc.optString("journal", doc.optString("organization")))
                .put("docReadType", "PDF").put("docShowStatus", new JSONArray()).put("originalDownloadUrl", pdfUrl(doc))
                .put("docFree", true).put("hasOriginalPdf", "true").put("buttonList", new JSONArray())
                .put("titleZh", doc.optString("title")).put("title", doc.optString("title")).put("originalLang", "zh");
    }

    /** Originals: members always, others up to FREE_DOWNLOADS; translations: members only. */
    private static JSONObject downloadCheck(JSONObject r) throws Exception {
        session();
        document(r.optString("docId"), r.optString("docType"));
        boolean vip = ServerData.user().optBoolean("isVip");
        String type = r.optString("downloadType", "ORIGINAL");
        if (!vip && !type.isEmpty() && !"ORIGINAL".equals(type)) throw new AppServer.Failure("FAIL_BIZ_AUTH_NOT_VIP", "开通会员后可下载译文");
        synchronized (ArticleApis.class) {
            if (!vip && downloads >= FREE_DOWNLOADS) throw new AppServer.Failure("FAIL_BIZ_AUTH_DOWNLOAD_EXCEEDMAX", "今日下载次数已用完");
            downloads++;
        }
        return new JSONObject().put("allowed", true);
    }

    /** The document's PDF in the file store, made once: one page per section of its text, with an outline. */
    static String pdfUrl(JSONObject doc) throws Exception {
        String key = doc.optString("docId") + ".pdf";
        if (doc.has("ossKey")) return FileStore.url(BizApis.UPLOAD_BUCKET, doc.getString("ossKey"));
        if (FileStore.get(DOC_BUCKET, key) == null) FileStore.put(DOC_BUCKET, key, pdf(sections(doc).length));
        return FileStore.url(DOC_BUCKET, key);
    }

    private static String[] sections(JSONObject doc) {
        String text = doc.optString("content", doc.optString("summary"));
        return text.isEmpty() ? new String[]{doc.optString("title")} : text.split("。");
    }

    /** A plain PDF: catalog, page tree, pages of A4 size and one outline entry per page. */
    static byte[] pdf(int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R /Outlines 3 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Outlines /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>");
            objects.add("<< /Title (Section " + (i + 1) + ") /Parent 3 0 R /Dest [" + (4 + 2 * i) + " 0 R /Fit] >>");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JSONObject createFolder(JSONObject r) throws Exception {
        String name = folderName(r.optString("folderName"));
        for (JSONObject f : items(folders(), "folderName", name)) throw new AppServer.Failure("FAIL_BIZ_FOLDER_EXIST", "知识库名称已存在");
        JSONObject folder = new JSONObject().put("folderId", String.valueOf(IDS.incrementAndGet())).put("folderName", name)
                .put("lastUpdateTime", now()).put("fileCount", 0).put("folderType", "USER").put("source", r.optString("source"));
        synchronized (ServerData.class) {
            JSONArray all = folders(), sorted = new JSONArray().put(folder);
            for (int i = 0; i < all.length(); i++) sorted.put(all.get(i));
            ServerData.get().put("knowledgeFolders", sorted);
        }
        return new JSONObject().put("folderId", folder.getString("folderId")).put("folderName", name);
    }

    private static String folderName(String name) throws Exception {
        session();
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty() || trimmed.length() > 20) throw new AppServer.Failure("FAIL_BIZ_PARAM_ERROR", "名称需为1-20个字");
        return trimmed;
    }

    /** An uploaded PDF becomes a document of the user (and an item of the given folder). */
    private static JSONObject savePdf(JSONObject r) throws Exception {
        session();
        String ossKey = r.optString("ossKey");
        if (FileStore.get(BizApis.UPLOAD_BUCKET, ossKey) == null) throw new AppServer.Failure("FAIL_BIZ_FILE_NOT_EXIST", "文件上传失败");
        JSONObject doc = new JSONObject().put("docId", "u-" + IDS.incrementAndGet()).put("title", r.optString("articleTitle"))
                .put("ossKey", ossKey).put("fileSize", r.optLong("fileSize"));
        ServerData.table("userPdfs").put(doc);
        JSONObject out = new JSONObject().put("docId", doc.getString("docId"));
        String folderId = r.optString("folderId");
        if (!folderId.isEmpty()) {
            JSONObject folder = folder(folderId);
            JSONObject item = addContent(folder, document(doc.getString("docId"), "USER_PDF_STUDY")).put("downloadState", "DOWNLOADING");
            out.put("id", item.optString("id")).put("folderId", folderId).put("folderName", folder.optString("folderName"));
        }
        return out;
    }

    private static JSONObject addContent(JSONObject folder, JSONObject doc) throws Exception {
        String folderId = folder.optString("folderId");
        for (JSONObject existing : items(contents(), "folderId", folderId, "docId", doc.optString("docId"))) return existing;
        JSONObject item = new JSONObject().put("id", IDS.incrementAndGet()).put("docId", doc.optString("docId"))
                .put("folderId", folderId).put("folderName", folder.optString("folderName")).put("title", doc.optString("title"))
                .put("type", doc.optString("docType")).put("recordTime", now()).put("downloadState", "DOWNLOAD_SUCCESS")
                .put("whetherInvalid", false).put("isTop", 0)
                .put("content", new JSONObject().put("docType", doc.optString("docType")).put("outContentId", doc.optString("outContentId", null)).toString());
        contents().put(item);
        folder.put("fileCount", items(contents(), "folderId", folderId).size()).put("lastUpdateTime", now());
        return item;
    }

    /** The server takes an item's original into the knowledge base (a pending upload or a retried fetch, done when its
     *  state is next asked for): it succeeds when the document's file is a PDF. */
    private static boolean fetchOriginal(JSONObject item) throws Exception {
        byte[] file = FileStore.read(pdfUrl(document(item.optString("docId"), item.optString("type"))));
        return file != null && new String(file, 0, Math.min(5, file.length), StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    private static JSONObject move(List<String> ids, String from, List<String> targets, boolean removeFromSource) throws Exception {
        session();
        for (String id : ids) {
            JSONObject item = content(id);
            for (String target : targets) addContent(folder(target), document(item.optString("docId"), item.optString("type")));
            if (removeFromSource) remove(contents(), item);
        }
        if (!from.isEmpty()) folder(from).put("fileCount", items(contents(), "folderId", from).size());
        return new JSONObject().put("result", true);
    }

    private static JSONObject withProgress(JSONObject item) throws Exception {
        JSONObject doc = document(item.optString("docId"), item.optString("type"));
        return new JSONObject(item.toString()).put("readProgress", doc.optString("readProgress", null));
    }

    private static JSONObject depart(String value, int sort) throws Exception {
        for (String[] d : DEPARTS) {
            if (d[0].equals(value)) return new JSONObject().put("name", d[1]).put("value", d[0]).put("sort", sort);
        }
        throw new AppServer.Failure("FAIL_BIZ_PARAM_ERROR", "科室不存在: " + value);
    }

    /** A channel's documents, as the search's result items: those whose keywords hold the keyword of the
     *  department the request's conditions name (all for a general one or none), of the chosen years and
     *  journals or publishers, paged; a feed uses no search right, but answers the user's rights as a search does. */
    private static JSONObject recommend(String docType, String pageKey, JSONObject r) throws Exception {
        String vals = r.optString("conditionListVals"), channel = "", keyword = "";
        JSONArray conditions = vals.startsWith("[") ? new JSONArray(vals) : new JSONArray();
        List<String> years = new ArrayList<>(), sources = new ArrayList<>();
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject c = conditions.getJSONObject(i);
            if ("departId".equals(c.optString("key"))) channel = c.optString("value");
            if ("publicationList".equals(c.optString("key"))) years.add(c.optString("value"));
            if ("publisherNameList".equals(c.optString("key"))) sources.add(c.optString("value"));
        }
        for (String[] d : DEPARTS) if (d[0].equals(channel)) keyword = d[2];
        JSONArray hits = new JSONArray();
        for (JSONObject item : SearchApis.items(docType)) {
            JSONArray words = new JSONObject(String.valueOf(item.remove("searchText"))).optJSONArray("keywords");
            if ((keyword.isEmpty() || words != null && words.toString().contains("\"" + keyword + "\""))
                    && (years.isEmpty() || years.contains(year(item))) && (sources.isEmpty() || sources.contains(source(item)))) hits.put(item);
        }
        return SearchApis.rights(new JSONObject().put(pageKey, page(hits, r)), false);
    }

    private static String year(JSONObject item) {
        String date = SearchApis.date(item);
        return date.length() >= 4 ? date.substring(0, 4) : date;
    }

    /** A paper's journal, a guideline's publisher. */
    private static String source(JSONObject item) {
        return item.optString("publisherName", item.optString("publicationSource"));
    }

    private static JSONArray options(Set<String> values, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (String v : values) out.put(new JSONObject().put("name", v).put("value", v).put("key", key));
        return out;
    }

    private static JSONObject page(JSONArray all, JSONObject r) throws Exception {
        int pageNo = Math.max(1, r.optInt("pageNo", r.optInt("pageNum", 1)));
        int pageSize = Math.max(1, r.optInt("pageSize", 10));
        JSONArray result = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.length(), pageNo * pageSize); i++) result.put(all.get(i));
        int pages = (all.length() + pageSize - 1) / pageSize;
        return new JSONObject().put("result", result).put("pageNo", pageNo).put("pageSize", pageSize)
                .put("totalCount", all.length()).put("totalPages", pages).put("first", (pageNo - 1) * pageSize)
                .put("hasNext", pageNo < pages).put("hasPre", pageNo > 1);
    }

    private static JSONArray folders() throws Exception {
        return ServerData.table("knowledgeFolders");
    }

    private static JSONArray contents() throws Exception {
        return ServerData.table("knowledgeContents");
    }

    private static JSONObject folder(String folderId) throws Exception {
        session();
        for (JSONObject f : items(folders(), "folderId", folderId)) return f;
        throw new AppServer.Failure("FAIL_BIZ_FOLDER_NOT_EXIST", "知识库不存在");
    }

    private static JSONObject content(String id) throws Exception {
        for (JSONObject item : items(contents(), "id", id)) return item;
        throw new AppServer.Failure("FAIL_BIZ_CONTENT_NOT_EXIST", "内容不存在");
    }

    /** The rows whose fields equal the given values (key, value, key, value ...; a null key matches all). */
    private static List<JSONObject> items(JSONArray table, String... keyValues) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        synchronized (ServerData.class) {
            for (int i = 0; i < table.length(); i++) {
                JSONObject row = table.getJSONObject(i);
                boolean ok = true;
                for (int k = 0; k + 1 < keyValues.length; k += 2) {
                    if (keyValues[k] != null && !row.optString(keyValues[k]).equals(keyValues[k + 1])) ok = false;
                }
                if (ok) out.add(row);
            }
        }
        return out;
    }

    private static void remove(JSONArray table, JSONObject row) {
        synchronized (ServerData.class) {
            for (int i = table.length() - 1; i >= 0; i--) {
                if (table.opt(i) == row) table.remove(i);
            }
        }
    }

    private static void session() throws Exception {
        StartApis.userInfo(null);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
