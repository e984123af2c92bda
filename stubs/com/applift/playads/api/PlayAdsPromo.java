// Stand-in for the ad SDK's promo (an ad service is not rebuilt here).
package com.applift.playads.api;

/**
 * The promo that the user tapped in a shown ad.
 */
public class PlayAdsPromo {
    private final PlayAdsType type;
    private final int id;
    private final String name;

    public PlayAdsPromo(PlayAdsType type, int id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public PlayAdsType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
