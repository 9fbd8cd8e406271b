package com.lorneza.app.view;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Input checks of the forms. Each takes the field as the user left it.
 */
public class Validator {

    /** Shortest feedback text accepted: the submit button enables from 11 characters. */
    private static final int CONTENT_MIN_LENGTH = 11;
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static String textOf(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /** True when the field holds more than blanks. */
    public static boolean validateNotEmpty(EditText editText) {
        return !TextUtils.isEmpty(textOf(editText).trim());
    }

    /** True when both password fields hold the same text. */
    public static boolean validateSamePassword(EditText password, EditText rePassword) {
        return TextUtils.equals(textOf(password), textOf(rePassword));
    }

    /** True when a name is written in Chinese characters only. */
    public static boolean validateCharacter(String name) {
        return name != null && CHINESE.matcher(name).matches();
    }

    /** True when the feedback text is long enough to send. */
    public static boolean validateContent(EditText editText) {
        return textOf(editText).trim().length() >= CONTENT_MIN_LENGTH;
    }

    /** True when the field holds a well-formed e-mail address. */
    public static boolean validateEmail(EditText editText) {
        return EMAIL.matcher(textOf(editText).trim()).matches();
    }
}
