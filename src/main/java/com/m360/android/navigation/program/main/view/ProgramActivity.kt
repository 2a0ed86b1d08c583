/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.m360.android.navigation.program.main.view

import androidx.appcompat.app.AppCompatActivity

class ProgramActivity : AppCompatActivity()
