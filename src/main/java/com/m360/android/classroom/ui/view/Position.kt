package com.m360.android.classroom.ui.view

/**
 * Where an option sits in a row of segmented buttons.
 */
enum class Position { Leading, Center, Trailing }
