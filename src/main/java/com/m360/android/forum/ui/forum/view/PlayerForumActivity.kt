/*
 * An activity with no behavior beyond AppCompatActivity's.
 */
package com.m360.android.forum.ui.forum.view

import androidx.appcompat.app.AppCompatActivity

class PlayerForumActivity : AppCompatActivity()
