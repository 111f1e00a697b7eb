package com.cydelix.sdk.skin;

/**
 * A skin package, named by the path of its file.
 */
public class QsSkin {
    private final String skinName;

    /**
     * Immutable once constructed.
     */
    public QsSkin(String skinName) {
        this.skinName = skinName;
    }

    public String getSkinName() {
        return skinName;
    }
}
