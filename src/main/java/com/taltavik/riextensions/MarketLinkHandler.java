package com.taltavik.riextensions;

/**
 * Hook the platform sets to learn about store links (market://, amzn://) opened from promo pages.
 */
public interface MarketLinkHandler {
    void onMarketLink(String url);
}
