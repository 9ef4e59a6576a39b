/*
 * Sets the Russian texts of the SDK's screens by assigning inherited Strings fields in the
 * constructor, so an ru instance holds its texts as soon as it is built; it has no state or
 * methods of its own.
 */
package im.getsocial.sdk.strings;

/**
 * Russian.
 */
public class ru extends Strings {
    /**
     * These assignments run after the Strings constructor, so they replace any value it gave these
     * fields, and a field not assigned here keeps whatever Strings set.
     */
    public ru() {
        ActivityAllNoActivitiesPlaceholderMessage = "Опубликуйте что-нибудь первым!";
        ActivityAllNoActivitiesPlaceholderTitle = "Пока нет активностей";
        ActivityPostPlaceholder = "Напишите что-нибудь...";
        ActivityTitle = "Активности";
        CancelButton = "Отмена";
        ChatListBlockUser = "Заблокировать";
        ChatListPlaceholderMessage = "Начните чат из профиля игрока.";
        ChatListPlaceholderTitle = "Пока нет чатов";
        ChatListTitle = "Чаты";
        // ChatViewTimestampYesterday is lower-case and TimestampYesterday capitalised; they are
        // separate fields, so either can be changed without touching the other.
        ChatViewTimestampYesterday = "вчера";
        ChoosePhoto = "Выбрать фото";
        CommentsMoreCommentsButton = "Показать ранние комментарии";
        CommentsPostPlaceholder = "Напишите комментарий...";
        CommentsTitle = "Комментарии";
        ConnectionLostMessage = "Проверьте подключение и попробуйте снова.";
        ConnectionLostTitle = "Соединение потеряно";
        CreateGroupTitle = "Новая группа";
        EditGroupTitle = "Изменить группу";
        EmailTitle = "Эл. почта";
        ErrorAlertMessageTitle = "Ошибка";
        Followers = "Подписчики";
        Following = "Подписки";
        GroupChatAddParticipants = "Добавить участников";
        GroupChatCreateNoFollowingsAlertMessage = "Подпишитесь на других игроков, чтобы начать групповой чат.";
        GroupChatNoName = "Группа без названия";
        GroupChatNoParticipants = "Нет участников";
        GroupChatRemoveUser = "Удалить из группы";
        GroupNameHint = "Название группы";
        InviteFriends = "Пригласить друзей";
        LikesTitle = "Отметки «Нравится»";
        LogIn = "Войти";
        // The log-in and sign-up screens have separate fields for the empty email message, so
        // changing this text leaves SignUpEmailEmptyErrorMessage as it is.
        LogInEmailEmptyErrorMessage = "Введите адрес эл. почты.";
        LogInEmailPlaceholder = "Эл. почта или имя пользователя";
        LogInForgotPassword = "Забыли пароль?";
        LogInInvalidCredentialsErrorMessage = "Неверная эл. почта или пароль.";
        LogInPasswordEmptyErrorMessage = "Введите пароль.";
        LogInSignUp = "Регистрация";
        LogInTitle = "Вход";
        NoInternetConnection = "Нет подключения к интернету.";
        // Each notification text holds one %s where the code that formats it puts its value; the
        // Russian wording keeps it at the start, and an edit must keep exactly one %s.
        NotificationCommentedOnActivity = "%s прокомментировал(а) вашу активность";
        NotificationFollowUser = "%s подписался(-ась) на вас";
        NotificationLikedActivity = "%s нравится ваша активность";
        NotificationLikedComment = "%s нравится ваш комментарий";
        NotificationPlaceholderMessage = "Здесь появятся новости о вас.";
        NotificationPlaceholderTitle = "Пока нет уведомлений";
        NotificationTitle = "Уведомления";
        OkButton = "OK";
        OrText = "или";
        PasswordTitle = "Пароль";
        ProfileSendChatMessageButton = "Написать сообщение";
        PullDownToRefresh = "Потяните вниз, чтобы обновить";
        PullUpToLoadMore = "Потяните вверх, чтобы загрузить ещё";
        ReleaseToLoadMore = "Отпустите, чтобы загрузить ещё";
        ReleaseToRefresh = "Отпустите, чтобы обновить";
        SaveButton = "Сохранить";
        SignUpEmailEmptyErrorMessage = "Введите адрес эл. почты.";
        SignUpEmailInUseErrorMessage = "Этот адрес уже используется.";
        SignUpEmailInvalidErrorMessage = "Этот адрес недействителен.";
        SignUpGenericErrorMessage = "Что-то пошло не так. Попробуйте снова.";
        SignUpPassword2Placeholder = "Повторите пароль";
        SignUpPasswordEmptyErrorMessage = "Введите пароль.";
        // The minimum of 6 characters is written into the text itself, so a different password
        // length must be changed here and in each other language.
        SignUpPasswordInvalidErrorMessage = "Пароль должен содержать не менее 6 символов.";
        SignUpPasswordMismatchErrorMessage = "Пароли не совпадают.";
        SignUpTitle = "Регистрация";
        SignUpUsernameEmptyErrorMessage = "Введите имя пользователя.";
        SignUpUsernameInUseErrorMessage = "Это имя пользователя занято.";
        SignUpUsernamePlaceholder = "Имя пользователя";
        TakePhotoOption = "Сделать фото";
        TermsAndConditions = "Условия использования.";
        TermsAndConditionsText = "Регистрируясь, вы принимаете условия использования.";
        TimestampYesterday = "Вчера";
        // ViewLikeLink and ViewLikesLink hold the singular and plural forms of the word for a
        // like.
        ViewLikeLink = "отметка";
        ViewLikesLink = "отметки";
    }
}
