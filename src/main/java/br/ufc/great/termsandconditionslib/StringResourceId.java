package br.ufc.great.termsandconditionslib;

/**
 * The terms dialog's style id. It must stay in step with the generated resources.
 */
public final class StringResourceId {

    public static final int termsDialogStyle = 2131820877;
}
