package com.gi.adslibrary.data;

/**
 * The publishers used for any country that the config does not list.
 */
public class DefaultConfig extends CountryConfig {
}
