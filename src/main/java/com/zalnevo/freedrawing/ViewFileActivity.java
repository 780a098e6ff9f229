package com.zalnevo.freedrawing;

/**
 * Empty class with no members or behaviour.
 */
public class ViewFileActivity {
}
