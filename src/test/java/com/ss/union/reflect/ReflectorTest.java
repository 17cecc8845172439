/*
 * Checks that after a static void call Reflector still targets the class: two chained count()
 * calls leave calls at 2.
 */
package com.ss.union.reflect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectorTest {
    private static int calls;

    static void count() {
        calls++;
    }

    @Test
    public void aStaticVoidCallKeepsTheClassForTheNextCall() throws Exception {
        Reflector.forClass(ReflectorTest.class).call("count").call("count");
        assertEquals(2, calls);
    }
}
