package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import app.sdk.impl.DownloadInfo;
import app.sdk.impl.PdfDownloadInfo;
import app.sdk.impl.TrialDownloadInfo;

import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Author;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Contrib;
import com.dramelor.sdk.inter.ILoadFileInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The reader's folders (shared files, one folder and one database per user, one folder per
 * article), its background thread, download unpacking and small view helpers.
 */
public class ContentUtils {

    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Blocks characters that are not text: emoji and other symbols. */
    public static final InputFilter invalidCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    };
    public static final InputFilter inputFilter = invalidCharFilter;

    /** Blocks the characters that break a search condition. */
    public static final InputFilter symbolFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String kept = source.subSequence(start, end).toString().replaceAll("[\\\\/:*?\"'<>|%&=]", "");
            return kept.length() == end - start ? null : kept;
        }
    };
    public static final InputFilter textFilter = symbolFilter;

    public static void runAsync(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static String getRootDir() {
        Context context = DramelorManager.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "dramelor").getAbsolutePath();
    }

    /** The shared folder: the reader's css and js, and the downloaded archives. */
    public static String getZipDir() {
        return getRootDir() + "/zip";
    }

    /** The current user's unpacked articles. */
    public static String getUserZipDir() {
        return getZipDir() + "/" + DramelorSDK.getUserId();
    }

    /** The current user's database folder. */
    public static String getUserDbDir() {
        return getRootDir() + "/db/" + DramelorSDK.getUserId();
    }

    public static String getContentDir(String contentId) {
        return getUserZipDir() + "/" + contentId;
    }

    public static String getContentTempDir(String contentId) {
        return getUserZipDir() + "/" + contentId + "_t";
    }

    /** Whether the reader can write its files. */
    public static boolean isEnabled() {
        File dir = new File(getZipDir());
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean hasPhoneStatePermission() {
        return DramelorManager.getContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The CloudAuth header value: the app key the host was set up with. */
    public static String getCloudAccessToken() {
        return DramelorManager.getAppkey();
    }

    /** Type 1 and 3 are trials, 2 the full PDF, anything else the full HTML article. */
    public static ILoadFileInterface.InfoDownLoad createLoader(Content content) {
        Integer type = content.getType();
        if (type != null && (type == 1 || type == 3)) {
            return new TrialDownloadInfo(content);
        }
        if (type != null && type == 2) {
            return new PdfDownloadInfo(content);
        }
        return new DownloadInfo(content);
    }

    /**
     * Unpacks the downloaded archive into the article's folder. Where the download carries an
     * inner file (getIsNeedCode), that file is opened into the one the reader shows: an inner zip
     * is unpacked, a page is copied.
     */
    public static void unpackDownload(ILoadFileInterface.InfoDownLoad info) throws IOException {
        File zip = new File(info.getZipPath(), info.getZipName());
        File target = new File(info.getZipedFullPath());
        unzip(zip, target);
        zip.delete();
        File unPass = new File(info.getUnPassFile());
        if (!unPass.exists()) {
            throw new IOException("missing " + unPass.getName());
        }
        if (info.getIsNeedCode() && !unPass.equals(new File(info.getPassedFile()))) {
            if (unPass.getName().endsWith(".zip")) {
                unzip(unPass, target);
            } else {
                copy(new FileInputStream(unPass), new FileOutputStream(info.getPassedFile()));
            }
        }
    }

    public static void unzip(File zip, File target) throws IOException {
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        String root = target.getCanonicalPath() + File.separator;
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                count++;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
        if (count == 0) {
            throw new IOException("not a zip: " + zip.getName());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = i.read(buffer)) != -1) {
                o.write(buffer, 0, read);
            }
        }
    }

    /** A rounded rectangle in one colour: filled, or outlined with the given stroke width. */
    public static GradientDrawable createRoundedDrawable(float radius, int color, boolean fill, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (fill) {
            drawable.setColor(color);
        } else {
            drawable.setStroke(strokeWidth, color);
        }
        return drawable;
    }

    /** The article's authors as one line: its author list, else its numbered author fields. */
    public static String buildAuthorString(Content content) {
        if (!TextUtils.isEmpty(content.authorlist)) {
            return content.authorlist;
        }
        String[] authors = {content.author_1, content.author_3, content.author_4, content.author_5,
                content.author_6, content.author_7, content.author_8, content.author_9};
        StringBuilder line = new StringBuilder();
        for (String author : authors) {
            if (!TextUtils.isEmpty(author)) {
                line.append(line.length() > 0 ? ";" : "").append(author);
            }
        }
        return line.toString();
    }

    /**
     * The article's author panel: one contributor per name of its author line, each with the
     * article's author unit, and its Chinese keywords; the other sections stay empty.
     */
    public static Author parseAuthor(Content content) {
        Author author = new Author();
        author.list_contrib = new ArrayList<>();
        for (String name : buildAuthorString(content).split("[;,；，]")) {
            if (!TextUtils.isEmpty(name.trim())) {
                Contrib contrib = new Contrib();
                contrib.name = name.trim();
                contrib.aff = content.author_unit;
                author.list_contrib.add(contrib);
            }
        }
        author.list_kwd = new ArrayList<>();
        if (!TextUtils.isEmpty(content.art_keyword_cn)) {
            for (String kwd : content.art_keyword_cn.split("[;,；，]")) {
                author.list_kwd.add(kwd.trim());
            }
        }
        author.list_corresp = new ArrayList<>();
        author.list_editor = new ArrayList<>();
        author.list_funding = new ArrayList<>();
        author.list_author_notes = new ArrayList<>();
        author.list_history = new ArrayList<>();
        return author;
    }
}
