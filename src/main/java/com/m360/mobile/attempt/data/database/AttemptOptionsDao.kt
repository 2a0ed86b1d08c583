/*
 * Declares the attempt options store; the interface has no members.
 */
package com.m360.mobile.attempt.data.database

interface AttemptOptionsDao
