/*
 * Declares the account user store; the interface has no members.
 */
package com.m360.mobile.account.data

interface AccountUserDao
