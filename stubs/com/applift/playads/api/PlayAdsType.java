// Stand-in for the ad SDK's ad types (an ad service is not rebuilt here).
package com.applift.playads.api;

public enum PlayAdsType {
    GIFT_SCREEN, SCRATCH_SCREEN, GAME_LIST, SLOT_MACHINE, MEMORY_GAME, COVER_FLOW, LIGHT_WEIGHT
}
