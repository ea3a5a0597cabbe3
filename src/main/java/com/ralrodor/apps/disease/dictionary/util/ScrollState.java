/*
 * Direction of a scroll: stopped, moving up or moving down.
 */
package com.ralrodor.apps.disease.dictionary.util;

public enum ScrollState {
    STOP,
    UP,
    DOWN
}
