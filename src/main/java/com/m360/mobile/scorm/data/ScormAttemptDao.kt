/*
 * An empty interface, with no members, for SCORM attempts storage.
 */
package com.m360.mobile.scorm.data

interface ScormAttemptDao
