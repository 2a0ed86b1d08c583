/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.m360.android.navigation.program.members.view

import androidx.appcompat.app.AppCompatActivity

class ProgramMemberListActivity : AppCompatActivity()
