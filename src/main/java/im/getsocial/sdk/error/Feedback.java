package im.getsocial.sdk.error;

/**
 * The title and message of the alert shown for an error.
 */
class Feedback {
    final String title;
    final String message;

    Feedback(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
