/*
 * Builds a tracking parameter string of the form "key=value;" from the JSON object in the first
 * argument and from prefixed command strings. evalWithArgs strips each command's prefix and splits
 * the lists on ";". It then merges values into one map: root view context fields from
 * insertPublicParams, then values picked by path in parseUtParams (through parserJsonPath and
 * getMapedKey), then spm, ev_ct and customData. Excluded keys are removed next, required keys are
 * filled with empty values, and mapToString flattens the map.
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.expression.parser.AhDXExpressionParser;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.AHDxUriUtil;
import com.briretec.dinamicX.utils.CollectionUtil;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 快速埋点计算，可以动态化处理埋点数据，支持从当前模版找数据，从当前自定义控制的数据中心去处理数据并且去返回。
 */
public class DXDataParserAh_quickUT extends DXAbsDinamicDataParser {

    private static final String TAG = "DXDataParserAh_quickUT";

    public static final long DX_PARSER_AH_QUICKUT = 1619348469064036600L;

    /**
     * The root path stands for the whole object: its direct scalar fields are taken under their
     * bare keys.
     */
    private static final String JSON_PATH_ROOT = "/";
    /**
     * Separates the entries in every list command and ends each pair in the output.
     */
    private static final String DATA_SPLIT_FLAG = ";";

    // cmd command
    private static final String KEY_CMD_CUSTOMDATA = "customData:";
    private static final String KEY_CMD_JSONPATH = "jsonPath:";
    private static final String KEY_CMD_FIELDMAP = "fieldMap:";
    private static final String KEY_CMD_FIELDEXCLUDE = "fieldExclude:";
    private static final String KEY_CMD_SPM = "spm:";
    private static final String KEY_CMD_EVCT = "ev_ct:";
    private static final String KEY_CMD_NOTNULLFIELD = "notNullField:";

    private static final String KEY_SCENE_TYPE = "sceneType";
    private static final String KEY_CONTEXT = "context";

    // args[0] 为需要取值的json数据，其余参数为带前缀的命令：
    // jsonPath: 取值路径，用;分隔，没传则取根节点"/"的全量数据
    // fieldMap: 字段映射，oldKey=>newKey，用;分隔
    // fieldExclude: 需要排除的字段，用;分隔
    // spm: / ev_ct: 手动传入的值
    // notNullField: 结果中必须存在的字段，缺失时补空串，用;分隔
    // customData: 手动拼接的业务字段，最后合并上去
    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext dxRuntimeContext) {
        if (args == null || args.length < 1) {
            return null;
        }

        // Only a JSONObject first argument is accepted. When it is absent, null is returned and
        // nothing is built.
        JSONObject jsonData = (JSONObject) DXDataUtils.getValueFromArray(args, 0, null);
        if (jsonData == null) {
            return null;
        }

        String jsonPaths = "";
        String customData = "";
        String fieldMap = "";
        String fieldExclude = "";
        String spm = "";
        String ev_ct = "";
        String notNullField = "";

        int length = args.length;
        // The scan includes index 0, which is skipped because it is not a String. If a prefix
        // appears twice, the later argument overwrites the earlier one.
        for (int i = 0; i < length; i ++) {
            Object object = args[i];
            if (object instanceof String) {
                String cmd = (String) object;
                if (cmd.startsWith(KEY_CMD_CUSTOMDATA)) {
                    customData = cmd.substring(KEY_CMD_CUSTOMDATA.length());
                } else if (cmd.startsWith(KEY_CMD_JSONPATH)) {
                    jsonPaths = cmd.substring(KEY_CMD_JSONPATH.length());
                } else if (cmd.startsWith(KEY_CMD_FIELDMAP)) {
                    fieldMap = cmd.substring(KEY_CMD_FIELDMAP.length());
                } else if (cmd.startsWith(KEY_CMD_FIELDEXCLUDE)) {
                    fieldExclude = cmd.substring(KEY_CMD_FIELDEXCLUDE.length());
                } else if (cmd.startsWith(KEY_CMD_SPM)) {
                    spm = cmd.substring(KEY_CMD_SPM.length());
                } else if (cmd.startsWith(KEY_CMD_EVCT)) {
                    ev_ct = cmd.substring(KEY_CMD_EVCT.length());
                } else if (cmd.startsWith(KEY_CMD_NOTNULLFIELD)) {
                    notNullField = cmd.substring(KEY_CMD_NOTNULLFIELD.length());
                }
            }
        }

        // The lists become HashSets, which drops duplicates and loses order. When two paths or
        // mappings produce the same output key, which value survives is not fixed.
        Set<String> jsonPathList = splitString(jsonPaths, DATA_SPLIT_FLAG);
        Set<String> fieldMapSet = splitString(fieldMap, DATA_SPLIT_FLAG);
        Map<String, String> fieldMapTable = getMappingTable(fieldMapSet);
        Set<String> fieldExcludeSet = splitString(fieldExclude, DATA_SPLIT_FLAG);

        // With no jsonPath command, the whole object at the root is used.
        if (jsonPathList.size() <= 0) {
            jsonPathList.add(JSON_PATH_ROOT);
        }
        // May be null, which the merge step checks before putAll.
        Map<String, String> customMap = DXDataUtils.paramsToMap(customData);
        Set<String> notNullFieldSet = splitString(notNullField, DATA_SPLIT_FLAG);

        // Insertion order sets precedence: each later put replaces an earlier value with the same
        // key. Exclusion and not-null filling run only on the merged result.
        Map<String, String> params = new HashMap<>();

        // 处理默认锚点字段，这里按照排除字段规则的优先级高
        insertPublicParams(params, dxRuntimeContext, fieldMapTable);

        // 业务json取值
        Map<String, String> jsonMap = parseUtParams(jsonData, jsonPathList, fieldMapTable);
        if (jsonMap != null && jsonMap.size() > 0) {
            params.putAll(jsonMap);
        }
        // spm
        if (!TextUtils.isEmpty(spm)) {
            params.put("spm", spm);
        }
        // ev_ct
        if (!TextUtils.isEmpty(ev_ct)) {
            params.put("ev_ct", ev_ct);
        }
        // customData的map合并上去
        if (customMap != null && customMap.size() > 0) {
            params.putAll(customMap);
        }
        // 处理需要排除的字段
        for (String exclude : fieldExcludeSet) {
            params.remove(exclude);
        }
        // 处理not null field
        processNotNullField(params, notNullFieldSet);

        // Produces for example "a=1;b=2;" with a trailing separator, in HashMap iteration order.
        StringBuilder stringBuilder = mapToString(params);

        return stringBuilder.toString();
    }

    // 默认插入的字段
    private void insertPublicParams(Map<String, String> params, DXRuntimeContext runtimeContext, Map<String, String> fieldMapTable) {
        if (params == null) {
            return;
        }

        // A missing runtime context, root view or data is logged and ends the step. Params is left
        // without defaults, and the caller still merges the other sources.
        if (runtimeContext == null) {
            AHDxLog.e(TAG, "insertPublicParams,  dinamicParams is null");
            return;
        }

        DXRootView rootView = runtimeContext.getRootView();
        if (rootView == null) {
            AHDxLog.e(TAG, "insertPublicParams,  rootView is null");
            return;
        }
        JSONObject data = rootView.getData();
        if (data == null) {
            AHDxLog.e(TAG, "insertPublicParams,  rootView is null");
            return;
        }

        String sceneType = data.getString(KEY_SCENE_TYPE);

        Map<String, String> defParams = new HashMap<>();

        // A missing sceneType is written as the text "null", so the key is always present once
        // data exists.
        defParams.put(KEY_SCENE_TYPE, String.valueOf(sceneType));

        JSONObject contextObj = JsonUtils.safeGetJsonObject(data, KEY_CONTEXT);
        if (contextObj != null && contextObj.size() > 0) {
            Set<Map.Entry<String, Object>> entrySet = contextObj.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Object value = entry.getValue();
                // Nested objects and arrays under context are skipped; only scalars are
                // stringified.
                if (value instanceof JSONObject) {
                    continue;
                }
                if (value instanceof JSONArray) {
                    continue;
                }
                defParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        if (defParams.size() > 0) {
            Set<Map.Entry<String, String>> score = defParams.entrySet();
            for (Map.Entry<String, String> entry : score) {
                String key = entry.getKey();
                String targetKey = key;
                // A key with no mapping gets null from the table and falls back to itself. With
                // {userId=>uid}, context userId becomes uid while sceneType keeps its name. Unlike
                // getMapedKey, array indices are not stripped here.
                if (fieldMapTable != null && fieldMapTable.size() > 0) {
                    targetKey = fieldMapTable.get(key);
                }

                if (TextUtils.isEmpty(targetKey)) {
                    targetKey = key;
                }
                params.put(targetKey, entry.getValue());
            }
        }
    }

    // map处理为string
    @NonNull
    private StringBuilder mapToString(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> score = params.entrySet();
            for (Map.Entry<String, String> entry : score) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(value);
                stringBuilder.append(";");
            }
        }
        return stringBuilder;
    }

    // 取值处理
    private Map<String, String> parseUtParams(JSONObject jsonData, Set<String> jsonPathList, Map<String, String> fieldMapTable) {
        Map<String, String> result = null;
        if (jsonData != null && jsonData.size() > 0) {
            if(CollectionUtil.isEmpty(jsonPathList)) {
                return null;
            }
            result = new HashMap<>();
            for (String jsonPath : jsonPathList) {
                if (TextUtils.isEmpty(jsonPath)) {
                    continue;
                }

                Object object = parserJsonPath(jsonData, jsonPath);

                if (object != null)  {
                    // 这个取值的对象是数组，我们需要跳过
                    if (object instanceof JSONArray) {
                        continue;
                    }

                    // An object result is flattened one level: its scalar children are taken and
                    // nested objects and arrays are skipped.
                    if (object instanceof JSONObject) {
                        Set<Map.Entry<String, Object>> entrySet = ((JSONObject) object).entrySet();
                        for (Map.Entry<String, Object> entry : entrySet) {
                            String key = entry.getKey();

                            Object value = entry.getValue();
                            if (value instanceof JSONObject) {
                                continue;
                            }
                            if (value instanceof JSONArray) {
                                continue;
                            }
                            // A mapping is looked up by the full "path.key" first, then by the
                            // bare key, then the bare key is kept. With path "item", child "id"
                            // and fieldMap "item.id=>itemId", the key is itemId; without the
                            // mapping it is id.
                            String totalKey = jsonPath + "." + key;
                            if (JSON_PATH_ROOT.equals(jsonPath)) {
                                totalKey = key;
                            }
                            String realValue = String.valueOf(value);

                            String mapKey = getMapedKey(fieldMapTable, totalKey);

                            if (TextUtils.isEmpty(mapKey)) {
                                mapKey = getMapedKey(fieldMapTable, key);
                            }

                            if (TextUtils.isEmpty(mapKey)) {
                                mapKey = key;
                            }
                            if (!TextUtils.isEmpty(mapKey)) {
                                result.put(mapKey, AHDxUriUtil.urlEncode(realValue));
                            }
                        }
                    } else {
                        // For a scalar result the key is the last dotted segment: "list[0].name"
                        // gives "name". Mapping is tried for "list.name" after index stripping,
                        // then for "name".
                        String val = jsonPath.substring(jsonPath.lastIndexOf(".") + 1);
                        String realValue = String.valueOf(object);
                        String targetKey = getMapedKey(fieldMapTable, jsonPath);

                        if (TextUtils.isEmpty(targetKey)) {
                            targetKey = getMapedKey(fieldMapTable, val);
                        }

                        if (TextUtils.isEmpty(targetKey)) {
                            targetKey = val;
                        }
                        if (!TextUtils.isEmpty(targetKey)) {
                            result.put(targetKey, AHDxUriUtil.urlEncode(realValue));
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * An empty path gives null and "/" gives the whole object. Any other path is resolved by
     * AhDXExpressionParser with its own syntax.
     */
    private Object parserJsonPath(JSONObject jsonData, String jsonPath) {
        Object object = null;
        if (TextUtils.isEmpty(jsonPath)) {
            return object;
        }
        if (JSON_PATH_ROOT.equals(jsonPath)) {
            return jsonData;
        }

        object = AhDXExpressionParser.parser(jsonData, jsonPath);
        return object;
    }
    // 查找捕捉到的key的映射值
    private String getMapedKey(Map<String, String> tableMap, String key) {
        if (tableMap == null || tableMap.size() <= 0) {
            return null;
        }

        if (key.contains("[")) {
            String kk = key.replaceAll("\\[\\d+\\]", "");
            key = kk;
        }

        String result = tableMap.get(key);
        return TextUtils.isEmpty(result)? null: result;
    }

    @NonNull
    private Set<String> splitString(String data, String symbol) {
        Set<String> result = new HashSet<>();
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(symbol)) {
            String[] strings = data.split(symbol);
            if (strings != null && strings.length > 0) {
                result.addAll(Arrays.asList(strings));
            }
        }
        return result;
    }
    // 获取某些字段可能要求不能为null的
    private void processNotNullField(Map<String, String> params, Set<String> notNullField) {
        if(params == null || notNullField == null || notNullField.size() <= 0) {
            return;
        }
        for (String nnfKey : notNullField) {
            if (!TextUtils.isEmpty(nnfKey)) {
                if (!params.containsKey(nnfKey)) {
                    params.put(nnfKey, "");
                }
            }
        }
    }

    // 可能有些字段要替换成不同的key来上报
    // oldKey1=>newKey1;oldKey2=>newKey2;oldKey3=>newKey3
    private Map<String, String> getMappingTable(Set<String> dataSourceSet) {
        Map<String, String> fieldsSet = new HashMap<>();
        if (dataSourceSet != null && dataSourceSet.size() > 0) {
            for (String dataSource : dataSourceSet) {
                if (TextUtils.isEmpty(dataSource)) {
                    continue;
                }
                // Only entries that split into exactly two parts are kept: "a=>" splits to one
                // part and "a=>b=>c" to three, so both are ignored.
                String[] kvData = dataSource.split("=>");
                if (kvData != null) {
                    if (kvData.length == 2) {
                        fieldsSet.put(kvData[0], kvData[1]);
                    }
                }
            }
        }
        return fieldsSet;
    }
}
