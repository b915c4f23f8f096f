package br.ufc.great.termsandconditionslib;

/**
 * A resource id constant. It must stay in step with the generated resources.
 */
public final class StringResourceId {

    public static final int stringResourceId = 2131820877;
}
