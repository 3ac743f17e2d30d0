/* Stand-in for Fast Android Networking's request priority (the library is not served). */
package com.a.b;

public enum e_2 {
    HIGH
}
