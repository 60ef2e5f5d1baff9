/*
 * Validates a spinner choice by its position rather than by text.
 */
package com.meldalia.netturnews.library.validation;

import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

import java.util.regex.Pattern;

public class MustSelectValidation extends Validation implements Validation.ISpinnerValidation {

    public MustSelectValidation() {
        type = Validation.MUST_SELECT;
        pattern = Pattern.compile("^[0-9]+$");
        message = NetturNewsApp.getAppContext().getString(R.string.register_form_error_selcet_from_list);
    }

    @Override
    public boolean isValid(int position, int disallowPosition) {
        // A disallowPosition of 0 or more fails only that position. A negative one checks the
        // position as digits, so -1 fails and 0 passes.
        return disallowPosition >= 0 ? position != disallowPosition : isValid(Integer.toString(position));
    }
}
