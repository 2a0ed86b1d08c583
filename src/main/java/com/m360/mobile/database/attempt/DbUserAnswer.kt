/*
 * Row type of the DbUserAnswer table, with the adapters that store its list and pair answers as
 * text.
 */
package com.m360.mobile.database.attempt

import app.cash.sqldelight.ColumnAdapter

/**
 * Booleans come from INTEGER columns. A null answer field means its column holds NULL.
 */
data class DbUserAnswer(
    val attemptId: String,
    val courseElementId: String,
    val isPollAnswer: Boolean,
    val trueFalseAnswer: Boolean?,
    val areaAnswer: Pair<String, String>?,
    val multichoiceAnswer: List<String>?,
    val linkerAnswer: List<String>?,
    val orderAnswer: List<String>?,
    val gapsAnswer: List<String>?,
    val openTextAnswer: String?,
    val openAttachmentsAnswer: List<String>?,
    val screencastAnswer: Pair<String, String>?,
    val videoPitchAnswer: Pair<String, String>?,
    val isSent: Boolean,
    val isCorrect: Boolean?,
    val date: Long,
) {
    /**
     * One adapter per non-plain column. Each turns a list or pair into the String kept in its TEXT
     * column and back.
     */
    class Adapter(
        val areaAnswerAdapter: ColumnAdapter<Pair<String, String>, String>,
        val multichoiceAnswerAdapter: ColumnAdapter<List<String>, String>,
        val linkerAnswerAdapter: ColumnAdapter<List<String>, String>,
        val orderAnswerAdapter: ColumnAdapter<List<String>, String>,
        val gapsAnswerAdapter: ColumnAdapter<List<String>, String>,
        val openAttachmentsAnswerAdapter: ColumnAdapter<List<String>, String>,
        val screencastAnswerAdapter: ColumnAdapter<Pair<String, String>, String>,
        val videoPitchAnswerAdapter: ColumnAdapter<Pair<String, String>, String>,
    )
}
