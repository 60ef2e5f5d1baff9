/*
 * Wraps a caller-supplied pattern, checked by the inherited whole-string match, with a generic
 * message.
 */
package com.meldalia.netturnews.library.validation;

import java.util.regex.Pattern;

public class RegularExpressionValidation extends Validation {
    public RegularExpressionValidation(Pattern pattern) {
        type = Validation.REQULAR_EXPRESSION;
        this.pattern = pattern;
        message = "Niepoprawna wartość";
    }
}
