package com.meldalia.netturnews.login;

/**
 * Enumerand okreslajacy do ktorego miejsca w aplikacji przekeirwoac uzytkownika po zalogowaniu sie.
 * Reguluje np przekierowanie po uruchomieniu aplikacji po kliknieciu w notyfikacje
 *
 */
public enum AfterOpenGoToEnum {
    NONE,
    LOGIN,
    LAST_CATEGORY,
    NOTIFICATION_LIST,
    NOTIFICATION_DETAIL,
    TALK,
    LAST_CONVERSATIONS
}
