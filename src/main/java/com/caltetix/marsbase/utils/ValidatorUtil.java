package com.caltetix.marsbase.utils;

import java.util.regex.Pattern;

public class ValidatorUtil {

    /**
     * True when the whole input matches the regex; false for null input.
     */
    public static boolean matches(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }

    /**
     * True when the password repeats one character, such as "aaaaaa".
     */
    public static boolean isSamePassward(String password) {
        return password != null && password.length() > 1 && password.replace(password.substring(0, 1), "").isEmpty();
    }
}
