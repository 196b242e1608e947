/*
 * Holds one mutable, process-wide integer that starts at zero.
 */
package com.lanrofen.englishstoriesaudio;

public class Counter {
    public static int count = 0;
}
