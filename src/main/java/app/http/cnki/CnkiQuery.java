/*
 * Runs catalogue queries over HTTP. query posts the OdataBean's fields, condition, grouping, order
 * and page window to baseUrl plus "/" plus the table type, parses the reply into RspInfo, and
 * passes either the rows, turned into entities by toEntities and setField, or an error text to the
 * QueryCallback. Each of these outcomes is reported exactly once per request: the result, an empty
 * reply, a nonzero ErrorCode, a parse or reflection failure, or a transport failure.
 */
package app.http.cnki;

import android.text.TextUtils;

import app.util.AppConfig2;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dramelor.sdk.http.cnki.CellInfo;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.http.cnki.RowInfo;
import com.dramelor.sdk.http.cnki.RspInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue queries: posts an {@link OdataBean} (table, fields, condition, order, page) to the
 * OData service at {@link AppConfig2#baseUrl} and turns each returned row into an entity of the
 * given class, one public field per cell.
 */
public class CnkiQuery {

    /**
     * Gets either onResult with the parsed reply and a raw list of entities of the requested
     * class, or onError with a message that may be null when the exception has no message.
     */
    public interface QueryCallback {
        void onResult(RspInfo rspInfo, List data);

        void onError(String msg);
    }

    public static void queryWithoutTag(QueryCallback callback, OdataBean oData, Class clazz) {
        query(callback, oData, clazz, null);
    }

    public static void query(final QueryCallback callback, OdataBean oData, final Class clazz, Object tag) {
        // The condition is the one getHash keys on: the structured where if it says anything, else the query text.
        String condition = !TextUtils.isEmpty(oData.getWhere().toString()) ? oData.getWhere().toString() : oData.query;
        // start and length are sent as decimal strings; for example, the third page of 20 rows is
        // start 40 and length 20.
        PostRequest<String> request = OkGo.<String>post(AppConfig2.baseUrl + "/" + oData.type)
                .params("fields", oData.fields)
                .params("query", condition)
                .params("group", oData.group)
                .params("order", oData.order)
                .params("start", String.valueOf(oData.start))
                .params("length", String.valueOf(oData.length));
        // A tag lets the caller cancel this request through OkGo by that tag; without one the
        // request can't be cancelled that way.
        if (tag != null) {
            request.tag(tag);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                RspInfo info;
                List data;
                // Number parsing in setField and reflection in toEntities throw inside this block,
                // so a bad cell or an entity class without a public no-argument constructor ends
                // in onError rather than a crash.
                try {
                    info = new Gson().fromJson(response.body(), RspInfo.class);
                    if (info == null) {
                        callback.onError("empty answer");
                        return;
                    }
                    if (info.ErrorCode != 0) {
                        callback.onError(info.ErrorMessage);
                        return;
                    }
                    data = toEntities(info.Rows, clazz);
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's own onResult is
                // not turned into a second report through onError.
                callback.onResult(info, data);
            }

            @Override
            public void onError(Response<String> response) {
                Throwable e = response.getException();
                callback.onError(e == null ? "request failed" : e.getMessage());
            }
        });
    }

    /**
     * Makes one new entity per row with the class's public no-argument constructor and fills it
     * from the row's cells in order, so a later cell with the same name overwrites an earlier one.
     * Null rows give an empty list, and a row with no cells gives an entity with default values.
     */
    public static List toEntities(List<RowInfo> rows, Class clazz) throws ReflectiveOperationException {
        List list = new ArrayList();
        if (rows == null) {
            return list;
        }
        for (RowInfo row : rows) {
            Object entity = clazz.newInstance();
            if (row.Cells != null) {
                for (CellInfo cell : row.Cells) {
                    setField(entity, cell.Name, cell.Value);
                }
            }
            list.add(entity);
        }
        return list;
    }

    /**
     * A cell with no matching public field is skipped. A String field takes the value as it is,
     * null included. For any other field an empty value leaves the default. Numbers are trimmed
     * first, so " 12 " puts 12 into an int field, while "1.5" in an int field throws
     * NumberFormatException. Types other than String, int, long and double are left unchanged.
     */
    private static void setField(Object entity, String name, String value) throws IllegalAccessException {
        Field field;
        try {
            field = entity.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(entity, value);
        } else if (TextUtils.isEmpty(value)) {
            return;
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, Integer.valueOf(value.trim()));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, Long.valueOf(value.trim()));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, Double.valueOf(value.trim()));
        }
    }
}
