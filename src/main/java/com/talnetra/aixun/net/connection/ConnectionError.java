/*
 * Declares an empty class with no fields or methods.
 */
package com.talnetra.aixun.net.connection;

public class ConnectionError {
}
