/*
 * The constructor assigns the string fields inherited from Strings one by one, in alphabetical
 * order of field name. Any field not assigned here keeps the value it had after the Strings
 * constructor ran. Replacing the text of one entry affects only that field. Renaming a field here
 * requires the same name in Strings, or the assignment no longer compiles.
 */
package im.getsocial.sdk.strings;

/**
 * Danish.
 */
public class da extends Strings {
    public da() {
        // The Activity entries cover the empty feed's placeholder title and message, the post box
        // hint and the screen title.
        ActivityAllNoActivitiesPlaceholderMessage = "Vær den første til at skrive noget!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ingen aktiviteter endnu";
        ActivityPostPlaceholder = "Sig noget...";
        ActivityTitle = "Aktiviteter";
        CancelButton = "Annuller";
        ChatListBlockUser = "Bloker bruger";
        ChatListPlaceholderMessage = "Start en chat fra en spillers profil.";
        ChatListPlaceholderTitle = "Ingen chats endnu";
        ChatListTitle = "Chats";
        // The two "yesterday" fields differ only in capitalisation. ChatViewTimestampYesterday is
        // lower case and TimestampYesterday starts with a capital, and each can be changed without
        // the other.
        ChatViewTimestampYesterday = "i går";
        ChoosePhoto = "Vælg foto";
        CommentsMoreCommentsButton = "Vis tidligere kommentarer";
        CommentsPostPlaceholder = "Skriv en kommentar...";
        CommentsTitle = "Kommentarer";
        ConnectionLostMessage = "Tjek din forbindelse og prøv igen.";
        ConnectionLostTitle = "Forbindelsen blev afbrudt";
        CreateGroupTitle = "Ny gruppe";
        EditGroupTitle = "Rediger gruppe";
        EmailTitle = "E-mail";
        ErrorAlertMessageTitle = "Fejl";
        Followers = "Følgere";
        Following = "Følger";
        GroupChatAddParticipants = "Tilføj deltagere";
        GroupChatCreateNoFollowingsAlertMessage = "Følg andre spillere for at starte en gruppechat.";
        GroupChatNoName = "Gruppe uden navn";
        GroupChatNoParticipants = "Ingen deltagere";
        GroupChatRemoveUser = "Fjern fra gruppen";
        GroupNameHint = "Gruppenavn";
        InviteFriends = "Inviter venner";
        LikesTitle = "Likes";
        LogIn = "Log ind";
        // LogInEmailEmptyErrorMessage and SignUpEmailEmptyErrorMessage carry the same text in two
        // separate fields, so editing one leaves the other unchanged.
        LogInEmailEmptyErrorMessage = "Indtast din e-mail.";
        LogInEmailPlaceholder = "E-mail eller brugernavn";
        LogInForgotPassword = "Glemt adgangskode?";
        LogInInvalidCredentialsErrorMessage = "Forkert e-mail eller adgangskode.";
        LogInPasswordEmptyErrorMessage = "Indtast din adgangskode.";
        LogInSignUp = "Opret konto";
        LogInTitle = "Log ind";
        NoInternetConnection = "Ingen internetforbindelse.";
        // Each of the four Notification texts holds exactly one %s, the only format specifier in
        // this class. An edited translation should keep one %s in each, in whatever position the
        // Danish word order needs.
        NotificationCommentedOnActivity = "%s kommenterede din aktivitet";
        NotificationFollowUser = "%s følger dig nu";
        NotificationLikedActivity = "%s synes godt om din aktivitet";
        NotificationLikedComment = "%s synes godt om din kommentar";
        NotificationPlaceholderMessage = "Nyheder om dig vises her.";
        NotificationPlaceholderTitle = "Ingen notifikationer endnu";
        NotificationTitle = "Notifikationer";
        OkButton = "OK";
        OrText = "eller";
        PasswordTitle = "Adgangskode";
        ProfileSendChatMessageButton = "Send besked";
        PullDownToRefresh = "Træk ned for at opdatere";
        PullUpToLoadMore = "Træk op for at hente flere";
        ReleaseToLoadMore = "Slip for at hente flere";
        ReleaseToRefresh = "Slip for at opdatere";
        SaveButton = "Gem";
        SignUpEmailEmptyErrorMessage = "Indtast din e-mail.";
        SignUpEmailInUseErrorMessage = "Denne e-mail er allerede i brug.";
        SignUpEmailInvalidErrorMessage = "Denne e-mail er ikke gyldig.";
        SignUpGenericErrorMessage = "Noget gik galt. Prøv igen.";
        SignUpPassword2Placeholder = "Gentag adgangskode";
        SignUpPasswordEmptyErrorMessage = "Indtast en adgangskode.";
        // The number 6 here is only text; nothing in this class enforces a password length.
        SignUpPasswordInvalidErrorMessage = "Adgangskoden skal have mindst 6 tegn.";
        SignUpPasswordMismatchErrorMessage = "Adgangskoderne er ikke ens.";
        SignUpTitle = "Opret konto";
        SignUpUsernameEmptyErrorMessage = "Indtast et brugernavn.";
        SignUpUsernameInUseErrorMessage = "Dette brugernavn er optaget.";
        SignUpUsernamePlaceholder = "Brugernavn";
        TakePhotoOption = "Tag foto";
        TermsAndConditions = "Vilkår og betingelser.";
        TermsAndConditionsText = "Ved at oprette en konto accepterer du vilkår og betingelser.";
        TimestampYesterday = "I går";
        // ViewLikeLink and ViewLikesLink are the singular and plural forms. Both keep the English
        // word as it is commonly used in Danish.
        ViewLikeLink = "like";
        ViewLikesLink = "likes";
    }
}
