// Stand-in for the Facebook SDK's ShareLinkContent: the link a share dialog posts.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    final String contentTitle;
    final String contentDescription;
    final Uri contentUrl;
    final Uri imageUrl;

    ShareLinkContent(Builder builder) {
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.contentUrl = builder.contentUrl;
        this.imageUrl = builder.imageUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    /**
     * This builder has only these four setters, unlike the SDK's, which through ShareContent also
     * takes a ref, a place id and a hashtag.
     */
    public static class Builder {
        String contentTitle;
        String contentDescription;
        Uri contentUrl;
        Uri imageUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
