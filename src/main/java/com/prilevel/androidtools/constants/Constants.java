/*
 * Holds shared string constants and one global counter that hands out increasing int ids starting
 * at 1.
 */
package com.prilevel.androidtools.constants;

public class Constants {
    public static final String ANSWER_EVENT_CONTENT_TYPE = "Fragment";
    public static final String URL_RE_CAPTCHA = "https://www.google.com/recaptcha/api/siteverify";

    public static final IdGenerator ID_GENERATOR = new IdGenerator();

    public static class IdGenerator {
        private int id = 1;

        /**
         * Returns the current value and then increments it, giving 1, 2, 3 and so on. After reset,
         * the next call returns 1 again.
         */
        public int getId() {

            return this.id++;
        }

        public void reset() {

            this.id = 1;
        }
    }
}
