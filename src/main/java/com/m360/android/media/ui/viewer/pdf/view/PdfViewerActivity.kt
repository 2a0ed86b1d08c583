package com.m360.android.media.ui.viewer.pdf.view

import androidx.appcompat.app.AppCompatActivity

class PdfViewerActivity : AppCompatActivity()
