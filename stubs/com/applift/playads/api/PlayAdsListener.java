// Stand-in for the ad SDK's listener (an ad service is not rebuilt here).
package com.applift.playads.api;

public interface PlayAdsListener {
    void onCached(PlayAdsType type);

    void onShown(PlayAdsType type);

    void onTapped(PlayAdsPromo promo);

    void onError(Exception exception);
}
