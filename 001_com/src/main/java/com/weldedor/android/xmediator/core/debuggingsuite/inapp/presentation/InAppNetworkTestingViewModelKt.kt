package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation
