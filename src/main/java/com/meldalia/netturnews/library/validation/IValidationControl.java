/*
 * Contract for a view-based input that holds Validation rules, validates itself, notifies
 * registered listeners and keeps an error state. Being a listener itself, it can also receive
 * validation events.
 */
package com.meldalia.netturnews.library.validation;

import android.view.View;

import java.util.List;

public interface IValidationControl extends IOnValidationListener {
    void addValidator(Validation validator);

    void removeValidator(Validation validator);

    void removeAllValidators();

    boolean isValid();

    void addOnValidationListener(IOnValidationListener listener);

    void removeOnValidationListener(IOnValidationListener listener);

    List<Validation> getValidators();

    boolean isErrorState();

    void setErrorState(boolean state);

    View getRootView();

    void refreshDrawableState();
}
