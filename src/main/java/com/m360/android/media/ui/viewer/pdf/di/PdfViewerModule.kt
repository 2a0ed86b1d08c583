package com.m360.android.media.ui.viewer.pdf.di

import dagger.Module

@Module
class PdfViewerModule
