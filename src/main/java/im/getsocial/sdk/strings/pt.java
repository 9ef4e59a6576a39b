/*
 * Provides Portuguese interface texts: the constructor stores a Portuguese value in each inherited
 * Strings text field it names. Java initialises the Strings part first, so these values replace
 * those, and any inherited field not assigned here keeps its Strings value. The class has no other
 * members.
 */
package im.getsocial.sdk.strings;

/**
 * Portuguese.
 */
public class pt extends Strings {
    /**
     * Pure assignments with no reads, so their order does not affect the result.
     */
    public pt() {
        ActivityAllNoActivitiesPlaceholderMessage = "Seja o primeiro a publicar algo!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ainda não há atividades";
        ActivityPostPlaceholder = "Diga algo...";
        ActivityTitle = "Atividades";
        CancelButton = "Cancelar";
        ChatListBlockUser = "Bloquear usuário";
        ChatListPlaceholderMessage = "Inicie um chat a partir do perfil de um jogador.";
        ChatListPlaceholderTitle = "Ainda não há chats";
        ChatListTitle = "Chats";
        // Lower-case "ontem" here, capitalised "Ontem" in TimestampYesterday; the two fields are
        // set separately.
        ChatViewTimestampYesterday = "ontem";
        ChoosePhoto = "Escolher foto";
        CommentsMoreCommentsButton = "Ver comentários anteriores";
        CommentsPostPlaceholder = "Escreva um comentário...";
        CommentsTitle = "Comentários";
        ConnectionLostMessage = "Verifique sua conexão e tente novamente.";
        ConnectionLostTitle = "Conexão perdida";
        CreateGroupTitle = "Novo grupo";
        EditGroupTitle = "Editar grupo";
        EmailTitle = "E-mail";
        ErrorAlertMessageTitle = "Erro";
        Followers = "Seguidores";
        Following = "Seguindo";
        GroupChatAddParticipants = "Adicionar participantes";
        GroupChatCreateNoFollowingsAlertMessage = "Siga outros jogadores para iniciar um chat em grupo.";
        GroupChatNoName = "Grupo sem nome";
        GroupChatNoParticipants = "Sem participantes";
        GroupChatRemoveUser = "Remover do grupo";
        GroupNameHint = "Nome do grupo";
        InviteFriends = "Convidar amigos";
        // LikesTitle "Curtidas" is the capitalised form of the plural like-link text at the end.
        LikesTitle = "Curtidas";
        LogIn = "Entrar";
        // Same wording as SignUpEmailEmptyErrorMessage, but each line assigns its own literal, so
        // both must be edited together to keep them equal.
        LogInEmailEmptyErrorMessage = "Digite seu e-mail.";
        LogInEmailPlaceholder = "E-mail ou nome de usuário";
        LogInForgotPassword = "Esqueceu a senha?";
        LogInInvalidCredentialsErrorMessage = "E-mail ou senha incorretos.";
        LogInPasswordEmptyErrorMessage = "Digite sua senha.";
        LogInSignUp = "Cadastrar";
        LogInTitle = "Entrar";
        NoInternetConnection = "Sem conexão com a internet.";
        NotificationCommentedOnActivity = "%s comentou sua atividade";
        // Each notification text holds one %s at its start;
        // String.format(NotificationLikedComment, "Sam") would give "Sam curtiu seu comentário".
        NotificationFollowUser = "%s começou a seguir você";
        NotificationLikedActivity = "%s curtiu sua atividade";
        NotificationLikedComment = "%s curtiu seu comentário";
        NotificationPlaceholderMessage = "As novidades sobre você aparecerão aqui.";
        NotificationPlaceholderTitle = "Ainda não há notificações";
        NotificationTitle = "Notificações";
        OkButton = "OK";
        OrText = "ou";
        PasswordTitle = "Senha";
        ProfileSendChatMessageButton = "Enviar mensagem";
        PullDownToRefresh = "Puxe para baixo para atualizar";
        PullUpToLoadMore = "Puxe para cima para carregar mais";
        ReleaseToLoadMore = "Solte para carregar mais";
        ReleaseToRefresh = "Solte para atualizar";
        SaveButton = "Salvar";
        SignUpEmailEmptyErrorMessage = "Digite seu e-mail.";
        SignUpEmailInUseErrorMessage = "Este e-mail já está em uso.";
        SignUpEmailInvalidErrorMessage = "Este e-mail não é válido.";
        SignUpGenericErrorMessage = "Algo deu errado. Tente novamente.";
        SignUpPassword2Placeholder = "Repita a senha";
        SignUpPasswordEmptyErrorMessage = "Digite uma senha.";
        // The 6 is only text; no password length is checked in this class.
        SignUpPasswordInvalidErrorMessage = "A senha precisa de pelo menos 6 caracteres.";
        SignUpPasswordMismatchErrorMessage = "As senhas não coincidem.";
        SignUpTitle = "Cadastrar";
        SignUpUsernameEmptyErrorMessage = "Digite um nome de usuário.";
        SignUpUsernameInUseErrorMessage = "Este nome de usuário já está em uso.";
        SignUpUsernamePlaceholder = "Nome de usuário";
        TakePhotoOption = "Tirar foto";
        TermsAndConditions = "Termos e condições.";
        // TermsAndConditionsText contains the words of TermsAndConditions inside a sentence; the
        // two are independent fields.
        TermsAndConditionsText = "Ao se cadastrar você aceita os termos e condições.";
        TimestampYesterday = "Ontem";
        // Singular "curtida" and plural "curtidas" differ here, as in the German and Dutch
        // classes.
        ViewLikeLink = "curtida";
        ViewLikesLink = "curtidas";
    }
}
