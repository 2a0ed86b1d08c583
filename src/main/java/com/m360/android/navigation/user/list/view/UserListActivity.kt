/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.m360.android.navigation.user.list.view

import androidx.appcompat.app.AppCompatActivity

class UserListActivity : AppCompatActivity()
