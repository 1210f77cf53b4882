/*
 * Reads and writes the system clipboard through a wrapper class whose static methods are handed
 * the ClipboardManager taken from the context. The plain reader returns the first clip item as
 * text and the list reader returns at most three items. The two config readers filter those
 * results by an optional "head" prefix and "tail" suffix from a config map, and they return an
 * empty string, never null, when nothing qualifies.
 */
package com.briretec.debug_tools.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统剪切板
 */
public class ClipboardHelper {
    /**
     * These are the config map keys; an empty or missing value under a key means that side is not
     * checked.
     */
    private static String CONFIG_HEAD = "head";
    private static String CONFIG_TAIL = "tail";

    /**
     * Returns true or throws: any Throwable, checked ones included, is rethrown unchecked through
     * sneakyThrow, so false never comes back.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipdata = ClipData.newPlainText(null, text);
            com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager.setPrimaryClip(clipboardManager, clipdata);
            return true;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static String getClipboardData(Context context) throws Throwable {
        String text = null;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager.getPrimaryClip(clipboardManager);
        // The result is null both when there is no primary clip and when it has zero items; only
        // item 0 is read, coerced to text.
        if (clipData != null && (clipData.getItemCount() != 0)) {

            text = clipData.getItemAt(0).coerceToText(context).toString();
        }
        return text;
    }

    public static List<String> getListClipboardData(Context context) throws Throwable {
        List<String> list = new ArrayList<>(3);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager.getPrimaryClip(clipboardManager);
        if (clipData != null && (clipData.getItemCount() != 0)) {
            // A clip with five items yields its first three, matching the list's initial capacity;
            // an empty clip yields null, not an empty list.
            for (int i = 0; i < Math.min(3, clipData.getItemCount()); i++) {
                list.add(clipData.getItemAt(i).coerceToText(context).toString());
            }
            return list;
        }
        return null;
    }

    public static String readClipboardWithConfig(Context context, Map<String, String> config) throws Throwable {
        String clipData = ClipboardHelper.getClipboardData(context);
        if (TextUtils.isEmpty(clipData)) {
            return "";
        }
        clipData = clipData.trim();
        // With head "ab" and no tail, "  abc " trims to "abc", starts with "ab" and is returned,
        // while "xabc" gives "". A non-empty config that holds neither key reaches the last else
        // and yields "".
        if (config != null && config.size() > 0) {
            String head = config.get(CONFIG_HEAD);
            String tail = config.get(CONFIG_TAIL);
            if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(tail)) {
                if (clipData.startsWith(head) && clipData.endsWith(tail)) {
                    return clipData;
                } else {
                    return "";
                }
            } else if (!TextUtils.isEmpty(head) && TextUtils.isEmpty(tail)) {
                if (clipData.startsWith(head)) {
                    return clipData;
                } else {
                    return "";
                }
            } else if (TextUtils.isEmpty(head) && !TextUtils.isEmpty(tail)) {
                if (clipData.endsWith(tail)) {
                    return clipData;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return clipData;
        }
    }

    public static String readClipboardWithConfigList(Context context, Map<String, String> config) throws Throwable {
        List<String> clipDataList = ClipboardHelper.getListClipboardData(context);
        if (clipDataList == null || clipDataList.size() == 0){
            return "";
        }
        // Items are not trimmed here, and with no config the first item is returned unfiltered.
        if (config == null || config.size() == 0){
            return clipDataList.get(0);
        }
        // The first item in clip order that passes wins; when head and tail are both empty no
        // branch can match, so the method ends with "".
        for (int i = 0; i < clipDataList.size(); i++) {
            String head = config.get(CONFIG_HEAD);
            String tail = config.get(CONFIG_TAIL);
            if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(tail)) {
                if (clipDataList.get(i).startsWith(head) && clipDataList.get(i).endsWith(tail)) {
                    return clipDataList.get(i);
                }
            } else if (!TextUtils.isEmpty(head) && TextUtils.isEmpty(tail)) {
                if (clipDataList.get(i).startsWith(head)) {
                    return clipDataList.get(i);
                }
            } else if (TextUtils.isEmpty(head) && !TextUtils.isEmpty(tail)) {
                if (clipDataList.get(i).endsWith(tail)) {
                    return clipDataList.get(i);
                }
            }
        }
        return "";
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown unchanged; the
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
