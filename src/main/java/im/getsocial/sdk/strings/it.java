/*
 * Defines Italian interface texts by having the constructor write an Italian value into each
 * inherited Strings text field it names. The Strings part of the object is initialised before this
 * body, so these values override it, and a field omitted here keeps the Strings value. The class
 * holds no other state or methods.
 */
package im.getsocial.sdk.strings;

/**
 * Italian.
 */
public class it extends Strings {
    /**
     * Only assignments, no reads, so reordering the lines changes nothing.
     */
    public it() {
        ActivityAllNoActivitiesPlaceholderMessage = "Pubblica per primo qualcosa!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ancora nessuna attività";
        ActivityPostPlaceholder = "Scrivi qualcosa...";
        ActivityTitle = "Attività";
        CancelButton = "Annulla";
        ChatListBlockUser = "Blocca utente";
        ChatListPlaceholderMessage = "Avvia una chat dal profilo di un giocatore.";
        ChatListPlaceholderTitle = "Ancora nessuna chat";
        ChatListTitle = "Chat";
        // Lower-case "ieri" here, capitalised "Ieri" in TimestampYesterday; each field is set on
        // its own.
        ChatViewTimestampYesterday = "ieri";
        ChoosePhoto = "Scegli foto";
        CommentsMoreCommentsButton = "Mostra commenti precedenti";
        CommentsPostPlaceholder = "Scrivi un commento...";
        CommentsTitle = "Commenti";
        ConnectionLostMessage = "Controlla la connessione e riprova.";
        ConnectionLostTitle = "Connessione persa";
        CreateGroupTitle = "Nuovo gruppo";
        EditGroupTitle = "Modifica gruppo";
        // EmailTitle is "Email" without a hyphen, unlike the hyphenated forms in the German,
        // French, Dutch and Portuguese classes.
        EmailTitle = "Email";
        ErrorAlertMessageTitle = "Errore";
        Followers = "Follower";
        Following = "Seguiti";
        GroupChatAddParticipants = "Aggiungi partecipanti";
        GroupChatCreateNoFollowingsAlertMessage = "Segui altri giocatori per avviare una chat di gruppo.";
        GroupChatNoName = "Gruppo senza nome";
        GroupChatNoParticipants = "Nessun partecipante";
        GroupChatRemoveUser = "Rimuovi dal gruppo";
        GroupNameHint = "Nome del gruppo";
        InviteFriends = "Invita amici";
        LikesTitle = "Mi piace";
        LogIn = "Accedi";
        // Same wording as SignUpEmailEmptyErrorMessage, yet the two fields are assigned
        // independently.
        LogInEmailEmptyErrorMessage = "Inserisci la tua email.";
        LogInEmailPlaceholder = "Email o nome utente";
        LogInForgotPassword = "Password dimenticata?";
        LogInInvalidCredentialsErrorMessage = "Email o password errate.";
        LogInPasswordEmptyErrorMessage = "Inserisci la password.";
        LogInSignUp = "Registrati";
        LogInTitle = "Accedi";
        NoInternetConnection = "Nessuna connessione a internet.";
        NotificationCommentedOnActivity = "%s ha commentato la tua attività";
        NotificationFollowUser = "%s ha iniziato a seguirti";
        // Both liked texts put %s after "A", so the formatted name lands mid-sentence:
        // String.format(NotificationLikedComment, "Sam") would give "A Sam piace il tuo commento".
        // Keep exactly one %s per notification text.
        NotificationLikedActivity = "A %s piace la tua attività";
        NotificationLikedComment = "A %s piace il tuo commento";
        NotificationPlaceholderMessage = "Qui appariranno le novità che ti riguardano.";
        NotificationPlaceholderTitle = "Ancora nessuna notifica";
        NotificationTitle = "Notifiche";
        OkButton = "OK";
        // OrText is "oppure" rather than the shorter "o" used by the Spanish class.
        OrText = "oppure";
        PasswordTitle = "Password";
        ProfileSendChatMessageButton = "Invia messaggio";
        PullDownToRefresh = "Trascina in basso per aggiornare";
        PullUpToLoadMore = "Trascina in alto per caricarne altri";
        ReleaseToLoadMore = "Rilascia per caricarne altri";
        ReleaseToRefresh = "Rilascia per aggiornare";
        SaveButton = "Salva";
        SignUpEmailEmptyErrorMessage = "Inserisci la tua email.";
        SignUpEmailInUseErrorMessage = "Questa email è già in uso.";
        SignUpEmailInvalidErrorMessage = "Questa email non è valida.";
        SignUpGenericErrorMessage = "Qualcosa è andato storto. Riprova.";
        SignUpPassword2Placeholder = "Ripeti la password";
        SignUpPasswordEmptyErrorMessage = "Inserisci una password.";
        // The 6 is only part of the message; no check of password length is made here.
        SignUpPasswordInvalidErrorMessage = "La password deve avere almeno 6 caratteri.";
        SignUpPasswordMismatchErrorMessage = "Le password non coincidono.";
        SignUpTitle = "Registrati";
        SignUpUsernameEmptyErrorMessage = "Inserisci un nome utente.";
        SignUpUsernameInUseErrorMessage = "Questo nome utente è già in uso.";
        SignUpUsernamePlaceholder = "Nome utente";
        TakePhotoOption = "Scatta foto";
        TermsAndConditions = "Termini e condizioni.";
        TermsAndConditionsText = "Registrandoti accetti i termini e condizioni.";
        TimestampYesterday = "Ieri";
        // "mi piace" serves both the singular and plural like-link fields, and also matches
        // LikesTitle apart from capitalisation.
        ViewLikeLink = "mi piace";
        ViewLikesLink = "mi piace";
    }
}
