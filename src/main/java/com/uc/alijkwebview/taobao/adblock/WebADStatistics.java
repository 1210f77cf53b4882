package com.uc.alijkwebview.taobao.adblock;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.uc.alijkwebview.taobao.adblock.ADBlockFilter.RuleId;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts are per instance; rule ids are grouped by host, each with a type code and a hit count.
 */
public class WebADStatistics {
	/*
	 * Adblock type strings.
	 */
	public static final String kAdblockTypeBase = "ad_base";
	public static final String kAdblockTypeImportant = "ad_imp";
	public static final String kAdblockTypeWWW = "ad_www";
	public static final String kAdblockTypeWap = "ad_wap";

	public static final String DELIMITER_STAT_ITEM = "$";

	
	public static class RuleIdMap extends ConcurrentHashMap<RuleId, RuleIdPair> {
	}

	private int m_hideCount;
	private int m_blockCount;
	private int m_blockInCacheCount;
	private int m_storageCount;
	private int m_alertCount;

	private ConcurrentHashMap<String, RuleIdMap> m_ruleMap;

	public WebADStatistics() {
		m_ruleMap = new ConcurrentHashMap<String, RuleIdMap>();
	}

	public void clear() {
		m_hideCount = 0;
		m_blockCount = 0;
		m_blockInCacheCount = 0;
		m_storageCount = 0;
		m_alertCount = 0;
		m_ruleMap.clear();
	}

	public String getHitCountInfo() {
		// The simclick field is always reported as 0.
		return "{\"phase\":\"t3\",\"blockurl\":" + pvBlockRulesCount() + ",\"elemhide\":" + pvHideRulesCount()
				+ ",\"simclick\":" + 0 + ",\"simstorage\":" + pvStorageRulesCount() + ",\"blockalert\":"
				+ pvAlertRulesCount() + "}";
	}

	public int pvAlertRulesCount() {
		return m_alertCount;
	}

	public int pvBlockRulesCount() {
		return m_blockCount;
	}

	public int pvBlockRulesInCacheCount() {
		return m_blockInCacheCount;
	}

	public int pvHideRulesCount() {
		return m_hideCount;
	}

	public int pvRulesCount() {
		// The in-cache count is left out because those hits are already part of the block count.
		return m_hideCount + m_blockCount + m_storageCount + m_alertCount;
	}

	public int pvStorageRulesCount() {
		return m_storageCount;
	}

	public RuleIdMap ruleMap(String host) {
		return getOrInsertMapElement(m_ruleMap, host);
	}

	public String rulesListStringPv(String host) {
		return ruleListString(getOrInsertMapElement(m_ruleMap, host));
	}

	// Increments the alert rule count and stores the given rule id.
	public void statAlertRule(String host, RuleId rid) {
		// Invalid ids change neither the counters nor the rule map.
		if (rid.isValid()) {
			m_alertCount++;
			statRule(host, rid, 5);
		}
	}

	// Increments the block rule count and stores the given rule id.
	public void statBlockingRule(String host, RuleId rid, boolean from_cache, boolean is_important) {
		if (rid.isValid()) {
			m_blockCount++;
			if (from_cache)
				m_blockInCacheCount++;

			if (is_important)
				statRule(host, rid, 4);
			else
				statRule(host, rid, 3);
		}
	}

	// Increments the hide rule count and stores the given rule id.
	public void statCSSRule(String host, RuleId rid) {
		if (rid.isValid()) {
			m_hideCount++;
			statRule(host, rid, 0);
		}
	}

	// Stores a rule for use, with given rule type (0 for hidden rules, 2 for
	// storage, 3 for block, 4 for important, 5 for alert)
	public void statRule(String host, RuleId rid, int counter) {
		// A host seen for the first time gets an empty map, even from read-only callers.
		RuleIdMap idmap = getOrInsertMapElement(m_ruleMap, host);
		RuleIdPair v = idmap.get(rid);
		// A repeat hit keeps the type stored by the first hit and ignores the counter argument.
		if (v != null) {
			// existing
			v.second.addAndGet(1);
		} else {
			// new
			v = idmap.putIfAbsent(rid, new RuleIdPair(counter, new AtomicInteger(1)));
			if (v != null)
				v.second.addAndGet(1);
		}
	}

	// Increments the storage rule count and stores the given rule id.
	public void statStorageRule(String host, RuleId rid) {
		if (rid.isValid()) {
			m_storageCount++;
			statRule(host, rid, 2);
		}
	}

	public static long computeRuleId(String rawRule, int filterType) {
		// The type is appended as decimal text, so "abc" with type 3 hashes "abc3".
		return StringHasher.ComputeHashAndMaskTop8Bits(rawRule + String.valueOf(filterType));
	}

	/*
	 * Retrieves the element with the given host. If not present, inserts the
	 * element.
	 */
	@NonNull
	private static synchronized RuleIdMap getOrInsertMapElement(@NonNull ConcurrentHashMap<String, RuleIdMap> m,
			String host) {
		RuleIdMap map;

		// Synchronized so that concurrent first calls for one host share one map.
		// ConcurrentHashMap rejects a null host with NullPointerException.
		map = m.get(host);
		if (map == null) {
			map = new RuleIdMap();
			m.put(host, map);
		}

		return map;
	}

	// Each rule id is followed by the delimiter, including the last one.
	private static String ruleListString(@NonNull RuleIdMap m) {
		StringBuilder builder = new StringBuilder();

		// Order follows map iteration and is not sorted.
		Iterator<RuleId> it = m.keySet().iterator();
		while (it.hasNext()) {
			RuleId id = it.next();
			builder.append(id.toString());
			builder.append(DELIMITER_STAT_ITEM);
		}

		return builder.toString();
	}
	
	/**
	 * first is the rule type code; second is the hit count.
	 */
	public static class RuleIdPair extends Pair<Integer, AtomicInteger>{

		public RuleIdPair(Integer integer, AtomicInteger atomicInteger) {
			super(integer, atomicInteger);
		}
		
	}
}
