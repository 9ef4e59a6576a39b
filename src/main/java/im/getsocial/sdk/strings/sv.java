/*
 * Sets the Swedish texts of the SDK's screens by assigning inherited Strings fields in its
 * constructor; an sv instance needs no further set-up before use.
 */
package im.getsocial.sdk.strings;

/**
 * Swedish.
 */
public class sv extends Strings {
    /**
     * Runs after the Strings constructor, so every value written here overrides the one Strings
     * gave the same field, and unassigned fields keep theirs.
     */
    public sv() {
        ActivityAllNoActivitiesPlaceholderMessage = "Bli först med att posta något!";
        ActivityAllNoActivitiesPlaceholderTitle = "Inga aktiviteter än";
        ActivityPostPlaceholder = "Säg något...";
        ActivityTitle = "Aktiviteter";
        CancelButton = "Avbryt";
        ChatListBlockUser = "Blockera användare";
        ChatListPlaceholderMessage = "Starta en chatt från en spelares profil.";
        ChatListPlaceholderTitle = "Inga chattar än";
        ChatListTitle = "Chattar";
        // The chat view's "yesterday" is lower-case, unlike TimestampYesterday further down,
        // because the two are separate fields with separate texts.
        ChatViewTimestampYesterday = "i går";
        ChoosePhoto = "Välj foto";
        CommentsMoreCommentsButton = "Visa tidigare kommentarer";
        CommentsPostPlaceholder = "Skriv en kommentar...";
        CommentsTitle = "Kommentarer";
        ConnectionLostMessage = "Kontrollera anslutningen och försök igen.";
        ConnectionLostTitle = "Anslutningen bröts";
        CreateGroupTitle = "Ny grupp";
        EditGroupTitle = "Redigera grupp";
        EmailTitle = "E-post";
        ErrorAlertMessageTitle = "Fel";
        Followers = "Följare";
        // Followers and Following are two distinct labels, one for those who follow the user and
        // one for those the user follows.
        Following = "Följer";
        GroupChatAddParticipants = "Lägg till deltagare";
        GroupChatCreateNoFollowingsAlertMessage = "Följ andra spelare för att starta en gruppchatt.";
        GroupChatNoName = "Grupp utan namn";
        GroupChatNoParticipants = "Inga deltagare";
        GroupChatRemoveUser = "Ta bort från gruppen";
        GroupNameHint = "Gruppnamn";
        InviteFriends = "Bjud in vänner";
        LikesTitle = "Gillanden";
        LogIn = "Logga in";
        LogInEmailEmptyErrorMessage = "Ange din e-post.";
        LogInEmailPlaceholder = "E-post eller användarnamn";
        LogInForgotPassword = "Glömt lösenordet?";
        LogInInvalidCredentialsErrorMessage = "Fel e-post eller lösenord.";
        LogInPasswordEmptyErrorMessage = "Ange ditt lösenord.";
        LogInSignUp = "Registrera dig";
        LogInTitle = "Logga in";
        NoInternetConnection = "Ingen internetanslutning.";
        // The %s in each notification text is filled by the code that formats it; any reworded
        // text must still contain exactly one %s.
        NotificationCommentedOnActivity = "%s kommenterade din aktivitet";
        NotificationFollowUser = "%s följer dig nu";
        NotificationLikedActivity = "%s gillar din aktivitet";
        NotificationLikedComment = "%s gillar din kommentar";
        NotificationPlaceholderMessage = "Nyheter om dig visas här.";
        NotificationPlaceholderTitle = "Inga aviseringar än";
        NotificationTitle = "Aviseringar";
        OkButton = "OK";
        OrText = "eller";
        PasswordTitle = "Lösenord";
        ProfileSendChatMessageButton = "Skicka meddelande";
        PullDownToRefresh = "Dra ned för att uppdatera";
        PullUpToLoadMore = "Dra upp för att ladda fler";
        ReleaseToLoadMore = "Släpp för att ladda fler";
        ReleaseToRefresh = "Släpp för att uppdatera";
        SaveButton = "Spara";
        SignUpEmailEmptyErrorMessage = "Ange din e-post.";
        SignUpEmailInUseErrorMessage = "Den här e-postadressen används redan.";
        SignUpEmailInvalidErrorMessage = "Den här e-postadressen är ogiltig.";
        SignUpGenericErrorMessage = "Något gick fel. Försök igen.";
        SignUpPassword2Placeholder = "Upprepa lösenordet";
        SignUpPasswordEmptyErrorMessage = "Ange ett lösenord.";
        // The 6 in this message is plain text; if the required length changes, this string and the
        // other languages' strings must be edited to match.
        SignUpPasswordInvalidErrorMessage = "Lösenordet måste ha minst 6 tecken.";
        SignUpPasswordMismatchErrorMessage = "Lösenorden matchar inte.";
        SignUpTitle = "Registrera dig";
        SignUpUsernameEmptyErrorMessage = "Ange ett användarnamn.";
        SignUpUsernameInUseErrorMessage = "Användarnamnet är upptaget.";
        SignUpUsernamePlaceholder = "Användarnamn";
        TakePhotoOption = "Ta foto";
        TermsAndConditions = "Villkor och bestämmelser.";
        TermsAndConditionsText = "Genom att registrera dig godkänner du villkor och bestämmelser.";
        TimestampYesterday = "I går";
        // The singular and plural forms of the like link are kept in two fields, gillande and
        // gillanden.
        ViewLikeLink = "gillande";
        ViewLikesLink = "gillanden";
    }
}
