/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.gl9.browser.data.network;

public class NetworkSession {
}
