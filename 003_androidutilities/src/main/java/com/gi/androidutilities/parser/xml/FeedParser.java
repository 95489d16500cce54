package com.gi.androidutilities.parser.xml;

/**
 * A parser of the feed that BaseFeedParser opens.
 */
public interface FeedParser {
}
