package com.torrelia.account

import android.text.InputFilter

/**
 * createFilter drops white space and CJK ideographs as they are typed; noChineseFilter drops the ideographs.
 */
object TextInputFilters {
    fun createFilter(): InputFilter = dropping(Regex("[\\s\u4e00-\u9fff]"))

    fun noChineseFilter(): InputFilter = dropping(Regex("[\u4e00-\u9fff]"))

    private fun dropping(unwanted: Regex) = InputFilter { source, start, end, _, _, _ ->
        val typed = source.subSequence(start, end).toString()
        if (unwanted.containsMatchIn(typed)) typed.replace(unwanted, "") else null
    }
}
