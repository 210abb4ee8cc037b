package com.meldatec.hidayah;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Links to the app store this build is made for.
 */
public class MarketLinks {
    /** The store of this build: "google", "amazon", or another store named in alternate_market_url. */
    private static final String MARKET = "google";

    public static boolean isAmazonBuild() {
        return "amazon".equals(MARKET);
    }

    public static boolean isAlternateMarketBuild() {
        return !isAmazonBuild() && !"google".equals(MARKET);
    }

    /** A Play sublink in Amazon's form: details?id=P gives android?p=P, search?q=Q android?s=Q, else "". */
    public static String toAmazonPath(String sublink) {
        Uri uri = Uri.parse("http://play/" + sublink);
        if (sublink.startsWith("details?") && uri.getQueryParameter("id") != null) return "android?p=" + uri.getQueryParameter("id");
        if (sublink.startsWith("search?") && uri.getQueryParameter("q") != null) return "android?s=" + uri.getQueryParameter("q");
        return "";
    }

    /** The alternate store's link for a Play sublink, or null when it has none. */
    public static String getAlternateMarketUri(Context context, String sublink) {
        String base = context.getString(R.string.alternate_market_url);
        return base.length() > 0 ? base + sublink : null;
    }

    /** Opens the store link; when no app takes it, the web link; when none does, says so. */
    public static boolean openUri(Context context, String uri, String fallbackUrl) {
        for (String link : new String[] {uri, fallbackUrl}) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (ActivityNotFoundException e) {
                // try the next link
            }
        }
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        return false;
    }
}
