// Stand-in for the Facebook SDK's GameRequestContent: what a game request dialog sends.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    /**
     * Only APP_NON_USERS exists in this stub, while the SDK's Filters also has APP_USERS.
     */
    public enum Filters {
        APP_NON_USERS
    }

    /**
     * The SDK's ActionType also has TURN, which this stub lacks.
     */
    public enum ActionType {
        SEND, ASKFOR
    }

    final String title;
    final String message;
    final Filters filters;
    final List<String> recipients;
    final String data;
    final ActionType actionType;
    final String objectId;

    GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.filters = builder.filters;
        this.recipients = builder.recipients;
        this.data = builder.data;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
    }

    /**
     * Only this getter, getMessage and getData exist here, unlike the SDK's GameRequestContent,
     * which also has getters such as getTitle, getActionType, getObjectId and getFilters.
     */
    public List<String> getRecipients() {
        return recipients;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        String title;
        String message;
        Filters filters;
        List<String> recipients = new ArrayList<String>();
        String data;
        ActionType actionType;
        String objectId;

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

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<String>(recipients);
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
