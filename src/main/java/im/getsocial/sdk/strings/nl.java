/*
 * Sets up Dutch interface texts by assigning, in the constructor, a Dutch value to each inherited
 * Strings text field named there. Because Strings completes its own initialisation before this
 * body, the Dutch values replace those, while a field not listed keeps its Strings value. The
 * class contains nothing else.
 */
package im.getsocial.sdk.strings;

/**
 * Dutch.
 */
public class nl extends Strings {
    /**
     * Independent assignments only; no field is read, so their order is irrelevant.
     */
    public nl() {
        ActivityAllNoActivitiesPlaceholderMessage = "Plaats als eerste iets!";
        ActivityAllNoActivitiesPlaceholderTitle = "Nog geen activiteiten";
        ActivityPostPlaceholder = "Zeg iets...";
        ActivityTitle = "Activiteiten";
        CancelButton = "Annuleren";
        ChatListBlockUser = "Gebruiker blokkeren";
        ChatListPlaceholderMessage = "Start een chat vanaf het profiel van een speler.";
        ChatListPlaceholderTitle = "Nog geen chats";
        ChatListTitle = "Chats";
        // Lower-case "gisteren" here and capitalised "Gisteren" in TimestampYesterday are two
        // separate fields.
        ChatViewTimestampYesterday = "gisteren";
        ChoosePhoto = "Foto kiezen";
        CommentsMoreCommentsButton = "Eerdere reacties tonen";
        CommentsPostPlaceholder = "Schrijf een reactie...";
        CommentsTitle = "Reacties";
        ConnectionLostMessage = "Controleer je verbinding en probeer het opnieuw.";
        ConnectionLostTitle = "Verbinding verbroken";
        CreateGroupTitle = "Nieuwe groep";
        EditGroupTitle = "Groep bewerken";
        EmailTitle = "E-mail";
        ErrorAlertMessageTitle = "Fout";
        Followers = "Volgers";
        Following = "Volgend";
        GroupChatAddParticipants = "Deelnemers toevoegen";
        GroupChatCreateNoFollowingsAlertMessage = "Volg andere spelers om een groepschat te starten.";
        GroupChatNoName = "Groep zonder naam";
        GroupChatNoParticipants = "Geen deelnemers";
        GroupChatRemoveUser = "Uit groep verwijderen";
        GroupNameHint = "Groepsnaam";
        InviteFriends = "Vrienden uitnodigen";
        // LikesTitle "Vind-ik-leuks" is the capitalised form of the plural like-link text at the
        // end.
        LikesTitle = "Vind-ik-leuks";
        LogIn = "Inloggen";
        // LogInEmailEmptyErrorMessage and SignUpEmailEmptyErrorMessage share this wording but are
        // assigned separately, so both lines need editing to change it.
        LogInEmailEmptyErrorMessage = "Vul je e-mail in.";
        LogInEmailPlaceholder = "E-mail of gebruikersnaam";
        LogInForgotPassword = "Wachtwoord vergeten?";
        LogInInvalidCredentialsErrorMessage = "Onjuist e-mailadres of wachtwoord.";
        LogInPasswordEmptyErrorMessage = "Vul je wachtwoord in.";
        LogInSignUp = "Registreren";
        LogInTitle = "Inloggen";
        NoInternetConnection = "Geen internetverbinding.";
        // One %s per notification text, at the start in all four:
        // String.format(NotificationFollowUser, "Sam") would give "Sam volgt je nu".
        NotificationCommentedOnActivity = "%s reageerde op je activiteit";
        NotificationFollowUser = "%s volgt je nu";
        NotificationLikedActivity = "%s vindt je activiteit leuk";
        NotificationLikedComment = "%s vindt je reactie leuk";
        NotificationPlaceholderMessage = "Nieuws over jou verschijnt hier.";
        NotificationPlaceholderTitle = "Nog geen meldingen";
        NotificationTitle = "Meldingen";
        OkButton = "OK";
        OrText = "of";
        PasswordTitle = "Wachtwoord";
        ProfileSendChatMessageButton = "Bericht sturen";
        PullDownToRefresh = "Trek omlaag om te vernieuwen";
        PullUpToLoadMore = "Trek omhoog om meer te laden";
        ReleaseToLoadMore = "Loslaten om meer te laden";
        ReleaseToRefresh = "Loslaten om te vernieuwen";
        SaveButton = "Opslaan";
        SignUpEmailEmptyErrorMessage = "Vul je e-mail in.";
        SignUpEmailInUseErrorMessage = "Dit e-mailadres is al in gebruik.";
        SignUpEmailInvalidErrorMessage = "Dit e-mailadres is ongeldig.";
        SignUpGenericErrorMessage = "Er ging iets mis. Probeer het opnieuw.";
        SignUpPassword2Placeholder = "Herhaal wachtwoord";
        SignUpPasswordEmptyErrorMessage = "Vul een wachtwoord in.";
        // The 6 is fixed wording; nothing here validates password length.
        SignUpPasswordInvalidErrorMessage = "Het wachtwoord moet minstens 6 tekens hebben.";
        SignUpPasswordMismatchErrorMessage = "De wachtwoorden komen niet overeen.";
        SignUpTitle = "Registreren";
        SignUpUsernameEmptyErrorMessage = "Vul een gebruikersnaam in.";
        SignUpUsernameInUseErrorMessage = "Deze gebruikersnaam is al bezet.";
        SignUpUsernamePlaceholder = "Gebruikersnaam";
        TakePhotoOption = "Foto maken";
        TermsAndConditions = "Algemene voorwaarden.";
        TermsAndConditionsText = "Door te registreren ga je akkoord met de algemene voorwaarden.";
        TimestampYesterday = "Gisteren";
        // Singular "vind-ik-leuk" and plural "vind-ik-leuks" differ, as in the German and
        // Portuguese classes.
        ViewLikeLink = "vind-ik-leuk";
        ViewLikesLink = "vind-ik-leuks";
    }
}
