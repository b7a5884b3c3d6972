/*
 * Checks one address or a semicolon-separated list against a regex. The constructor splits on ';'
 * only when one is present. validate uses the list when it has entries, otherwise the single
 * string; null or empty input counts as valid.
 */
package com.dorderel.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MailValidator {

    List<String> emails = new ArrayList<>();
    String regex="\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b";
    String email;

    public MailValidator(String email) {
        if (email != null && email.contains(";")) {
            emails.addAll(Arrays.asList(email.split(";")));
        }
        this.email = email;
    }

    public boolean validate() {

        if (!emails.isEmpty())
            return validateEmails();
        else if (!StringUtils.isEmpty(email))
            return validateEmail();

        return true;
    }

    private boolean validateEmail() {

        if (email.isEmpty()) return true;

        return email.matches(regex);
    }

    private boolean validateEmails() {

        if (emails.isEmpty()) return true;

        for (String email: emails) {
            if (!email.isEmpty() && !email.matches(regex)) {
                return false;
            }
        }

        return true;
    }
}
