// Stand-in for Connect SDK's com.connectsdk.core.MediaInfo: what is sent to the TV.
package com.connectsdk.core;

public class MediaInfo {
    private final String url;
    private final String mimeType;
    private String title;
    /**
     * These are kept but never returned here, unlike Connect SDK, whose MediaInfo has
     * getDescription and getImages.
     */
    private String description;
    private String icon;

    private MediaInfo(Builder b) {
        url = b.url;
        mimeType = b.mimeType;
        title = b.title;
        description = b.description;
        icon = b.icon;
    }

    public String getUrl() { return url; }

    public String getMimeType() { return mimeType; }

    public String getTitle() { return title; }

    public static class Builder {
        private final String url;
        private final String mimeType;
        private String title, description, icon;

        public Builder(String url, String mimeType) {
            this.url = url;
            this.mimeType = mimeType;
        }

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder setDescription(String description) { this.description = description; return this; }

        public Builder setIcon(String icon) { this.icon = icon; return this; }

        public MediaInfo build() { return new MediaInfo(this); }
    }
}
