// Stand-in for the Facebook SDK's GameRequestContent: what a game request dialog sends.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    final String title;
    final String message;
    final Filters filters;

    GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.filters = builder.filters;
    }

    public static class Builder {
        String title;
        String message;
        Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
