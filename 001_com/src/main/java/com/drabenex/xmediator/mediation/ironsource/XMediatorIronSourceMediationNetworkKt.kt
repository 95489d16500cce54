package com.drabenex.xmediator.mediation.ironsource
