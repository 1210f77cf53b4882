package com.briretec.flutter.api.webview;

import android.content.Context;

import androidx.annotation.Nullable;

import java.net.IDN;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewDebugHeaderConfig {

    public static final int SCHEMA_VERSION = 1;
    public static final String DEFAULT_HOST_PATTERN = "*.webapp.example";
    public static final String SUGGESTED_HEADER_NAME = "x-fc-gray-flag";
    public static final int MAX_HOST_PATTERN_COUNT = 20;
    public static final int MAX_HEADER_COUNT = 20;
    public static final int MAX_HEADER_NAME_LENGTH = 128;
    public static final int MAX_HEADER_VALUE_LENGTH = 4096;

    private static final String CONFIG_KEY = "config_v1";
    private static final String PREFERENCES_NAME = "hplus_debug_webview_headers";
    private static final String KEY_VERSION = "version";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_HOST_PATTERNS = "hostPatterns";
    private static final String KEY_HEADERS = "headers";
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final Pattern HEADER_NAME_PATTERN = Pattern.compile("^[!#$%&'*+.^_`|~0-9A-Za-z-]+$");
    private static final Pattern HOST_PATTERN = Pattern.compile(
            "^(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?)(?:\\.(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?))*$");

    private WebViewDebugHeaderConfig() {
    }

    public static boolean clear(Context context) {
        if (context == null) {
            return false;
        }
        return storageContext(context).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(CONFIG_KEY)
                .commit();
    }

    public static Snapshot create(
            boolean enabled,
            @Nullable List<String> hostPatterns,
            @Nullable Map<String, String> headers) {
        List<String> normalizedPatterns = normalizeHostPatterns(hostPatterns);
        Map<String, String> normalizedHeaders = normalizeHeaders(headers);
        return new Snapshot(enabled, normalizedPatterns, normalizedHeaders);
    }

    public static Snapshot defaults() {
        List<String> hostPatterns = new ArrayList<>(1);
        hostPatterns.add(DEFAULT_HOST_PATTERN);
        return new Snapshot(false, hostPatterns, Collections.emptyMap());
    }

    private static Snapshot fromJson(JSONObject json) throws JSONException {
        int version = json.optInt(KEY_VERSION, SCHEMA_VERSION);
        if (version != SCHEMA_VERSION) {
            throw new IllegalArgumentException("Unsupported config version");
        }

        List<String> hostPatterns = new ArrayList<>();
        JSONArray patternsJson = json.optJSONArray(KEY_HOST_PATTERNS);
        if (patternsJson != null) {
            for (int index = 0; index < patternsJson.length(); index++) {
                hostPatterns.add(patternsJson.getString(index));
            }
        }

        Map<String, String> headers = new LinkedHashMap<>();
        JSONArray headersJson = json.optJSONArray(KEY_HEADERS);
        if (headersJson != null) {
            for (int index = 0; index < headersJson.length(); index++) {
                JSONObject headerJson = headersJson.getJSONObject(index);
                headers.put(headerJson.getString(KEY_NAME), headerJson.getString(KEY_VALUE));
            }
        }

        return create(json.optBoolean(KEY_ENABLED, false), hostPatterns, headers);
    }

    @SuppressWarnings("unchecked")
    public static Snapshot fromMap(@Nullable Map<String, ?> value) {
        if (value == null) {
            return defaults();
        }

        Object versionValue = value.get(KEY_VERSION);
        if (versionValue instanceof Number && ((Number) versionValue).intValue() != SCHEMA_VERSION) {
            throw new IllegalArgumentException("Unsupported config version");
        }

        boolean enabled = value.get(KEY_ENABLED) instanceof Boolean
                && (Boolean) value.get(KEY_ENABLED);

        List<String> hostPatterns = new ArrayList<>();
        Object patternsValue = value.get(KEY_HOST_PATTERNS);
        if (patternsValue instanceof List) {
            for (Object item : (List<Object>) patternsValue) {
                if (!(item instanceof String)) {
                    throw new IllegalArgumentException("Host patterns must be strings");
                }
                hostPatterns.add((String) item);
            }
        }

        Map<String, String> headers = new LinkedHashMap<>();
        Object headersValue = value.get(KEY_HEADERS);
        if (headersValue instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) headersValue).entrySet()) {
                if (!(entry.getKey() instanceof String) || !(entry.getValue() instanceof String)) {
                    throw new IllegalArgumentException("Headers must contain string keys and values");
                }
                headers.put((String) entry.getKey(), (String) entry.getValue());
            }
        }

        return create(enabled, hostPatterns, headers);
    }

    public static boolean isValidHeaderName(@Nullable String name) {
        if (name == null) {
            return false;
        }
        String normalized = name.trim();
        return !normalized.isEmpty()
                && normalized.length() <= MAX_HEADER_NAME_LENGTH
                && HEADER_NAME_PATTERN.matcher(normalized).matches();
    }

    public static boolean isValidHeaderValue(@Nullable String value) {
        return value != null
                && value.length() <= MAX_HEADER_VALUE_LENGTH
                && value.indexOf('\r') < 0
                && value.indexOf('\n') < 0
                && value.indexOf('\u0000') < 0;
    }

    public static boolean isValidHostPattern(@Nullable String pattern) {
        try {
            normalizeHostPattern(pattern);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    public static Snapshot load(@Nullable Context context) {
        if (context == null) {
            return defaults();
        }
        String rawConfig = storageContext(context).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(CONFIG_KEY, null);
        if (rawConfig == null || rawConfig.trim().isEmpty()) {
            return defaults();
        }
        try {
            return fromJson(new JSONObject(rawConfig));
        } catch (IllegalArgumentException | JSONException ignored) {
            return defaults();
        }
    }

    private static Map<String, String> normalizeHeaders(@Nullable Map<String, String> headers) {
        if (headers == null) {
            return Collections.emptyMap();
        }
        if (headers.size() > MAX_HEADER_COUNT) {
            throw new IllegalArgumentException("Too many headers");
        }

        Map<String, String> normalizedHeaders = new LinkedHashMap<>(headers.size());
        Set<String> seenNames = new HashSet<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String name = entry.getKey() == null ? null : entry.getKey().trim();
            String value = entry.getValue();
            if (!isValidHeaderName(name)) {
                throw new IllegalArgumentException("Invalid header name");
            }
            if (!isValidHeaderValue(value)) {
                throw new IllegalArgumentException("Invalid header value");
            }
            String lowerCaseName = name.toLowerCase(Locale.US);
            if (!seenNames.add(lowerCaseName)) {
                throw new IllegalArgumentException("Duplicate header name");
            }
            normalizedHeaders.put(name, value);
        }
        return normalizedHeaders;
    }

    private static String normalizeHostPattern(@Nullable String pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("Host pattern is required");
        }
        String normalized = pattern.trim().toLowerCase(Locale.US);
        if (normalized.isEmpty()) {
            throw new IllegalArgumentException("Host pattern is required");
        }
        if ("*".equals(normalized)) {
            return normalized;
        }

        boolean wildcard = normalized.startsWith("*.");
        String host = wildcard ? normalized.substring(2) : normalized;
        String asciiHost;
        try {
            asciiHost = IDN.toASCII(host).toLowerCase(Locale.US);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Invalid host pattern", exception);
        }
        if (asciiHost.length() > 253 || !HOST_PATTERN.matcher(asciiHost).matches()) {
            throw new IllegalArgumentException("Invalid host pattern");
        }
        return wildcard ? "*." + asciiHost : asciiHost;
    }

    private static List<String> normalizeHostPatterns(@Nullable List<String> hostPatterns) {
        if (hostPatterns == null || hostPatterns.isEmpty()) {
            throw new IllegalArgumentException("At least one host pattern is required");
        }
        if (hostPatterns.size() > MAX_HOST_PATTERN_COUNT) {
            throw new IllegalArgumentException("Too many host patterns");
        }

        List<String> normalizedPatterns = new ArrayList<>(hostPatterns.size());
        Set<String> seenPatterns = new HashSet<>();
        for (String hostPattern : hostPatterns) {
            String normalized = normalizeHostPattern(hostPattern);
            if (seenPatterns.add(normalized)) {
                normalizedPatterns.add(normalized);
            }
        }
        return normalizedPatterns;
    }

    public static boolean save(@Nullable Context context, @Nullable Snapshot snapshot) {
        if (context == null || snapshot == null) {
            return false;
        }
        Snapshot normalizedSnapshot = create(
                snapshot.isEnabled(),
                snapshot.getHostPatterns(),
                snapshot.getHeaders());
        return storageContext(context).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(CONFIG_KEY, toJson(normalizedSnapshot).toString())
                .commit();
    }

    private static Context storageContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }

    private static JSONObject toJson(Snapshot snapshot) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_VERSION, SCHEMA_VERSION);
            json.put(KEY_ENABLED, snapshot.isEnabled());
            JSONArray patternsJson = new JSONArray();
            for (String hostPattern : snapshot.getHostPatterns()) {
                patternsJson.put(hostPattern);
            }
            json.put(KEY_HOST_PATTERNS, patternsJson);
            JSONArray headersJson = new JSONArray();
            for (Map.Entry<String, String> header : snapshot.getHeaders().entrySet()) {
                JSONObject headerJson = new JSONObject();
                headerJson.put(KEY_NAME, header.getKey());
                headerJson.put(KEY_VALUE, header.getValue());
                headersJson.put(headerJson);
            }
            json.put(KEY_HEADERS, headersJson);
        } catch (JSONException exception) {
            throw new IllegalStateException("Failed to encode WebView debug header config", exception);
        }
        return json;
    }

    public static final class Snapshot {

        private final boolean enabled;
        private final List<String> hostPatterns;
        private final Map<String, String> headers;

        private Snapshot(boolean enabled, List<String> hostPatterns, Map<String, String> headers) {
            this.enabled = enabled;
            this.hostPatterns = Collections.unmodifiableList(new ArrayList<>(hostPatterns));
            this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public List<String> getHostPatterns() {
            return hostPatterns;
        }

        public Map<String, String> headersForUrl(@Nullable String url) {
            if (!enabled || headers.isEmpty() || !matchesUrl(url)) {
                return Collections.emptyMap();
            }
            return headers;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> value = new LinkedHashMap<>();
            value.put(KEY_VERSION, SCHEMA_VERSION);
            value.put(KEY_ENABLED, enabled);
            value.put(KEY_HOST_PATTERNS, new ArrayList<>(hostPatterns));
            value.put(KEY_HEADERS, new LinkedHashMap<>(headers));
            return value;
        }

        private boolean matchesUrl(@Nullable String url) {
            if (url == null || url.trim().isEmpty()) {
                return false;
            }
            try {
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (scheme == null || host == null) {
                    return false;
                }
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return false;
                }

                String normalizedHost = IDN.toASCII(host).toLowerCase(Locale.US);
                for (String hostPattern : hostPatterns) {
                    if ("*".equals(hostPattern)) {
                        return true;
                    }
                    if (hostPattern.startsWith("*.")) {
                        String baseHost = hostPattern.substring(2);
                        if (normalizedHost.equals(baseHost) || normalizedHost.endsWith("." + baseHost)) {
                            return true;
                        }
                        continue;
                    }
                    if (normalizedHost.equals(hostPattern)) {
                        return true;
                    }
                }
                return false;
            } catch (IllegalArgumentException | URISyntaxException ignored) {
                return false;
            }
        }
    }
}
