/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.velrano.libsouce;

public class Libsouce {

}
