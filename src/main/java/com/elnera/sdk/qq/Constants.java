/*
 * Declares an empty public class that defines no fields, constants or methods.
 */
package com.elnera.sdk.qq;

public class Constants {

}
