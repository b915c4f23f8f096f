/*
 * Yields GONE when the captured text is non-empty or the input is VISIBLE; only null or empty text
 * with a non-VISIBLE or null input yields VISIBLE.
 */
package br.ufc.great.termsandconditionslib.viewmodel

import android.view.View
import androidx.arch.core.util.Function

internal class NavigationVisibilityMapper(private val text: String?) : Function<Int, Int> {
    override fun apply(input: Int?): Int = if (
        (!text.isNullOrEmpty() || (input != null && input == View.VISIBLE))
    ) View.GONE else View.VISIBLE
}
