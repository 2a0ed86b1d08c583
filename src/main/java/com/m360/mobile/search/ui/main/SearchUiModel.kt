package com.m360.mobile.search.ui.main

/**
 * The search screen's state: the query typed.
 */
data class SearchUiModel(val query: String = "")
