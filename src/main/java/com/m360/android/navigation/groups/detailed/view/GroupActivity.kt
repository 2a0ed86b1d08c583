/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.m360.android.navigation.groups.detailed.view

import androidx.appcompat.app.AppCompatActivity

class GroupActivity : AppCompatActivity()
