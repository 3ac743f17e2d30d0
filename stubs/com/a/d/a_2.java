/* Stand-in for Fast Android Networking's request error (the library is not served). */
package com.a.d;

public final class a_2 extends Exception {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
