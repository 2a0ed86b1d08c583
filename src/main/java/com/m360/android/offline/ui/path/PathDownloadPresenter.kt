/*
 * Declares a class with no constructor parameters, members or body.
 */
package com.m360.android.offline.ui.path

class PathDownloadPresenter
