package com.meldalia.netturnews.login;

/**
 * Interfejs uzywany w {@link LoginFragment.LoginRequest} gdzy potrzeba zablkoowac formatkwe podczas
 * wykonywania zapytania async.
 *
 */
public interface ILoginFragment {
    /**
     * Ustawia blokade na formace - kiedy przekazana zostanie wartosc TRUE
     * @param enable wlaczyc blokade (TRUE) czy wylaczyc blokade (FALSE)
     */
    void EnableLoadingStateOnButton(Boolean enable);
}
