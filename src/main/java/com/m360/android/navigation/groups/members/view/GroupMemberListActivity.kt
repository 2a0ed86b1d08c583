/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.m360.android.navigation.groups.members.view

import androidx.appcompat.app.AppCompatActivity

class GroupMemberListActivity : AppCompatActivity()
