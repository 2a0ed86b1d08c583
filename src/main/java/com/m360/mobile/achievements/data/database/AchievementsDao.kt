/*
 * Declares the achievements store; the interface has no members.
 */
package com.m360.mobile.achievements.data.database

interface AchievementsDao
