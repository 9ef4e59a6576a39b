/*
 * Gives Norwegian Bokmål interface texts: the constructor assigns a Bokmål value to each inherited
 * Strings text field it lists. Strings is initialised first, so the values here take effect, and a
 * field left out keeps the Strings value instead. Besides these assignments the class holds
 * nothing.
 */
package im.getsocial.sdk.strings;

/**
 * Norwegian (Bokmål).
 */
public class nb extends Strings {
    /**
     * Each line stands alone; the order of assignments has no effect on the final values.
     */
    public nb() {
        ActivityAllNoActivitiesPlaceholderMessage = "Bli den første til å poste noe!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ingen aktiviteter ennå";
        ActivityPostPlaceholder = "Si noe...";
        ActivityTitle = "Aktiviteter";
        CancelButton = "Avbryt";
        ChatListBlockUser = "Blokker bruker";
        ChatListPlaceholderMessage = "Start en chat fra en spillers profil.";
        ChatListPlaceholderTitle = "Ingen chatter ennå";
        ChatListTitle = "Chatter";
        ChatViewTimestampYesterday = "i går";
        ChoosePhoto = "Velg bilde";
        CommentsMoreCommentsButton = "Vis tidligere kommentarer";
        CommentsPostPlaceholder = "Skriv en kommentar...";
        CommentsTitle = "Kommentarer";
        ConnectionLostMessage = "Sjekk tilkoblingen og prøv igjen.";
        ConnectionLostTitle = "Mistet tilkoblingen";
        CreateGroupTitle = "Ny gruppe";
        EditGroupTitle = "Rediger gruppe";
        EmailTitle = "E-post";
        ErrorAlertMessageTitle = "Feil";
        Followers = "Følgere";
        Following = "Følger";
        GroupChatAddParticipants = "Legg til deltakere";
        GroupChatCreateNoFollowingsAlertMessage = "Følg andre spillere for å starte en gruppechat.";
        GroupChatNoName = "Gruppe uten navn";
        GroupChatNoParticipants = "Ingen deltakere";
        GroupChatRemoveUser = "Fjern fra gruppen";
        GroupNameHint = "Gruppenavn";
        InviteFriends = "Inviter venner";
        // LikesTitle is "Liker", the capitalised form of the word both like-link fields at the end
        // use.
        LikesTitle = "Liker";
        LogIn = "Logg inn";
        // Repeated verbatim for SignUpEmailEmptyErrorMessage; each field is assigned its own
        // literal, so editing one line leaves the other unchanged.
        LogInEmailEmptyErrorMessage = "Skriv inn e-posten din.";
        LogInEmailPlaceholder = "E-post eller brukernavn";
        LogInForgotPassword = "Glemt passordet?";
        LogInInvalidCredentialsErrorMessage = "Feil e-post eller passord.";
        LogInPasswordEmptyErrorMessage = "Skriv inn passordet ditt.";
        LogInSignUp = "Registrer deg";
        LogInTitle = "Logg inn";
        NoInternetConnection = "Ingen internettilkobling.";
        // Each notification text keeps one %s at its start;
        // String.format(NotificationLikedActivity, "Sam") would give "Sam liker aktiviteten din".
        NotificationCommentedOnActivity = "%s kommenterte aktiviteten din";
        NotificationFollowUser = "%s følger deg nå";
        NotificationLikedActivity = "%s liker aktiviteten din";
        NotificationLikedComment = "%s liker kommentaren din";
        NotificationPlaceholderMessage = "Nyheter om deg vises her.";
        NotificationPlaceholderTitle = "Ingen varsler ennå";
        NotificationTitle = "Varsler";
        OkButton = "OK";
        OrText = "eller";
        PasswordTitle = "Passord";
        ProfileSendChatMessageButton = "Send melding";
        PullDownToRefresh = "Dra ned for å oppdatere";
        PullUpToLoadMore = "Dra opp for å laste flere";
        ReleaseToLoadMore = "Slipp for å laste flere";
        ReleaseToRefresh = "Slipp for å oppdatere";
        SaveButton = "Lagre";
        SignUpEmailEmptyErrorMessage = "Skriv inn e-posten din.";
        SignUpEmailInUseErrorMessage = "Denne e-posten er allerede i bruk.";
        SignUpEmailInvalidErrorMessage = "Denne e-posten er ikke gyldig.";
        SignUpGenericErrorMessage = "Noe gikk galt. Prøv igjen.";
        SignUpPassword2Placeholder = "Gjenta passordet";
        SignUpPasswordEmptyErrorMessage = "Skriv inn et passord.";
        // The 6 is text only; this class checks no password length.
        SignUpPasswordInvalidErrorMessage = "Passordet må ha minst 6 tegn.";
        SignUpPasswordMismatchErrorMessage = "Passordene er ikke like.";
        SignUpTitle = "Registrer deg";
        SignUpUsernameEmptyErrorMessage = "Skriv inn et brukernavn.";
        SignUpUsernameInUseErrorMessage = "Dette brukernavnet er tatt.";
        SignUpUsernamePlaceholder = "Brukernavn";
        TakePhotoOption = "Ta bilde";
        TermsAndConditions = "Vilkår og betingelser.";
        // TermsAndConditionsText repeats the words of TermsAndConditions inside a sentence; both
        // are plain assignments set independently.
        TermsAndConditionsText = "Ved å registrere deg godtar du vilkår og betingelser.";
        TimestampYesterday = "I går";
        // ViewLikeLink and ViewLikesLink are both "liker", so singular and plural match.
        ViewLikeLink = "liker";
        ViewLikesLink = "liker";
    }
}
