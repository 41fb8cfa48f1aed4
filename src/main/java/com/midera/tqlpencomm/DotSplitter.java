package com.midera.tqlpencomm;

import java.util.Collections;

/**
 * Hands each decoded dot on as it is; reset() is called when a stroke stream restarts.
 */
public class DotSplitter {
    public Iterable<Dot> split(Dot dot) {
        return Collections.singletonList(dot);
    }

    public void reset() {
    }
}
