/*
 * Declares a fragment that adds nothing to Fragment.
 */
package com.m360.android.navigation.course.view

import androidx.fragment.app.Fragment

class CourseFragment : Fragment()
