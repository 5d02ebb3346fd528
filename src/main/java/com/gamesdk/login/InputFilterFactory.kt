/*
 * Both filters share keep and differ only in the character test they apply.
 */
package com.gamesdk.login

import android.text.InputFilter

/**
 * Input filters of the form fields.
 */
object InputFilterFactory {

    /** Keeps visible ASCII characters: no spaces, no emoji, no other scripts. */
    fun createFilter(): InputFilter = keep { it in '!'..'~' }

    /** Keeps the characters of an email address: ASCII letters and digits, and @ . _ - +. */
    fun createEmailFilter(): InputFilter = keep { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it in "@._-+" }

    /**
     * Only the inserted range is filtered: typing "a b" keeps "ab", whose length 2 differs from 3,
     * so "ab" replaces the insert, while "ab" alone passes unchanged.
     */
    private fun keep(allowed: (Char) -> Boolean) = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter(allowed)
        // null accepts the input as typed.
        if (kept.length == end - start) null else kept
    }
}
