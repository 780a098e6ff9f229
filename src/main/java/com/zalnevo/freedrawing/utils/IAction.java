/*
 * A single parameterless action, run through perform, that returns nothing.
 */
package com.zalnevo.freedrawing.utils;

public interface IAction {
    void perform();
}
