package com.drabenex.xmediator.core.api.entities

/**
 * Settings for XMediatorSdk.initialize.
 */
public class InitSettings
