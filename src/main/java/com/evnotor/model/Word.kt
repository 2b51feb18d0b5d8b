package com.evnotor.model

/**
 * A word found in the word list, with its definition ("" when it has none).
 */
class Word(val word: String, val definition: String)
