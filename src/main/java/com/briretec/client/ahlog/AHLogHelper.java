/*
 * Formats log messages and forwards them to TLog. Each full-form call adds an optional sequence
 * prefix, joins its message parts with commas, and puts TAG_PREV in front of the module name
 * before handing off. The AHLog* family passes both tag and module to TLog, while the Log* family
 * passes only the module to AdapterForTLog. The shorter overloads fill in a null sequence and
 * delegate to the full forms. The static tLogEnabled flag, on by default, decides whether anything
 * is forwarded.
 */
package com.briretec.client.ahlog;

import com.taobao.tao.log.TLog;
import com.taobao.tlog.adapter.AdapterForTLog;

/**
 * AHLog统一打印
 */
public class AHLogHelper {
    /**
     * Prepended to every module name, so module "net" is logged as "AHLog.net".
     */
    public static final String TAG_PREV = "AHLog.";
    private static final String TAG = "AHLog";
    /**
     * Consulted only when tLogEnabled is false; exposed through isPrintLog and setPrintLog.
     */
    private static boolean printLog = false;
    /**
     * Defaults to true, so messages reach TLog until setTLogEnabled(false) is called.
     */
    private static boolean tLogEnabled = true;

    /**
     * The shorter overloads pass a null sequence, so no "[seq:...]|" prefix is written.
     */
    public static void AHLogd(String tag, String moudle, String info) {
        AHLogd(tag, moudle, null, info);
    }

    public static void AHLoge(String tag, String moudle, String info) {
        AHLoge(tag, moudle, null, info);
    }

    public static void AHLogi(String tag, String moudle, String info) {
        AHLogi(tag, moudle, null, info);
    }

    public static void AHLogv(String tag, String moudle, String info) {
        AHLogv(tag, moudle, null, info);
    }

    public static void AHLogw(String tag, String moudle, String info) {
        AHLogw(tag, moudle, null, info);
    }

    /**
     * The first parameter, named tag, becomes the module of the three-argument form. With a null
     * second argument Java picks the fixed String overload over the varargs one, because
     * fixed-arity methods are matched first.
     */
    public static void Logd(String tag, String info) {
        Logd(tag, null, info);
    }

    public static void Loge(String tag, String info) {
        Loge(tag, null, info);
    }

    public static void Logi(String tag, String info) {
        Logi(tag, null, info);
    }

    public static void Logv(String tag, String info) {
        Logv(tag, null, info);
    }

    public static void Logw(String tag, String info) {
        Logw(tag, null, info);
    }

    /**
     * Builds "[seq:S]|" followed by the parts joined with commas; for example, sequence "7" with
     * parts "a" and "b" gives "[seq:7]|a,b". A single null part becomes the text "null", while a
     * null array adds nothing and leaves only the prefix or an empty string.
     */
    private static String append(String sequence, String... msgs) {
        StringBuilder stringBuilder = new StringBuilder();
        if (sequence != null) {
            stringBuilder.append("[seq:").append(sequence).append("]|");
        }
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++) {
                stringBuilder.append(msgs[i]);
                if (i < msgs.length - 1) {
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps the last six digits of System.nanoTime(), so 123456789012 becomes "789012"; values of
     * six digits or fewer are returned whole.
     */
    private static String getNanos() {
        String nano = String.valueOf(System.nanoTime());
        final int length = nano.length();
        if (length > 6) {
            nano = nano.substring(length - 6, length);
        }
        return nano;
    }

    public static boolean isPrintLog() {
        return printLog;
    }

    public static void setPrintLog(boolean printLog) {
        AHLogHelper.printLog = printLog;
    }

    public static void setTLogEnabled(boolean enableTLog) {
        AHLogHelper.tLogEnabled = enableTLog;
    }

    /**
     * Full form: the tag goes to TLog unchanged, the module gets the TAG_PREV prefix, and the text
     * is built by append.
     */
    public static void AHLogd(String tag, String moudle, String sequence, String info) {
        if (tLogEnabled) {
            TLog.logd(tag, TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void AHLoge(String tag, String moudle, String sequence, String info) {
        if (tLogEnabled) {
            TLog.loge(tag, TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void AHLogi(String tag, String moudle, String sequence, String info) {
        if (tLogEnabled) {
            TLog.logi(tag, TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void AHLogv(String tag, String moudle, String sequence, String info) {
        if (tLogEnabled) {
            TLog.logv(tag, TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void AHLogw(String tag, String moudle, String sequence, String info) {
        if (tLogEnabled) {
            TLog.logw(tag, TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }


    /**
     * Follows the same pattern through AdapterForTLog, which receives no separate tag.
     */
    public static void Logd(String moudle, String sequence, String info) {
        if (tLogEnabled) {
            AdapterForTLog.logd(TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void Loge(String moudle, String sequence, String info) {
        if (tLogEnabled) {
            AdapterForTLog.loge(TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void Logi(String moudle, String sequence, String info) {
        if (tLogEnabled) {
            AdapterForTLog.logi(TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void Logv(String moudle, String sequence, String info) {
        if (tLogEnabled) {
            AdapterForTLog.logv(TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void Logw(String moudle, String sequence, String info) {
        if (tLogEnabled) {
            AdapterForTLog.logw(TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    /**
     * The varargs form logs several values as one comma-joined line; a null array yields only the
     * sequence prefix.
     */
    public static void Logd(String moudle, String sequence, String... info) {
        if (tLogEnabled) {
            AdapterForTLog.logd(TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    /**
     * Delegates with a null sequence to the four-argument form, which passes the throwable on to
     * AdapterForTLog.
     */
    public static void Loge(String moudle, String info, Throwable e) {
        Loge(moudle, null, info, e);
    }

    public static void Logi(String moudle, String sequence, String... info) {
        if (tLogEnabled) {
            AdapterForTLog.logi(TAG_PREV + moudle, append(sequence, info));
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void Logw(String moudle, String info, Throwable e) {
        Logw(moudle, null, info, e);
    }

    /**
     * The throwable is handed to the adapter separately from the formatted text, which does not
     * include it.
     */
    public static void Loge(String moudle, String sequence, String info, Throwable e) {
        if (tLogEnabled) {
            AdapterForTLog.loge(TAG_PREV + moudle, append(sequence, info), e);
        } else if (printLog) {
            append(sequence, info);
        }
    }

    public static void Logw(String moudle, String sequence, String info, Throwable e) {
        if (tLogEnabled) {
            AdapterForTLog.logw(TAG_PREV + moudle, append(sequence, info), e);
        } else if (printLog) {
            append(sequence, info);
        }
    }
}
