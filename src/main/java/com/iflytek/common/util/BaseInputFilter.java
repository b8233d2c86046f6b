package com.iflytek.common.util;

import android.text.InputFilter;

/**
 * Base of the input filters: the characters to strip from typed text and whether to trim it.
 */
public abstract class BaseInputFilter implements InputFilter {

    /**
     * Regular expression of the characters removed from the input: everything except Chinese
     * characters, ASCII letters, digits, '.' and '-'.
     */
    protected String filterRegex = "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9].-]";

    /** Whether the filtered text is trimmed. */
    protected boolean trimEnabled = true;
}
