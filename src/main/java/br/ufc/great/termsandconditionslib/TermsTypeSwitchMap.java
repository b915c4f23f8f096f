/*
 * The array is indexed by DialogType ordinal and sized to the number of enum constants. PRIVACY is
 * set to 1 and TERMS to 2, and any other constant stays 0, so a switch on this value sends it to
 * the default branch.
 */
package br.ufc.great.termsandconditionslib;

public final class TermsTypeSwitchMap {

    // Maps each TermsType ordinal to its switch case index.
    public static final int[] $SwitchMap$br$ufc$great$termsandconditionslib$TermsAndConditions$TermsType =
            new int[TermsAndConditions.DialogType.values().length];

    static {
        $SwitchMap$br$ufc$great$termsandconditionslib$TermsAndConditions$TermsType[TermsAndConditions.DialogType.PRIVACY.ordinal()] = 1;
        $SwitchMap$br$ufc$great$termsandconditionslib$TermsAndConditions$TermsType[TermsAndConditions.DialogType.TERMS.ordinal()] = 2;
    }
}
