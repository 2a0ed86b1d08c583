package com.m360.android.navigation.landing.view

import androidx.appcompat.app.AppCompatActivity

class LandingActivity : AppCompatActivity()
