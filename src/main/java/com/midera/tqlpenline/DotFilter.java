package com.midera.tqlpenline;

import java.util.Collections;

/**
 * Hands each finished dot on as it is.
 */
public class DotFilter {
    public Iterable<Dot> filter(Dot dot) {
        return Collections.singletonList(dot);
    }
}
