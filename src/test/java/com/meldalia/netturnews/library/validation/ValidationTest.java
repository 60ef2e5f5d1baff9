/*
 * Checks the form validators that ValidationFactory hands out: how a bitmask of validation types
 * compiles into a list of validators, and which inputs each validator accepts or rejects. It runs
 * under Robolectric because the password message is read from app resources and the comparison
 * validator is built around an EditText.
 */
package com.meldalia.netturnews.library.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.meldalia.netturnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    private final ValidationFactory factory = ValidationFactory.getInstance();

    @Test
    public void compileSplitsAMaskIntoItsValidatorsLowestBitFirst() {
        List<Integer> types = new ArrayList<>();
        // The flags are or-ed in one order and the list below expects another, so the order in the
        // result can only come from how compile walks the mask, not from how the flags are
        // written.
        for (Validation v : Validation.compile(Validation.PASSWORD | Validation.REQUIERD | Validation.FIRST_LAST_NAME)) {
            types.add(v.getType());
        }
        assertEquals(List.of(Validation.REQUIERD, Validation.PASSWORD, Validation.FIRST_LAST_NAME), types);
        // An empty mask compiles to no validators at all, not to a null list.
        assertTrue(Validation.compile(Validation.NONE).isEmpty());
    }

    @Test
    public void fieldValidatorsAcceptOnlyWhatTheFormsAskFor() {
        Validation required = factory.getValidation(Validation.REQUIERD);
        assertTrue(required.isValid("a"));
        // Whitespace alone counts as empty, so the required check looks past blanks.
        assertFalse(required.isValid("   "));

        Validation turId = factory.getValidation(Validation.TRANS_ID);
        // A tur id needs digits on both sides of a hyphen: no hyphen, or nothing after it, fails.
        assertTrue(turId.isValid("100-1"));
        assertFalse(turId.isValid("1001"));
        assertFalse(turId.isValid("100-"));

        Validation email = factory.getValidation(Validation.EMAIL);
        assertTrue(email.isValid("jan@example.com"));
        assertFalse(email.isValid("jan@"));

        Validation username = factory.getValidation(Validation.USERNAME);
        // A username passes in either form, e-mail or tur id, and a bare word that is neither
        // fails.
        assertTrue(username.isValid("jan@example.com"));
        assertTrue(username.isValid("100-1"));
        assertFalse(username.isValid("jan"));

        Validation name = factory.getValidation(Validation.FIRST_LAST_NAME);
        // One word is not enough for a name, while a hyphenated second word is accepted.
        assertTrue(name.isValid("Jan Kowalski-Nowak"));
        assertFalse(name.isValid("Jan"));

        Validation numeric = factory.getValidation(Validation.NUMERIC);
        // A leading minus and a comma as the decimal mark both pass, as in NumericValidation's
        // pattern.
        assertTrue(numeric.isValid("-12,5"));
        assertFalse(numeric.isValid("12a"));
    }

    @Test
    public void passwordBoundsAreTheOnesItsMessageStates() {
        Validation password = factory.getValidation(Validation.PASSWORD);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_error_password_min_max), password.getMessage());
        // Ties the message text to the length constants, so a change to either that is not matched
        // in the other fails here.
        assertTrue(password.getMessage().contains(PasswordValidation.MIN_LENGTH + " do " + PasswordValidation.MAX_LENGTH));
        // The boundaries traced: six characters pass and five fail, twenty pass and twenty-one
        // fail, so as asserted the range is 6 to 20 inclusive.
        assertTrue(password.isValid("haslo1"));
        assertFalse(password.isValid("hasl1"));
        assertTrue(password.isValid("12345678901234567890"));
        assertFalse(password.isValid("123456789012345678901"));
    }

    @Test
    public void selectionAndComparisonValidators() {
        // MUST_SELECT is checked through its two-int form: equal arguments (0,0 and -1,-1) fail
        // and 2,0 passes, which is all these cases pin down.
        Validation.ISpinnerValidation mustSelect = (Validation.ISpinnerValidation) factory.getValidation(Validation.MUST_SELECT);
        assertFalse(mustSelect.isValid(0, 0));
        assertTrue(mustSelect.isValid(2, 0));
        assertFalse(mustSelect.isValid(-1, -1));

        EditText other = new EditText(RuntimeEnvironment.getApplication());
        other.setText("haslo1");
        // THE_SAME_AS is given the other field and compares against the text that field holds when
        // isValid is called.
        Validation same = factory.getValidation(Validation.THE_SAME_AS, other);
        assertTrue(same.isValid("haslo1"));
        assertFalse(same.isValid("haslo2"));
    }
}
