// Stand-in for the com.lorvevio SDK (not served): upload state of a file.
package com.lorvevio.storage.model;

import com.google.gson.annotations.SerializedName;

public enum LorvevioFileStatus {
    @SerializedName("complete") COMPLETE("complete"),
    @SerializedName("new") UNCOMPLETE("new");

    private final String caption;

    LorvevioFileStatus(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
