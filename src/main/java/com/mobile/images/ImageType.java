package com.mobile.images;

/**
 * What an image is shown as; it sets the largest size, in dp, that a downloaded image is decoded
 * to.
 */
public enum ImageType {
    /** the large icon of a notification */
    ICON(64),
    /** the picture of a notification that shows an item */
    DIALOG_ITEM(128);

    private final int maxSizeDp;

    ImageType(int maxSizeDp) {
        this.maxSizeDp = maxSizeDp;
    }

    public final int getMaxSizeDp() {
        return maxSizeDp;
    }
}
