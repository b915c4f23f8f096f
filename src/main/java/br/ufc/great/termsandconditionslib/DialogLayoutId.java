package br.ufc.great.termsandconditionslib;

/**
 * Holds the layout id keyed in DataBinderMapperImpl; a mismatch there stops binding.
 */
public final class DialogLayoutId {

    // Layout resource id of the terms and conditions dialog.
    public static final int dialogLayoutId = 2131492930;
}
