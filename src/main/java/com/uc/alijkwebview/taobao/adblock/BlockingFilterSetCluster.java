package com.uc.alijkwebview.taobao.adblock;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BlockingFilterSetCluster {
    private Map<String, Pair<ADBlockFilter.RuleId, Boolean>> match_cache_global_ = new ConcurrentHashMap<>();
    private FilterSet black_list_;
    private FilterSet white_list_;
    private Map<String, Map<String, Pair<ADBlockFilter.RuleId, Boolean>>> match_cache_ = new ConcurrentHashMap<>();
    private static final int MATCH_CACHE_DOMAIN_LIMITED = 1500;
    private static final int MATCH_CACHE_GLOBAL_LIMITED = 5000;
    private static final int MATCH_CACHE_LIMITED = 6500;
    private static final int kLengthCutoff = 200;

    public static String getBaseDomain(String host){
        if (host == null || host.isEmpty()) {
            return "";
        }
        LinkedList<String> deque = new LinkedList(Arrays.asList(Utils.splitString(host, ".")));
        if (2 > deque.size()) {
            return host;
        }
        String suffix = deque.removeLast();
        String[] genericTlds = {"com", "net", "org", "edu", "info", "gov", "mobi", "jobs", "asia", "biz", "name", "pro", "aero", "cat", "coop", "int", "mil", "museum", "tel", "travel", "post", "xxx"};
        // A generic label in front of the last label belongs to the suffix
        for (int i = 0; i < 22; i++) {
            if (genericTlds[i].equals(deque.getLast())) {
                suffix = deque.removeLast() + "." + suffix;
                break;
            }
        }
        return (deque.size() > 0) ? deque.getLast() + "." + suffix : host;
    }

    private int getMatchCacheValue(String urlHash, String domain, ADBlockFilter.RuleId ruleId) {
        if (domain.isEmpty()) {
            Pair<ADBlockFilter.RuleId, Boolean> pair = this.match_cache_global_.get(urlHash);
            if (pair != null) {
                ruleId.set((ADBlockFilter.RuleId) pair.first);
                return ((Boolean) pair.second) ? 1 : 0;
            }
        } else {
            Map<String, Pair<ADBlockFilter.RuleId, Boolean>> map = this.match_cache_.get(urlHash);
            if (map != null) {
                Pair<ADBlockFilter.RuleId, Boolean> domainPair = map.get(domain);
                if (domainPair != null) {
                    ruleId.set((ADBlockFilter.RuleId) domainPair.first);
                    return ((Boolean) domainPair.second) ? 1 : 0;
                }
            }
        }
        return 4;
    }

    public static String hashURL(String url) {
        String substr = Utils.substr(url, 0, 200);
        if (substr.isEmpty()) {
            return "";
        }
        return String.valueOf(Utils.Hash(substr));
    }

    private boolean isEmpty() {
        FilterSet blackList = this.black_list_;
        if (blackList == null && this.white_list_ == null) {
            return true;
        }
        boolean blackEmpty = blackList == null || blackList.isEmpty();
        FilterSet whiteList = this.white_list_;
        boolean whiteEmpty = whiteList == null || whiteList.isEmpty();
        return blackEmpty && whiteEmpty;
    }

    private synchronized void setMatchCacheValue(String urlHash, String domain, ADBlockFilter.RuleId ruleId, boolean blocked) {
        Pair<ADBlockFilter.RuleId, Boolean> pair = new Pair<>(ruleId, Boolean.valueOf(blocked));
        if (domain.isEmpty()) {
            this.match_cache_global_.put(urlHash, pair);
        } else {
            Map<String, Pair<ADBlockFilter.RuleId, Boolean>> map = this.match_cache_.get(urlHash);
            if (map == null) {
                map = new ConcurrentHashMap<>();
                this.match_cache_.put(urlHash, map);
            }
            map.put(domain, pair);
        }
    }

    private void shrinkCacheSize() {
        int domainSize = this.match_cache_.size();
        int globalSize = this.match_cache_global_.size();
        if (domainSize > 750) {
            Iterator<String> iterator = this.match_cache_.keySet().iterator();
            int i = 0;
            while (i < domainSize - 750 && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                i++;
            }
        }
        if (globalSize > 2500) {
            Iterator<String> globalIterator = this.match_cache_global_.keySet().iterator();
            int i = 0;
            while (i < globalSize - 2500 && globalIterator.hasNext()) {
                globalIterator.next();
                globalIterator.remove();
                i++;
            }
        }
    }

    public void clearMatchedCache() {
        if (!this.match_cache_.isEmpty()) {
            this.match_cache_.clear();
        }
        if (!this.match_cache_global_.isEmpty()) {
            this.match_cache_global_.clear();
        }
    }

    public boolean matchesForBlocking(@NonNull Uri uri, int type, String domain, AtomicBoolean fromCache, ADBlockFilter.RuleId ruleId, AtomicBoolean blocked) {
        if (isEmpty()) {
            return false;
        }
        String baseDomain = getBaseDomain(uri.getHost());
        boolean isThirdPartyWithBaseDomains = baseDomain.equals(getBaseDomain(domain)) ^ true;
        String url = uri.toString();
        String urlHash = hashURL(url);
        if (!this.match_cache_.isEmpty() || !this.match_cache_global_.isEmpty()) {
            int matchCacheValue = getMatchCacheValue(urlHash, domain, ruleId);
            if (4 != matchCacheValue) {
                fromCache.set(true);
                return matchCacheValue != 0;
            }
            int globalCacheValue = getMatchCacheValue(urlHash, "", ruleId);
            if (4 != globalCacheValue) {
                fromCache.set(true);
                return globalCacheValue != 0;
            }
        }
        boolean matched = false;
        if (!"1".equals(SettingProvider.getString("EnablePowerFulADBlock"))) {
            FilterSet whiteList = this.white_list_;
            if (whiteList != null) {
                char whiteResult = whiteList.matchesForBlocking(url, baseDomain, type, domain, isThirdPartyWithBaseDomains, ruleId);
                if ('\u0001' == whiteResult) {
                    updateMatchCache(urlHash, domain, ruleId, false);
                    matched = true;
                } else if (3 == (whiteResult & ~FilterSet.MATCH_CACHE_MASK)) {
                    updateMatchCache(urlHash, ruleId, false);
                    matched = true;
                }
                if (matched) {
                    return false;
                }
            }
        }
        FilterSet blackList = this.black_list_;
        if (blackList == null) {
            return false;
        }
        char blackResult = blackList.matchesForBlocking(url, baseDomain, type, domain, isThirdPartyWithBaseDomains, ruleId);
        if ('\u0001' == blackResult) {
            updateMatchCache(urlHash, domain, ruleId, true);
            matched = true;
        } else if (3 == (blackResult & ~FilterSet.MATCH_CACHE_MASK)) {
            updateMatchCache(urlHash, ruleId, true);
            matched = true;
        }
        if (matched) {
            blocked.set(true);
            return true;
        }
        if (blackResult == 0) {
            updateMatchCache(urlHash, domain, ruleId, false);
            return false;
        } else if (2 == (blackResult & ~FilterSet.MATCH_CACHE_MASK)) {
            updateMatchCache(urlHash, ruleId, false);
            return false;
        } else {
            return false;
        }
    }

    public void setFilterSets(FilterSet whiteList, FilterSet blackList) {
        if (whiteList == null || blackList == null) {
            return;
        }
        this.black_list_ = blackList;
        this.white_list_ = whiteList;
    }

    public void updateMatchCache(String urlHash, ADBlockFilter.RuleId ruleId, boolean blocked) {
        if (!this.match_cache_global_.containsKey(urlHash) && this.match_cache_.size() + this.match_cache_global_.size() >= 5000) {
            shrinkCacheSize();
        }
        setMatchCacheValue(urlHash, "", ruleId, blocked);
    }

    public void updateMatchCache(String urlHash, String domain, ADBlockFilter.RuleId ruleId, boolean blocked) {
        if (!this.match_cache_.containsKey(urlHash) && this.match_cache_.size() + this.match_cache_global_.size() >= 6500) {
            shrinkCacheSize();
        }
        setMatchCacheValue(urlHash, domain, ruleId, blocked);
    }
}
