/*
 * Storage interface for a block list; it declares no members.
 */
package com.m360.mobile.feed.data

interface BlockListDao
