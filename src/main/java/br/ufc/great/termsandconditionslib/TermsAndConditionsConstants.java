/*
 * Two public int codes: DEFAULT_TYPE is 0 and ALT_TYPE is 1.
 */
package br.ufc.great.termsandconditionslib;

public class TermsAndConditionsConstants {

    public static final int DEFAULT_TYPE = 0;
    public static final int ALT_TYPE = 1;
}
