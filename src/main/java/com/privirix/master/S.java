/*
 * Prints a log line to standard output; o and oo behave identically.
 */
package com.privirix.master;

/**
 * 控制台输出
 */
public class S {

    public static void o(String log) {
        System.out.println(log);
    }

    public static void oo(String log) {
        System.out.println(log);
    }
}
