/*
 * Declares the classroom store; the interface has no members.
 */
package com.m360.mobile.classroom.data.database

interface ClassroomDao
