/*
 * Immutable ad settings that hold only a placement id. The builder takes the id up front, and
 * build puts it into a new options object.
 */
package com.selvora.game.sdk.plugin.ad;

public class AdOptions {
    private final String placementId;

    private AdOptions(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public static class Builder {
        private final String placementId;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public AdOptions build() {
            return new AdOptions(placementId);
        }
    }
}
