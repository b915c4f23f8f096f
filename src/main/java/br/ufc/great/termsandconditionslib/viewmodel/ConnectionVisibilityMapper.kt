/*
 * Inverts a visibility value: VISIBLE becomes GONE, and anything else, including null or
 * INVISIBLE, becomes VISIBLE.
 */
package br.ufc.great.termsandconditionslib.viewmodel

import android.view.View
import androidx.arch.core.util.Function

internal class ConnectionVisibilityMapper : Function<Int, Int> {
    override fun apply(input: Int?): Int = if (input == View.VISIBLE) View.GONE else View.VISIBLE
}
