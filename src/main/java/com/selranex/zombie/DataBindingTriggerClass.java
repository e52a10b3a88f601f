/*
 * Declares an empty public class with no fields or methods.
 */
package com.selranex.zombie;

public class DataBindingTriggerClass {
}
