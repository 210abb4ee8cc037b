/*
 * Opens an app-store page for a sublink read from a string resource. It picks the Amazon,
 * alternate-market or Google Play form by build type, passes MarketLinks.openUri a store URI plus
 * a web URL, and logs a "Market" analytics event.
 */
package com.meldatec.hidayah;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1588497724_0f7eb04fff {
    public void runIntent(Context context) {
        String intent = context.getApplicationContext().getResources().getString(R.string.Googleplay_1588497724_0f7eb04fff_sublink);
        if (MarketLinks.isAmazonBuild()) {
            String sublink = MarketLinks.toAmazonPath(intent);
            // An empty Amazon path opens nothing and shows a toast instead.
            if (sublink.length() > 0) {
                intent = "amzn://apps/" + sublink;
                MarketLinks.openUri(context, intent, "http://www.amazon.com/gp/mas/dl/" + sublink);
                Analytics.logEvent("Market", intent, null);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (MarketLinks.isAlternateMarketBuild()) {
            intent = MarketLinks.getAlternateMarketUri(context, intent);
            if (intent != null && !intent.equals("")) {
                MarketLinks.openUri(context, intent, intent);
                Analytics.logEvent("Market", intent, null);
            }
        }
        else {
            String marketUri = "market://" + intent;
            MarketLinks.openUri(context, marketUri, (intent.startsWith("details?") || intent.startsWith("developer?") ? "http://play.google.com/store/apps/" : (intent.startsWith("dev?") ? "https://play.google.com/store/apps/" : "http://play.google.com/store/")) + intent);
            Analytics.logEvent("Market", marketUri, null);
        }
    }
}
