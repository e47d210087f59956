/*
 * Stand-in for JellyToggleButton's State (not served): the two end positions of the switch.
 */
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT,
    RIGHT
}
