/*
 * Hides a view only when the input string is exactly empty; null or any other text yields VISIBLE.
 */
package br.ufc.great.termsandconditionslib.viewmodel

import android.view.View
import androidx.arch.core.util.Function

internal class EmptyTextVisibilityMapper : Function<String, Int> {
    override fun apply(input: String?): Int = if (input == "") View.GONE else View.VISIBLE
}
