/*
 * Provides Spanish interface texts: the constructor gives each inherited Strings text field it
 * names a Spanish value. Because the superclass is initialised first, these assignments win over
 * the values set in Strings, and a field not named here keeps its Strings value. There is no
 * logic, only one assignment per field.
 */
package im.getsocial.sdk.strings;

/**
 * Spanish.
 */
public class es extends Strings {
    /**
     * Runs after the Strings constructor; with no reads between assignments, their order does not
     * matter.
     */
    public es() {
        ActivityAllNoActivitiesPlaceholderMessage = "¡Sé el primero en publicar algo!";
        ActivityAllNoActivitiesPlaceholderTitle = "Aún no hay actividades";
        ActivityPostPlaceholder = "Di algo...";
        ActivityTitle = "Actividades";
        CancelButton = "Cancelar";
        ChatListBlockUser = "Bloquear usuario";
        ChatListPlaceholderMessage = "Inicia un chat desde el perfil de un jugador.";
        ChatListPlaceholderTitle = "Aún no hay chats";
        ChatListTitle = "Chats";
        // Lower-case "ayer" here versus "Ayer" in TimestampYesterday; they are two fields and must
        // be edited separately.
        ChatViewTimestampYesterday = "ayer";
        ChoosePhoto = "Elegir foto";
        CommentsMoreCommentsButton = "Ver comentarios anteriores";
        CommentsPostPlaceholder = "Escribe un comentario...";
        CommentsTitle = "Comentarios";
        ConnectionLostMessage = "Comprueba tu conexión e inténtalo de nuevo.";
        ConnectionLostTitle = "Conexión perdida";
        CreateGroupTitle = "Nuevo grupo";
        EditGroupTitle = "Editar grupo";
        EmailTitle = "Correo electrónico";
        ErrorAlertMessageTitle = "Error";
        Followers = "Seguidores";
        Following = "Siguiendo";
        GroupChatAddParticipants = "Añadir participantes";
        GroupChatCreateNoFollowingsAlertMessage = "Sigue a otros jugadores para iniciar un chat de grupo.";
        GroupChatNoName = "Grupo sin nombre";
        GroupChatNoParticipants = "Sin participantes";
        GroupChatRemoveUser = "Quitar del grupo";
        GroupNameHint = "Nombre del grupo";
        InviteFriends = "Invitar amigos";
        LikesTitle = "Me gusta";
        LogIn = "Iniciar sesión";
        // LogInEmailEmptyErrorMessage and SignUpEmailEmptyErrorMessage hold the same text but are
        // assigned independently.
        LogInEmailEmptyErrorMessage = "Introduce tu correo electrónico.";
        LogInEmailPlaceholder = "Correo o nombre de usuario";
        LogInForgotPassword = "¿Olvidaste la contraseña?";
        LogInInvalidCredentialsErrorMessage = "Correo o contraseña incorrectos.";
        LogInPasswordEmptyErrorMessage = "Introduce tu contraseña.";
        LogInSignUp = "Registrarse";
        LogInTitle = "Iniciar sesión";
        NoInternetConnection = "Sin conexión a internet.";
        // One %s per notification text, but its position varies: in the two liked texts it sits
        // after "A", so String.format(NotificationLikedActivity, "Sam") would give "A Sam le gusta
        // tu actividad".
        NotificationCommentedOnActivity = "%s comentó tu actividad";
        NotificationFollowUser = "%s empezó a seguirte";
        NotificationLikedActivity = "A %s le gusta tu actividad";
        NotificationLikedComment = "A %s le gusta tu comentario";
        NotificationPlaceholderMessage = "Aquí aparecerán las novedades sobre ti.";
        NotificationPlaceholderTitle = "Aún no hay notificaciones";
        NotificationTitle = "Notificaciones";
        // OkButton is "Aceptar" here, while the German, French, Italian, Norwegian, Dutch and
        // Portuguese classes use "OK".
        OkButton = "Aceptar";
        OrText = "o";
        PasswordTitle = "Contraseña";
        ProfileSendChatMessageButton = "Enviar mensaje";
        PullDownToRefresh = "Desliza hacia abajo para actualizar";
        PullUpToLoadMore = "Desliza hacia arriba para cargar más";
        ReleaseToLoadMore = "Suelta para cargar más";
        ReleaseToRefresh = "Suelta para actualizar";
        SaveButton = "Guardar";
        SignUpEmailEmptyErrorMessage = "Introduce tu correo electrónico.";
        SignUpEmailInUseErrorMessage = "Este correo ya está en uso.";
        SignUpEmailInvalidErrorMessage = "Este correo no es válido.";
        SignUpGenericErrorMessage = "Algo salió mal. Inténtalo de nuevo.";
        SignUpPassword2Placeholder = "Repite la contraseña";
        SignUpPasswordEmptyErrorMessage = "Introduce una contraseña.";
        // The minimum of 6 appears only inside the message; no length check lives in this class.
        SignUpPasswordInvalidErrorMessage = "La contraseña necesita al menos 6 caracteres.";
        SignUpPasswordMismatchErrorMessage = "Las contraseñas no coinciden.";
        SignUpTitle = "Registrarse";
        SignUpUsernameEmptyErrorMessage = "Introduce un nombre de usuario.";
        SignUpUsernameInUseErrorMessage = "Este nombre de usuario ya existe.";
        SignUpUsernamePlaceholder = "Nombre de usuario";
        TakePhotoOption = "Hacer foto";
        // TermsAndConditions ends with a period and its words also appear inside
        // TermsAndConditionsText; the two fields are set independently.
        TermsAndConditions = "Términos y condiciones.";
        TermsAndConditionsText = "Al registrarte aceptas los términos y condiciones.";
        TimestampYesterday = "Ayer";
        // ViewLikeLink and ViewLikesLink are both "me gusta", so singular and plural read the
        // same.
        ViewLikeLink = "me gusta";
        ViewLikesLink = "me gusta";
    }
}
