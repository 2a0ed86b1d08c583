/*
 * Declares an interface that has no members.
 */
package com.m360.mobile.media.data

interface MediaDao
