/*
 * Holds ad-block filters grouped by the domain they apply to, plus two global buckets keyed by the
 * names in kGlobalFilterSetVector for filters with no domain, and a per-domain map of rule ids
 * excluded there. fromTexts fills these maps. getSubFilterSetFor cuts out the entries whose key is
 * a dot-suffix of a domain. matchesForBlocking caches that subset per domain, then tries the
 * domain filters, the first global bucket through binary search, and the second global bucket in
 * turn. filtersForKeywords and filtersForSelectors merge a subset with both global buckets and
 * drop excluded ids before picking alert or selector filters.
 */
package com.uc.alijkwebview.taobao.adblock;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterSet {
    private static final String kPrefixWSS = "wss://";
    private Items m_items;

    /**
     * Maps a domain suffix or a global bucket name to its filters; subsets made by
     * getSubFilterSetFor hold the same vector objects as the set they came from.
     */
    public static class Items extends HashMap<String, VecADBlockFilter> {
        private Items() {}
    }

    /**
     * data() hands out the backing list itself, which bSearchSubFilterSet indexes directly.
     */
    public static class VecADBlockFilter {
        private List<ADBlockFilter> filters_vector_ = new ArrayList();

        public void append(ADBlockFilter filter) {
            this.filters_vector_.add(filter);
        }

        public ADBlockFilter at(int i) {
            return this.filters_vector_.get(i);
        }

        public List<ADBlockFilter> data() {
            return this.filters_vector_;
        }

        public void remove(int i) {
            this.filters_vector_.remove(i);
        }

        public int size() {
            return this.filters_vector_.size();
        }
    }

    /**
     * Rule id to flag; get reports false for an absent id, and fromTexts only ever stores true.
     */
    public static class MapADBlockFilter {
        private Map<ADBlockFilter.RuleId, Boolean> map_filters_ = new HashMap();

        public Map<ADBlockFilter.RuleId, Boolean> data() {
            return this.map_filters_;
        }

        public boolean get(@NonNull ADBlockFilter.RuleId ruleId) {
            Boolean bool = this.map_filters_.get(ruleId);
            if (bool != null) {
                return bool.booleanValue();
            }
            return false;
        }

        public void set(@NonNull ADBlockFilter.RuleId ruleId, boolean value) {
            this.map_filters_.put(ruleId, Boolean.valueOf(value));
        }

        public int size() {
            return this.map_filters_.size();
        }
    }

    private static final int GLOBAL_FILTER_SET_TYPE_DPIPE = 0;
    private static final int GLOBAL_FILTER_SET_TYPE_NORMAL = 1;
    private static final int GLOBAL_FILTER_SET_TYPE_SIZE = 2;

    /**
     * Result codes of matchesForBlocking, returned as a char; MATCH_CACHE_MASK (248) covers every
     * bit above the low three, which callers clear before comparing.
     */
    public static final int MATCH_CACHE_FALSE = 0;
    public static final int MATCH_CACHE_GLOBAL = 2;
    public static final int MATCH_CACHE_MASK = 248;
    public static final int MATCH_CACHE_NOTFOUND = 4;
    public static final int MATCH_CACHE_TRUE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface GlobalFilterSetType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface MatchCacheType {}

    private static final int SUBFILTER_CACHE_LIMITED = 100;

    private static final String[] kGlobalFilterSetVector = {"gDPipeSet", "gNormalSet"};
    /**
     * One subset per requesting domain, reused by matchesForBlocking; because it shares vector
     * objects, filters appended later to an existing domain key show up, but a domain key that is
     * new to this set does not.
     */
    private Map<String, FilterSet> cached_domain_filter_set_ = new ConcurrentHashMap<>();
    /**
     * Domain to the rule ids that must not apply on that domain or its subdomains.
     */
    private Map<String, MapADBlockFilter> exclude_;
    private boolean is_white_list;
    private int type_;

    private static final String kPrefixWS = "ws://";
    private static final String kPrefixHTTP = "http://";
    private static final String kPrefixHTTPS = "https://";
    private static final String kPrefixHTTPWWW = "http://www.";

    public FilterSet() {
        this(0, false);
    }

    public static FilterSet create(int type) {
        return new FilterSet(type, false);
    }

    /**
     * Binary search that assumes list is ordered by declaration under String.compareTo and holds
     * only PatternFilter objects. Every probed element whose declaration contains baseDomain is
     * appended, not only an exact hit. Example with count 5: probe index 2; if url sorts after it,
     * first becomes 3 and count 2, then index 4 is probed. The same filter may be appended more
     * than once across calls.
     */
    public void bSearchSubFilterSet(String url, String baseDomain, List<ADBlockFilter> list, int count, VecADBlockFilter result) {
        int first = 0;
        while (count != 0) {
            int half = count >> 1;
            PatternFilter patternFilter = (PatternFilter) list.get(first + half);
            String declaration = patternFilter.getDeclaration();
            if (declaration.contains(baseDomain)) {
                result.append(patternFilter);
            }
            int compareTo = url.compareTo(declaration);
            if (compareTo == 0) {
                return;
            }
            if (compareTo > 0) {
                first = first + half + 1;
                count = count - (half + 1);
            } else {
                count = half;
            }
        }
    }

    /**
     * Mutates filterSet by copying both global buckets from this set into it. It then gathers
     * every filter by id, where a later filter with the same id replaces an earlier one, and
     * finally removes every id listed in filterSet's exclusions.
     */
    public void dataFromSubFilterSet(FilterSet filterSet, Map<ADBlockFilter.RuleId, ADBlockFilter> map) {
        if (filterSet == null) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            filterSet.m_items.put(kGlobalFilterSetVector[i], this.m_items.get(kGlobalFilterSetVector[i]));
        }
        for (Map.Entry<String, VecADBlockFilter> entry : filterSet.m_items.entrySet()) {
            VecADBlockFilter value = entry.getValue();
            if (value != null) {
                for (int j = 0; j < value.size(); j++) {
                    ADBlockFilter filter = value.at(j);
                    map.put(filter.id(), filter);
                }
            }
        }
        for (Map.Entry<String, MapADBlockFilter> excludeEntry : filterSet.exclude_.entrySet()) {
            MapADBlockFilter excluded = excludeEntry.getValue();
            if (excluded != null) {
                for (Map.Entry<ADBlockFilter.RuleId, Boolean> idEntry : excluded.data().entrySet()) {
                    map.remove(idEntry.getKey());
                }
            }
        }
    }

    /**
     * Maps each alert filter's declaration to its option; when declarations repeat, the one kept
     * depends on HashMap iteration order.
     */
    public Map<String, Integer> filtersForKeywords(String domain) {
        FilterSet subFilterSetFor = getSubFilterSetFor(domain);
        HashMap filters = new HashMap();
        dataFromSubFilterSet(subFilterSetFor, filters);
        HashMap keywords = new HashMap();
        for (Map.Entry entry : (java.util.Set<Map.Entry>) filters.entrySet()) {
            ADBlockFilter filter = (ADBlockFilter) entry.getValue();
            if (filter != null && filter.isAlertFilter()) {
                AlertFilter alertFilter = (AlertFilter) filter;
                keywords.put(alertFilter.getDeclaration(), Integer.valueOf(alertFilter.getOption()));
            }
        }
        return keywords;
    }

    /**
     * Selector declarations come back in HashMap iteration order, not in input order.
     */
    @NonNull
    public List<String> filtersForSelectors(String domain) {
        FilterSet subFilterSetFor = getSubFilterSetFor(domain);
        HashMap filters = new HashMap();
        dataFromSubFilterSet(subFilterSetFor, filters);
        ArrayList selectors = new ArrayList();
        for (Map.Entry entry : (java.util.Set<Map.Entry>) filters.entrySet()) {
            ADBlockFilter filter = (ADBlockFilter) entry.getValue();
            if (filter != null && filter.isSelectorFilter()) {
                selectors.add(((SelectorFilter) filter).getDeclaration());
            }
        }
        return selectors;
    }

    /**
     * Each non-empty text is parsed with this set's type and white-list flag, and a text that
     * yields null is skipped. A filter is listed under every apply_not domain as excluded and
     * appended under every apply_on domain, so a filter can be in both maps.
     */
    public void fromTexts(List<String> list) {
        ADBlockFilterCreator creator = new ADBlockFilterCreator();
        int type = this.type_;
        // When the type bits selected by 273 equal 257, a filter without domains is routed by its
        // set type, which needs it to be a PatternFilter; under any other type every such filter
        // goes to the second global bucket.
        int maskedType = type & 273;
        for (int i = 0; i < list.size(); i++) {
            String text = list.get(i);
            if (text.length() != 0) {
                ADBlockFilter filter = creator.fromText(text, type, this.is_white_list);
                if (filter == null) {
                    continue;
                } else {
                    for (String domain : filter.applyDomains().apply_not) {
                        MapADBlockFilter excluded = this.exclude_.get(domain);
                        if (excluded == null) {
                            excluded = new MapADBlockFilter();
                            this.exclude_.put(domain, excluded);
                        }
                        excluded.set(filter.id(), true);
                    }
                    List<String> applyOn = filter.applyDomains().apply_on;
                    for (String domain : applyOn) {
                        VecADBlockFilter filters = this.m_items.get(domain);
                        if (filters == null) {
                            filters = new VecADBlockFilter();
                            this.m_items.put(domain, filters);
                        }
                        filters.append(filter);
                    }
                    if (applyOn.isEmpty()) {
                        if (257 != maskedType) {
                            this.m_items.get(kGlobalFilterSetVector[1]).append(filter);
                        } else if (((PatternFilter) filter).getSetType() == 1) {
                            this.m_items.get(kGlobalFilterSetVector[0]).append(filter);
                        } else {
                            this.m_items.get(kGlobalFilterSetVector[1]).append(filter);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts from a fresh set with its global buckets removed, so only domain-keyed entries and
     * exclusions are copied in. For "a.b.com" the loop checks "com", then "b.com", then "a.b.com".
     * A null or empty domain yields an empty subset.
     */
    @NonNull
    public FilterSet getSubFilterSetFor(String domain) {
        FilterSet subSet = create(0);
        for (int i = 0; i < 2; i++) {
            subSet.m_items.remove(kGlobalFilterSetVector[i]);
        }
        if (!TextUtils.isEmpty(domain)) {
            String[] parts = Utils.splitString(domain, ".");
            if (parts.length <= 0) {
                return subSet;
            }
            String suffix = parts[parts.length - 1];
            for (int length = parts.length - 1; length >= 0; length--) {
                if (!this.m_items.isEmpty() && this.m_items.containsKey(suffix)) {
                    subSet.m_items.put(suffix, this.m_items.get(suffix));
                }
                MapADBlockFilter excluded = this.exclude_.get(suffix);
                if (excluded != null && excluded.size() > 0) {
                    subSet.exclude_.put(suffix, excluded);
                }
                if (length > 0) {
                    suffix = parts[length - 1] + "." + suffix;
                }
            }
        }
        return subSet;
    }

    public int getType() {
        return this.type_;
    }

    /**
     * Any exclusion entry makes the set count as non-empty even when it holds no filters.
     */
    public boolean isEmpty() {
        if (!this.exclude_.isEmpty()) {
            return false;
        }
        for (VecADBlockFilter filters : this.m_items.values()) {
            if (filters != null && filters.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 1 when some filter matches and is not excluded for the domain, 2 when no filter
     * matches at all, and 0 when every match was excluded. ruleId ends up holding the last
     * matching filter's id.
     */
    public char matchesForBlocking(String url, String baseDomain, int type, String domain, boolean isThirdParty, @NonNull ADBlockFilter.RuleId ruleId) {
        String stripped = url;
        FilterSet subSet = this.cached_domain_filter_set_.get(domain);
        if (subSet == null) {
            subSet = getSubFilterSetFor(domain);
            // Past 100 entries, the first key in iteration order is evicted before the new subset
            // is inserted.
            if (this.cached_domain_filter_set_.size() > 100) {
                Iterator<String> it = this.cached_domain_filter_set_.keySet().iterator();
                if (it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }
            this.cached_domain_filter_set_.put(domain, subSet);
        }
        // Both start at MATCH_CACHE_NOTFOUND; traverseSubFilterSet sets 0 for a match that is not
        // excluded and 1 for an excluded one, and later calls keep whatever an earlier call left.
        AtomicInteger domainResult = new AtomicInteger(4);
        AtomicInteger globalResult = new AtomicInteger(4);
        for (Map.Entry<String, VecADBlockFilter> entry : subSet.m_items.entrySet()) {
            VecADBlockFilter value = entry.getValue();
            if (value != null) {
                traverseSubFilterSet(value, subSet, url, domain, type, isThirdParty, domainResult, ruleId);
                if (domainResult.get() == 0) {
                    return 1;
                }
            }
        }
        VecADBlockFilter dpipeFilters = this.m_items.get(kGlobalFilterSetVector[0]);
        if (dpipeFilters != null) {
            VecADBlockFilter matchedFilters = new VecADBlockFilter();
            ArrayList candidates = new ArrayList();
            if (stripped.startsWith("http://www.")) {
                stripped = Utils.substr(stripped, 11);
            } else {
                if (stripped.startsWith(kPrefixHTTP)) {
                    stripped = Utils.substr(stripped, 7);
                } else if (stripped.startsWith(kPrefixHTTPS)) {
                    stripped = Utils.substr(stripped, 8);
                } else if (stripped.startsWith(kPrefixWS)) {
                    stripped = Utils.substr(stripped, 5);
                } else if (stripped.startsWith(kPrefixWSS)) {
                    stripped = Utils.substr(stripped, 6);
                }
            }
            candidates.add(stripped);
            // Collect each host suffix that starts after a dot before the first slash
            int slashIndex = stripped.indexOf("/", 0);
            int start = 0;
            while (true) {
                int dotIndex = stripped.indexOf(".", start);
                // Dots after the first slash belong to the path and add no candidates; a dot right
                // at start, as in "a..b" or a leading dot, is skipped by the test below.
                if (-1 == dotIndex || (-1 != slashIndex && slashIndex < dotIndex)) {
                    break;
                }
                if (dotIndex > start) {
                    candidates.add(Utils.substr(stripped, dotIndex + 1));
                }
                start = dotIndex + 1;
            }
            Iterator iterator = candidates.iterator();
            while (iterator.hasNext()) {
                bSearchSubFilterSet((String) iterator.next(), baseDomain, dpipeFilters.data(), dpipeFilters.size(), matchedFilters);
            }
            traverseSubFilterSet(matchedFilters, subSet, url, domain, type, isThirdParty, globalResult, ruleId);
            if (globalResult.get() == 0) {
                return 1;
            }
        }
        // Second global bucket: scanned in full with the same result holder, so an excluded match
        // found earlier still counts toward returning 0.
        VecADBlockFilter normalFilters = this.m_items.get(kGlobalFilterSetVector[1]);
        if (normalFilters != null) {
            traverseSubFilterSet(normalFilters, subSet, url, domain, type, isThirdParty, globalResult, ruleId);
            if (globalResult.get() == 0) {
                return 1;
            }
        }
        if (4 == domainResult.get() && 4 == globalResult.get()) {
            return 2;
        }
        return 0;
    }

    public void setType(int type) {
        this.type_ = type;
    }

    /**
     * Tests filters in order and returns true at the first match that is not excluded. An excluded
     * match sets result to 1, still records its id in ruleId, and the scan goes on. The exclusions
     * come from subSet, whose keys are suffixes of the domain it was built for.
     */
    public boolean traverseSubFilterSet(VecADBlockFilter filters, FilterSet subSet, String url, String domain, int type, boolean isThirdParty, @NonNull AtomicInteger result, @NonNull ADBlockFilter.RuleId ruleId) {
        HashSet<String> missingKeys = new HashSet<>();
        String lowerCase = url.toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < filters.size(); i++) {
            ADBlockFilter filter = filters.at(i);
            String key = filter.getKey();
            if (!key.isEmpty()) {
                // Skip filters whose key does not occur in the url
                boolean skip = missingKeys.contains(key);
                if (!skip) {
                    skip = !lowerCase.contains(key);
                    if (skip) {
                        missingKeys.add(key);
                    }
                }
                if (skip) {
                    continue;
                }
            }
            if (filter.matches(url, domain, type, isThirdParty)) {
                ruleId.set(filter.id());
                result.set(0);
                // Substring test on the domain, so an excluded key "b.com" also covers a domain
                // such as "web.com.cn".
                for (Map.Entry<String, MapADBlockFilter> entry : subSet.exclude_.entrySet()) {
                    if (domain.contains(entry.getKey()) && entry.getValue().get(filter.id())) {
                        result.set(1);
                        break;
                    }
                }
                if (result.get() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public FilterSet(int type) {
        this(type, false);
    }

    public static FilterSet create(int type, boolean isWhiteList) {
        return new FilterSet(type, isWhiteList);
    }

    /**
     * Both global buckets are created up front so fromTexts can append to them without null
     * checks.
     */
    public FilterSet(int type, boolean isWhiteList) {
        this.m_items = new Items();
        for (int i = 0; i < 2; i++) {
            this.m_items.put(kGlobalFilterSetVector[i], new VecADBlockFilter());
        }
        this.exclude_ = new HashMap();
        this.type_ = type;
        this.is_white_list = isWhiteList;
    }
}
