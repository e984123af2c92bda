// Stand-in for the ad SDK (an ad service is not rebuilt here): it fetches and draws no ad, and
// reports each request back to its listeners, computed from the request.
package com.applift.playads;

import android.app.Activity;
import android.content.Context;

import com.applift.playads.api.PlayAdsListener;
import com.applift.playads.api.PlayAdsPromo;
import com.applift.playads.api.PlayAdsType;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayAds {
    private static Context context;
    private static int appId;
    private static String appSecret;
    private static final Set<PlayAdsListener> listeners = new LinkedHashSet<PlayAdsListener>();
    /** The cached types, the one cached first first. */
    private static final Set<PlayAdsType> cached = new LinkedHashSet<PlayAdsType>();
    private static PlayAdsType lastShown;

    public static void init(Context context, int appId, String appSecret) {
        PlayAds.context = context;
        PlayAds.appId = appId;
        PlayAds.appSecret = appSecret;
    }

    public static void addListener(PlayAdsListener listener) {
        listeners.add(listener);
    }

    public static void cache() {
        for (PlayAdsType type : PlayAdsType.values()) {
            cache(type);
        }
    }

    public static void cache(PlayAdsType type) {
        cached.add(type);
        for (PlayAdsListener listener : listeners) {
            listener.onCached(type);
        }
    }

    /** Shows the type cached first. */
    public static void show(Activity activity) {
        if (cached.isEmpty()) {
            error(new IllegalStateException("No ad is cached"));
        } else {
            show(activity, cached.iterator().next());
        }
    }

    public static void show(Activity activity, PlayAdsType type) {
        if (!cached.remove(type)) {
            error(new IllegalStateException(type + " is not cached"));
            return;
        }
        lastShown = type;
        for (PlayAdsListener listener : listeners) {
            listener.onShown(type);
        }
    }

    /** The stand-in's own call: the user taps the promo of the given id and name in the ad last shown. */
    public static void tap(int id, String name) {
        if (lastShown == null) {
            return;
        }
        for (PlayAdsListener listener : listeners) {
            listener.onTapped(new PlayAdsPromo(lastShown, id, name));
        }
    }

    private static void error(Exception exception) {
        for (PlayAdsListener listener : listeners) {
            listener.onError(exception);
        }
    }
}
