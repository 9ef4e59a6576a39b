/*
 * Sets the Turkish texts of the SDK's screens by assigning inherited Strings fields in its
 * constructor; a tr instance carries no other state or logic.
 */
package im.getsocial.sdk.strings;

/**
 * Turkish.
 */
public class tr extends Strings {
    /**
     * These assignments follow the Strings constructor, so they overwrite any value it set for the
     * same fields, while fields left out here keep their values from Strings.
     */
    public tr() {
        ActivityAllNoActivitiesPlaceholderMessage = "İlk paylaşımı sen yap!";
        ActivityAllNoActivitiesPlaceholderTitle = "Henüz etkinlik yok";
        ActivityPostPlaceholder = "Bir şey söyle...";
        ActivityTitle = "Etkinlikler";
        CancelButton = "İptal";
        ChatListBlockUser = "Kullanıcıyı engelle";
        ChatListPlaceholderMessage = "Bir oyuncunun profilinden sohbet başlat.";
        ChatListPlaceholderTitle = "Henüz sohbet yok";
        ChatListTitle = "Sohbetler";
        // ChatViewTimestampYesterday is the lower-case dün and TimestampYesterday the capitalised
        // Dün; they stay separate fields.
        ChatViewTimestampYesterday = "dün";
        ChoosePhoto = "Fotoğraf seç";
        CommentsMoreCommentsButton = "Önceki yorumları göster";
        CommentsPostPlaceholder = "Yorum yaz...";
        CommentsTitle = "Yorumlar";
        ConnectionLostMessage = "Bağlantını kontrol edip tekrar dene.";
        ConnectionLostTitle = "Bağlantı kesildi";
        CreateGroupTitle = "Yeni grup";
        EditGroupTitle = "Grubu düzenle";
        EmailTitle = "E-posta";
        ErrorAlertMessageTitle = "Hata";
        Followers = "Takipçiler";
        Following = "Takip edilenler";
        GroupChatAddParticipants = "Katılımcı ekle";
        GroupChatCreateNoFollowingsAlertMessage = "Grup sohbeti başlatmak için diğer oyuncuları takip et.";
        GroupChatNoName = "Adsız grup";
        GroupChatNoParticipants = "Katılımcı yok";
        GroupChatRemoveUser = "Gruptan çıkar";
        GroupNameHint = "Grup adı";
        InviteFriends = "Arkadaşlarını davet et";
        LikesTitle = "Beğeniler";
        LogIn = "Giriş yap";
        LogInEmailEmptyErrorMessage = "Lütfen e-postanı gir.";
        LogInEmailPlaceholder = "E-posta veya kullanıcı adı";
        LogInForgotPassword = "Şifreni mi unuttun?";
        LogInInvalidCredentialsErrorMessage = "E-posta veya şifre yanlış.";
        LogInPasswordEmptyErrorMessage = "Lütfen şifreni gir.";
        LogInSignUp = "Kaydol";
        LogInTitle = "Giriş yap";
        NoInternetConnection = "İnternet bağlantısı yok.";
        // The %s comes first and the verb last in these Turkish notification texts; each must keep
        // one %s for the value the formatting code supplies.
        NotificationCommentedOnActivity = "%s etkinliğine yorum yaptı";
        NotificationFollowUser = "%s seni takip etmeye başladı";
        NotificationLikedActivity = "%s etkinliğini beğendi";
        NotificationLikedComment = "%s yorumunu beğendi";
        NotificationPlaceholderMessage = "Seninle ilgili haberler burada görünecek.";
        NotificationPlaceholderTitle = "Henüz bildirim yok";
        NotificationTitle = "Bildirimler";
        // OkButton is translated as Tamam here, while the Russian and Swedish classes keep OK.
        OkButton = "Tamam";
        OrText = "veya";
        PasswordTitle = "Şifre";
        ProfileSendChatMessageButton = "Mesaj gönder";
        PullDownToRefresh = "Yenilemek için aşağı çek";
        PullUpToLoadMore = "Daha fazlası için yukarı çek";
        ReleaseToLoadMore = "Daha fazlası için bırak";
        ReleaseToRefresh = "Yenilemek için bırak";
        SaveButton = "Kaydet";
        SignUpEmailEmptyErrorMessage = "Lütfen e-postanı gir.";
        SignUpEmailInUseErrorMessage = "Bu e-posta zaten kullanımda.";
        SignUpEmailInvalidErrorMessage = "Bu e-posta geçerli değil.";
        SignUpGenericErrorMessage = "Bir şeyler ters gitti. Tekrar dene.";
        SignUpPassword2Placeholder = "Şifreyi tekrarla";
        SignUpPasswordEmptyErrorMessage = "Lütfen bir şifre gir.";
        // The minimum length of 6 is part of the text, so it must be edited by hand if the sign-up
        // rule changes.
        SignUpPasswordInvalidErrorMessage = "Şifre en az 6 karakter olmalı.";
        SignUpPasswordMismatchErrorMessage = "Şifreler eşleşmiyor.";
        SignUpTitle = "Kaydol";
        SignUpUsernameEmptyErrorMessage = "Lütfen bir kullanıcı adı gir.";
        SignUpUsernameInUseErrorMessage = "Bu kullanıcı adı alınmış.";
        SignUpUsernamePlaceholder = "Kullanıcı adı";
        TakePhotoOption = "Fotoğraf çek";
        TermsAndConditions = "Kullanım koşulları ve şartlar.";
        TermsAndConditionsText = "Kaydolarak kullanım koşulları ve şartları kabul edersin.";
        TimestampYesterday = "Dün";
        // ViewLikeLink and ViewLikesLink hold the same word, since Turkish keeps the noun singular
        // after a number.
        ViewLikeLink = "beğeni";
        ViewLikesLink = "beğeni";
    }
}
