package com.drabenex.xmediator.mediation.chartboost
