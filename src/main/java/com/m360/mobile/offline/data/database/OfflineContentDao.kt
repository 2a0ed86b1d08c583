package com.m360.mobile.offline.data.database

interface OfflineContentDao
