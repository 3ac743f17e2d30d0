/*
 * Opens the home screen directly when Auth.store reports a logged-in user; otherwise it shows a
 * login form and checks it before sending anything. A login sends the username and password as
 * form fields in a high-priority request. On success, each part of the JSON reply is handed to
 * Auth.store, and only then does home open. A reply flagged as an error, or a failed request,
 * leaves the form open.
 */
package com.galrelix.tndplus.auth

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import com.a.b.e_2
import com.a.f.g
import com.galrelix.tndplus.AppResources
import com.galrelix.tndplus.R
import com.galrelix.tndplus.home.HomeActivity
import com.galrelix.tndplus.util.RequestParams
import com.zennorel.dialog.LoadingDialog
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Launcher: straight to Home when logged in, else the login form
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before setContentView, so a logged-in start never inflates the form.
        // Calling finish takes this screen off the back stack, so Back from home does not return
        // to it.
        if (Auth.store.isLoggedIn) {
            startActivity<HomeActivity>()
            finish()
            return
        }
        setContentView(R.layout.activity_login)
        val username = findViewById<EditText>(AppResources.Ids.username)
        val password = findViewById<EditText>(AppResources.Ids.password)
        findViewById<Button>(AppResources.Ids.login).setOnClickListener {
            // The branches are checked in order, so when both fields are empty only the username
            // gets an error. The text is not trimmed, so a field holding only spaces passes.
            when {
                username.text.isEmpty() -> username.error = "Please enter username"
                password.text.isEmpty() -> password.error = "Please enter password"
                else -> login(username.text.toString(), password.text.toString())
            }
        }
    }

    fun login(username: String, password: String) {
        // The dialog is kept so that the success and failure callbacks can both dismiss it.
        val progress = LoadingDialog(this).setCircleColor(ContextCompat.getColor(this, R.color.primary)).setTitle("Logging in...").show()
        com.a.a_2.a()
        com.a.a_2.b("https://backend.example/api/login")
                .a(RequestParams.buildParams(arrayListOf("username", "password"), arrayListOf(username, password)))
                .a(e_2.HIGH)
                .a()
                .a(object : g {
                    override fun a(response: JSONObject) {
                        progress.dismiss()
                        // The default of true means a reply without an "error" key counts as a
                        // failure. For example, {"error":false,...} passes, while {} stops here
                        // and nothing is saved.
                        if (response.optBoolean("error", true)) {
                            com.zennorel.a.a_2.a(this@LoginActivity, response.optString("message"), 3000, true).show()
                            return
                        }
                        // Every part is saved as its JSON text before home starts, so home finds
                        // all of them already stored.
                        Auth.store.saveUser(response.optJSONObject("user").toString())
                        Auth.store.savePrepaidOperators(response.optJSONArray("prepaid").toString())
                        Auth.store.savePostpaidOperators(response.optJSONArray("postpaid").toString())
                        Auth.store.saveDthOperators(response.optJSONArray("dth").toString())
                        Auth.store.saveCircles(response.optJSONArray("circle").toString())
                        Auth.store.saveServices(response.optJSONArray("service").toString())
                        Auth.store.savePrivileges(response.optJSONArray("privilege").toString())
                        startActivity<HomeActivity>()
                        finish()
                    }

                    // On a failed request the dialog is only dismissed, and the filled-in form
                    // stays for another try.
                    override fun a(error: com.a.d.a_2?) {
                        progress.dismiss()
                    }
                })
    }
}
