/*
 * Declares an empty class with no fields or methods.
 */
package com.belnezo.pojo;

public class KeyStatus {
}
