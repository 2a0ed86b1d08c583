/*
 * An empty interface, with no members, for user storage.
 */
package com.m360.mobile.user.data

interface UserDao
