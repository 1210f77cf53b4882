/*
 * Builds ad-block filter sets from rule texts and checks what they match. BlockingFilterSetCluster
 * decides whether a request URL is blocked for a given page host, and a white set overrides the
 * black one. Block results report a cache hit and fill a RuleId through the out-parameters passed
 * in. Separate sets return element-hiding selectors and keyword entries for a page's domain.
 */
package com.uc.alijkwebview.taobao.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AdBlockRulesTest {
    /**
     * Passed as the request type on every blocking check, so the rules' own type field never
     * filters anything out.
     */
    private static final int ANY_TYPE = 65535;
    private static final String HOST_RULE = "<<65535<<0<<" + PatternFilter.BEGINING_DOUBLE_PIPE
            + "ads\\.example\\.com" + PatternFilter.END_SEPERATOR + "<<";
    private static final String PATH_RULE = "<<65535<<0<</\\/banner\\//<<banner";
    /**
     * Differs from the other rules by 1 instead of 0 in its third field. The test below shows it
     * blocks the image from an unrelated host but not from one sharing the page's domain.
     */
    private static final String THIRD_PARTY_RULE = "<<65535<<1<</track\\.gif/<<track";
    /**
     * A domain-scoped rule: listed for one shop host, with a tilde before one of its subdomains.
     */
    private static final String SCOPED_RULE = "shop.example.net|~safe.shop.example.net<<65535<<0<</popup\\.js/<<popup";

    private final AtomicBoolean fromCache = new AtomicBoolean();
    private final AtomicBoolean blocked = new AtomicBoolean();

    /**
     * Both flags are reset before each call because matchesForBlocking only writes into them.
     * Without the reset, a true left over from an earlier check would be read as this check's
     * result.
     */
    private boolean blocks(BlockingFilterSetCluster cluster, String url, String pageHost, ADBlockFilter.RuleId id) {
        fromCache.set(false);
        blocked.set(false);
        return cluster.matchesForBlocking(Uri.parse(url), ANY_TYPE, pageHost, fromCache, id, blocked);
    }

    @Test
    public void blockingRulesMatchByHostPathPartyAndDomainAndTheWhiteListWins() {
        FilterSet black = FilterSet.create(257);
        // The empty text and the malformed line are mixed in with real rules. The checks below
        // pass only if loading skips them without dropping the others.
        black.fromTexts(Arrays.asList(HOST_RULE, PATH_RULE, THIRD_PARTY_RULE, SCOPED_RULE, "", "not a rule"));
        FilterSet white = FilterSet.create(257, true);
        white.fromTexts(Collections.singletonList("<<65535<<0<</\\/banner\\/allowed/<<allowed"));
        BlockingFilterSetCluster cluster = new BlockingFilterSetCluster();
        // The white set is given first and the black set second.
        cluster.setFilterSets(white, black);

        ADBlockFilter.RuleId id = new ADBlockFilter.RuleId();
        assertTrue(blocks(cluster, "http://ads.example.com/a.js", "news.example.org", id));
        assertTrue(blocked.get());
        // A hit marks blocked and fills the RuleId passed in.
        assertTrue(id.isValid());
        assertTrue(blocks(cluster, "http://ads.example.com/a.js", "news.example.org", new ADBlockFilter.RuleId()));
        // The same URL asked again is answered from the cache, which sets fromCache.
        assertTrue("the second answer comes from the cache", fromCache.get());

        assertTrue(blocks(cluster, "http://cdn.example.org/img/banner/top.png", "news.example.org", new ADBlockFilter.RuleId()));
        // The white rule covers banner/allowed, so it overrides PATH_RULE, which would otherwise
        // block that path.
        assertFalse(blocks(cluster, "http://cdn.example.org/img/banner/allowed.png", "news.example.org", new ADBlockFilter.RuleId()));
        assertFalse(blocks(cluster, "http://cdn.example.org/img/logo.png", "news.example.org", new ADBlockFilter.RuleId()));

        assertTrue(blocks(cluster, "http://stats.other.com/track.gif", "news.example.org", new ADBlockFilter.RuleId()));
        // The same image requested from a host in the page's own domain is not blocked.
        assertFalse(blocks(cluster, "http://www.example.org/track.gif", "news.example.org", new ADBlockFilter.RuleId()));

        assertTrue(blocks(cluster, "http://cdn.example.com/popup.js", "shop.example.net", new ADBlockFilter.RuleId()));
        // The tilde entry excludes that subdomain even though it sits under the listed host, and a
        // page outside the list is not affected either.
        assertFalse(blocks(cluster, "http://cdn.example.com/popup.js", "safe.shop.example.net", new ADBlockFilter.RuleId()));
        assertFalse(blocks(cluster, "http://cdn.example.com/popup.js", "news.example.org", new ADBlockFilter.RuleId()));
    }

    @Test
    public void hideAndKeywordRulesApplyToTheirDomains() {
        FilterSet hide = FilterSet.create(1);
        // Selectors apply by domain: the tilde exclusion takes news out of the .promo rule, and
        // the other.com rule never applies to these pages.
        hide.fromTexts(Arrays.asList("example.org##.ad-box", "~news.example.org,example.org##.promo", "other.com##.x"));
        assertEquals(Collections.singletonList(".ad-box"), hide.filtersForSelectors("news.example.org"));
        // A host without the exclusion gets both selectors.
        assertEquals(2, hide.filtersForSelectors("www.example.org").size());

        FilterSet alerts = FilterSet.create(16);
        // A keyword rule maps the keyword to the number after it, but only for pages in the rule's
        // domain. Another domain gets an empty map.
        alerts.fromTexts(Collections.singletonList("example.org$$lottery$2"));
        assertEquals(Collections.singletonMap("lottery", 2), alerts.filtersForKeywords("www.example.org"));
        assertTrue(alerts.filtersForKeywords("other.com").isEmpty());
    }
}
