/* Stand-in for Fast Android Networking's JSON reply listener (the library is not served). */
package com.a.f;

import org.json.JSONObject;

public interface g {

    void a(JSONObject response);

    void a(com.a.d.a_2 error);
}
