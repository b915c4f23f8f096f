/*
 * Builds a one-based position label, so index 2 over five results gives "3/5"; a null or empty
 * list returns a string resource id instead, so observers must handle both types.
 */
package br.ufc.great.termsandconditionslib.viewmodel

import androidx.arch.core.util.Function
import br.ufc.great.termsandconditionslib.R2

internal class PositionLabelMapper(private val index: Int) : Function<ArrayList<Int>, Any> {
    override fun apply(input: ArrayList<Int>?): Any = if (input.isNullOrEmpty()) {
        R2.string.labelNavigation_default
    } else {
        String.format("%d/%d", index + 1, input.size)
    }
}
