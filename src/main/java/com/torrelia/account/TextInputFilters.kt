/*
 * Input filters that check only the newly typed span. Returning null keeps the span as typed;
 * otherwise the span with all matches removed replaces it, so pasting "a b" inserts "ab".
 */
package com.torrelia.account

import android.text.InputFilter

/**
 * createFilter drops white space as it is typed; noChineseFilter drops CJK ideographs.
 */
object TextInputFilters {
    fun createFilter(): InputFilter = dropping(Regex("\\s"))

    fun noChineseFilter(): InputFilter = dropping(Regex("[\u4e00-\u9fff]"))

    private fun dropping(unwanted: Regex) = InputFilter { source, start, end, _, _, _ ->
        val typed = source.subSequence(start, end).toString()
        if (unwanted.containsMatchIn(typed)) typed.replace(unwanted, "") else null
    }
}
