/*
 * Supplies German user-interface texts by overwriting, in the constructor, the text fields that de
 * inherits from Strings. Java runs the Strings initialisation before this constructor body, so
 * each assignment here replaces the value Strings set, while any inherited field left out keeps
 * that value. Nothing is read, computed or formatted here; the class is only a set of assignments
 * made when an instance is built.
 */
package im.getsocial.sdk.strings;

/**
 * German.
 */
public class de extends Strings {
    /**
     * Takes no arguments and does nothing but assign; the alphabetical order of the assignments
     * has no effect, since no line reads another field.
     */
    public de() {
        ActivityAllNoActivitiesPlaceholderMessage = "Poste als Erster etwas!";
        ActivityAllNoActivitiesPlaceholderTitle = "Noch keine Aktivitäten";
        ActivityPostPlaceholder = "Sag etwas...";
        ActivityTitle = "Aktivitäten";
        CancelButton = "Abbrechen";
        ChatListBlockUser = "Nutzer blockieren";
        ChatListPlaceholderMessage = "Starte einen Chat über das Profil eines Spielers.";
        ChatListPlaceholderTitle = "Noch keine Chats";
        ChatListTitle = "Chats";
        // ChatViewTimestampYesterday is lower case while TimestampYesterday near the end is
        // capitalised; they are separate fields, so editing one leaves the other unchanged.
        ChatViewTimestampYesterday = "gestern";
        ChoosePhoto = "Foto auswählen";
        CommentsMoreCommentsButton = "Frühere Kommentare anzeigen";
        CommentsPostPlaceholder = "Kommentar schreiben...";
        CommentsTitle = "Kommentare";
        ConnectionLostMessage = "Prüfe deine Verbindung und versuche es erneut.";
        ConnectionLostTitle = "Verbindung verloren";
        CreateGroupTitle = "Neue Gruppe";
        EditGroupTitle = "Gruppe bearbeiten";
        EmailTitle = "E-Mail";
        ErrorAlertMessageTitle = "Fehler";
        Followers = "Follower";
        Following = "Folge ich";
        GroupChatAddParticipants = "Teilnehmer hinzufügen";
        GroupChatCreateNoFollowingsAlertMessage = "Folge anderen Spielern, um einen Gruppenchat zu starten.";
        GroupChatNoName = "Gruppe ohne Namen";
        GroupChatNoParticipants = "Keine Teilnehmer";
        GroupChatRemoveUser = "Aus Gruppe entfernen";
        GroupNameHint = "Gruppenname";
        InviteFriends = "Freunde einladen";
        LikesTitle = "Gefällt mir";
        LogIn = "Anmelden";
        // Same text as SignUpEmailEmptyErrorMessage further down, but each field gets its own
        // literal, so changing one line does not carry over to the other.
        LogInEmailEmptyErrorMessage = "Bitte gib deine E-Mail ein.";
        LogInEmailPlaceholder = "E-Mail oder Benutzername";
        LogInForgotPassword = "Passwort vergessen?";
        LogInInvalidCredentialsErrorMessage = "Falsche E-Mail oder falsches Passwort.";
        LogInPasswordEmptyErrorMessage = "Bitte gib dein Passwort ein.";
        LogInSignUp = "Registrieren";
        LogInTitle = "Anmelden";
        NoInternetConnection = "Keine Internetverbindung.";
        // Each of these four notification texts holds exactly one %s; if passed to String.format
        // with one name, for example "Sam", this line yields "Sam hat deine Aktivität
        // kommentiert". A literal percent sign would then have to be written %%.
        NotificationCommentedOnActivity = "%s hat deine Aktivität kommentiert";
        NotificationFollowUser = "%s folgt dir jetzt";
        NotificationLikedActivity = "%s gefällt deine Aktivität";
        NotificationLikedComment = "%s gefällt dein Kommentar";
        NotificationPlaceholderMessage = "Neuigkeiten über dich erscheinen hier.";
        NotificationPlaceholderTitle = "Noch keine Benachrichtigungen";
        NotificationTitle = "Benachrichtigungen";
        OkButton = "OK";
        OrText = "oder";
        PasswordTitle = "Passwort";
        ProfileSendChatMessageButton = "Nachricht senden";
        PullDownToRefresh = "Zum Aktualisieren herunterziehen";
        PullUpToLoadMore = "Hochziehen, um mehr zu laden";
        ReleaseToLoadMore = "Loslassen, um mehr zu laden";
        ReleaseToRefresh = "Loslassen zum Aktualisieren";
        SaveButton = "Speichern";
        SignUpEmailEmptyErrorMessage = "Bitte gib deine E-Mail ein.";
        SignUpEmailInUseErrorMessage = "Diese E-Mail wird bereits verwendet.";
        SignUpEmailInvalidErrorMessage = "Diese E-Mail ist ungültig.";
        SignUpGenericErrorMessage = "Etwas ist schiefgelaufen. Bitte versuche es erneut.";
        SignUpPassword2Placeholder = "Passwort wiederholen";
        SignUpPasswordEmptyErrorMessage = "Bitte gib ein Passwort ein.";
        // The 6 is only text; nothing in this class checks a password length.
        SignUpPasswordInvalidErrorMessage = "Das Passwort braucht mindestens 6 Zeichen.";
        SignUpPasswordMismatchErrorMessage = "Die Passwörter stimmen nicht überein.";
        SignUpTitle = "Registrieren";
        SignUpUsernameEmptyErrorMessage = "Bitte gib einen Benutzernamen ein.";
        SignUpUsernameInUseErrorMessage = "Dieser Benutzername ist vergeben.";
        SignUpUsernamePlaceholder = "Benutzername";
        TakePhotoOption = "Foto aufnehmen";
        TermsAndConditions = "Nutzungsbedingungen.";
        TermsAndConditionsText = "Mit der Registrierung akzeptierst du die Nutzungsbedingungen.";
        TimestampYesterday = "Gestern";
        // Singular and plural differ here ("Like" and "Likes"), unlike the Spanish, French,
        // Italian and Norwegian classes, which use one word for both fields.
        ViewLikeLink = "Like";
        ViewLikesLink = "Likes";
    }
}
