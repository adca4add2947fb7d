package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CommonToolsTest {

    @Test
    void dumpArrayMarksAListThatHoldsItself() {
        List<Object> l = new ArrayList<>();
        l.add(1);
        l.add(l);
        // a nested collection starts on its own indented line
        assertEquals("[1, \n  #DUP#]", CommonTools.dumpArray(l, null));
        // the guard is reset after each top-level call
        assertEquals("[1, 2]", CommonTools.dumpArray(List.of(1, 2), null));
    }
}
