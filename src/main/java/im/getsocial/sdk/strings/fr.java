/*
 * Holds French interface texts. The constructor replaces the values of the text fields fr inherits
 * from Strings; since Java finishes initialising Strings before this body runs, the French values
 * are the ones left in place, and any inherited field not assigned here keeps its Strings value.
 * Nothing is computed or read.
 */
package im.getsocial.sdk.strings;

/**
 * French.
 */
public class fr extends Strings {
    /**
     * No-argument constructor with no branches; each line is an independent assignment whose order
     * has no effect.
     */
    public fr() {
        ActivityAllNoActivitiesPlaceholderMessage = "Soyez le premier à publier !";
        // The straight apostrophe in "l'instant" needs no escaping inside a Java string literal;
        // only a double quote or backslash would.
        ActivityAllNoActivitiesPlaceholderTitle = "Aucune activité pour l'instant";
        ActivityPostPlaceholder = "Dites quelque chose...";
        ActivityTitle = "Activités";
        CancelButton = "Annuler";
        ChatListBlockUser = "Bloquer l'utilisateur";
        ChatListPlaceholderMessage = "Lancez une discussion depuis le profil d'un joueur.";
        ChatListPlaceholderTitle = "Aucune discussion pour l'instant";
        ChatListTitle = "Discussions";
        // Lower-case "hier" for ChatViewTimestampYesterday and capitalised "Hier" for
        // TimestampYesterday are separate fields.
        ChatViewTimestampYesterday = "hier";
        ChoosePhoto = "Choisir une photo";
        CommentsMoreCommentsButton = "Voir les commentaires précédents";
        CommentsPostPlaceholder = "Écrire un commentaire...";
        CommentsTitle = "Commentaires";
        ConnectionLostMessage = "Vérifiez votre connexion et réessayez.";
        ConnectionLostTitle = "Connexion perdue";
        CreateGroupTitle = "Nouveau groupe";
        EditGroupTitle = "Modifier le groupe";
        EmailTitle = "E-mail";
        ErrorAlertMessageTitle = "Erreur";
        Followers = "Abonnés";
        Following = "Abonnements";
        GroupChatAddParticipants = "Ajouter des participants";
        GroupChatCreateNoFollowingsAlertMessage = "Suivez d'autres joueurs pour lancer une discussion de groupe.";
        GroupChatNoName = "Groupe sans nom";
        GroupChatNoParticipants = "Aucun participant";
        GroupChatRemoveUser = "Retirer du groupe";
        GroupNameHint = "Nom du groupe";
        InviteFriends = "Inviter des amis";
        LikesTitle = "J'aime";
        LogIn = "Se connecter";
        LogInEmailEmptyErrorMessage = "Veuillez saisir votre e-mail.";
        LogInEmailPlaceholder = "E-mail ou nom d'utilisateur";
        // The space before the question mark is part of the stored text, like the one before the
        // exclamation mark in the first placeholder message.
        LogInForgotPassword = "Mot de passe oublié ?";
        LogInInvalidCredentialsErrorMessage = "E-mail ou mot de passe incorrect.";
        LogInPasswordEmptyErrorMessage = "Veuillez saisir votre mot de passe.";
        LogInSignUp = "S'inscrire";
        LogInTitle = "Connexion";
        NoInternetConnection = "Pas de connexion Internet.";
        // Each notification text has exactly one %s at its start;
        // String.format(NotificationFollowUser, "Sam") would give "Sam vous suit désormais".
        NotificationCommentedOnActivity = "%s a commenté votre activité";
        NotificationFollowUser = "%s vous suit désormais";
        NotificationLikedActivity = "%s aime votre activité";
        NotificationLikedComment = "%s aime votre commentaire";
        NotificationPlaceholderMessage = "Les nouvelles vous concernant apparaîtront ici.";
        NotificationPlaceholderTitle = "Aucune notification pour l'instant";
        NotificationTitle = "Notifications";
        OkButton = "OK";
        OrText = "ou";
        PasswordTitle = "Mot de passe";
        ProfileSendChatMessageButton = "Envoyer un message";
        PullDownToRefresh = "Tirez vers le bas pour actualiser";
        PullUpToLoadMore = "Tirez vers le haut pour en charger plus";
        ReleaseToLoadMore = "Relâchez pour en charger plus";
        ReleaseToRefresh = "Relâchez pour actualiser";
        SaveButton = "Enregistrer";
        // Identical to LogInEmailEmptyErrorMessage but assigned in its own line, so editing one
        // does not change the other.
        SignUpEmailEmptyErrorMessage = "Veuillez saisir votre e-mail.";
        SignUpEmailInUseErrorMessage = "Cet e-mail est déjà utilisé.";
        SignUpEmailInvalidErrorMessage = "Cet e-mail n'est pas valide.";
        SignUpGenericErrorMessage = "Une erreur s'est produite. Veuillez réessayer.";
        SignUpPassword2Placeholder = "Répétez le mot de passe";
        SignUpPasswordEmptyErrorMessage = "Veuillez saisir un mot de passe.";
        // The 6 is fixed text; this class enforces no password length.
        SignUpPasswordInvalidErrorMessage = "Le mot de passe doit comporter au moins 6 caractères.";
        SignUpPasswordMismatchErrorMessage = "Les mots de passe ne correspondent pas.";
        SignUpTitle = "S'inscrire";
        SignUpUsernameEmptyErrorMessage = "Veuillez saisir un nom d'utilisateur.";
        SignUpUsernameInUseErrorMessage = "Ce nom d'utilisateur est déjà pris.";
        SignUpUsernamePlaceholder = "Nom d'utilisateur";
        TakePhotoOption = "Prendre une photo";
        TermsAndConditions = "Conditions générales.";
        TermsAndConditionsText = "En vous inscrivant, vous acceptez les conditions générales.";
        TimestampYesterday = "Hier";
        // Both like-link fields are "j'aime", so singular and plural display the same word.
        ViewLikeLink = "j'aime";
        ViewLikesLink = "j'aime";
    }
}
