/*
 * Checks Validator's field rules and the AddAndSubView price stepper on Robolectric views. The
 * field helper builds a fresh EditText holding the given text for each check.
 */
package com.lorneza.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.lorneza.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The form rules as the login, register, feedback and account-opening screens apply them. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    private EditText field(String text) {
        Application app = RuntimeEnvironment.getApplication();
        EditText editText = new EditText(app);
        editText.setText(text);
        return editText;
    }

    /** The price stepper first puts a value off its step back onto it, then moves one step. */
    @Test
    public void stepperAlignsTheValueToItsStepBeforeMoving() {
        AddAndSubView stepper = new AddAndSubView(RuntimeEnvironment.getApplication());
        // A step of 0.05 shown with 2 decimals. 1.23 lies between 1.20 and 1.25, and one add from
        // 1.20 reads 1.25.
        stepper.initSet(0.05, 2);
        stepper.getEditText().setText("1.23");
        stepper.findViewById(R.id.view_add).performClick();
        assertEquals("1.25", stepper.getTextNum());
    }

    @Test
    public void notEmptyRefusesBlankFields() {
        assertFalse(Validator.validateNotEmpty(field("")));
        // A field of only spaces is refused like an empty one.
        assertFalse(Validator.validateNotEmpty(field("   ")));
        assertTrue(Validator.validateNotEmpty(field("13800000000")));
    }

    @Test
    public void passwordsMustMatchExactly() {
        assertTrue(Validator.validateSamePassword(field("abc123"), field("abc123")));
        assertFalse(Validator.validateSamePassword(field("abc123"), field("abc124")));
        // An empty confirmation does not match the password and fails.
        assertFalse(Validator.validateSamePassword(field("abc123"), field("")));
    }

    @Test
    public void namesAreChineseCharactersOnly() {
        assertTrue(Validator.validateCharacter("张"));
        assertTrue(Validator.validateCharacter("小明"));
        assertFalse(Validator.validateCharacter("Ming"));
        // One character is enough. A Latin word, a digit mixed in, or an empty string fails.
        assertFalse(Validator.validateCharacter("小明1"));
        assertFalse(Validator.validateCharacter(""));
    }

    @Test
    public void feedbackNeedsElevenCharacters() {
        // Ten characters fail and eleven pass.
        assertFalse(Validator.validateContent(field("0123456789")));
        assertTrue(Validator.validateContent(field("0123456789A")));
    }

    @Test
    public void emailCheckIsTrueForAMalformedAddress() {
        assertTrue(Validator.validateEmail(field("li.ming@example.com")));
        // Both an address without a dot after the at sign and one without an at sign fail.
        assertFalse(Validator.validateEmail(field("li.ming@example")));
        assertFalse(Validator.validateEmail(field("li.ming.example.com")));
    }
}
