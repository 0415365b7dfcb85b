/*
 * Serves as the login screen and as a hub for related screens. Text links open AgreementActivity,
 * ForgetPWActivity or RegisteredActivity. The login button checks that phone and password are not
 * empty, then builds a JSON body that also carries the app name as `channelSource`. The body is
 * posted through a request made by HttpUtils.post, using a client with a 15-second connect timeout
 * and basic logging. On code 0 the parsed LoginResultBean is saved as JSON under `loginInfo`
 * through SPUtils, then MainActivity is opened. Other codes show the server's message as a toast.
 */
package com.nortania.calander

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.nortania.calander.bean.LoginResultBean
import com.nortania.utils.HttpLogger
import com.nortania.utils.HttpUtils
import com.nortania.utils.SPUtils
import com.nortania.utils.ToastUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        oninit();
    }

    /**
     * Both agreement links call this, so both open the same agreement screen.
     */
    private fun agreementActivity() {
        var intent = Intent()
        intent.setClass(this, AgreementActivity::class.java)
        startActivity(intent)
    }

    /**
     * Starts MainActivity without calling finish, so this activity stays on the back stack.
     */
    fun homeActivity() {
        var intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
    }

    /**
     * Wires all click listeners. It must run after setContentView so each findViewById finds its
     * view.
     */
    private fun oninit() {
        var serviceAgreement = findViewById<TextView>(R.id.tvServiceAgreement)
        serviceAgreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                agreementActivity()
            }
        })

        var pAgreement = findViewById<TextView>(R.id.tvPAgreement)
        pAgreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                agreementActivity()
            }
        })

        var loginForgetPw = findViewById<TextView>(R.id.tvLoginForgetPw)
        loginForgetPw.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var intent = Intent()
                intent.setClass(this@LoginActivity, ForgetPWActivity::class.java)
                startActivity(intent)
            }
        })

        var loginRegister = findViewById<TextView>(R.id.tvLoginRegister)
        loginRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var intent = Intent()
                intent.setClass(this@LoginActivity, RegisteredActivity::class.java)
                startActivity(intent)
            }
        })

        var tvToLogin = findViewById<TextView>(R.id.tvToLogin)
        tvToLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var mobile = findViewById<EditText>(R.id.etLoginPhonne)
                val phoneStr = mobile.getText().toString()
                var loginEdit = findViewById<EditText>(R.id.etLoginPw)
                val pwStr = loginEdit.getText().toString()
                // Phone is checked before password, and the first empty one stops the login with a
                // toast.
                if (phoneStr.length == 0) {
                    Toast.makeText(this@LoginActivity, "手机号不可为空", Toast.LENGTH_LONG).show()
                    return
                }
                if (pwStr.length == 0) {
                    Toast.makeText(this@LoginActivity, "密码不可为空", Toast.LENGTH_LONG).show()
                    return
                }
                try {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("mobile", phoneStr)
                        jsonObject.put("password", pwStr)
                        // channelSource is read from the app_name string resource, so each build
                        // sends its own label.
                        jsonObject.put("channelSource", getString(R.string.app_name))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val jsonStr = jsonObject.toString()
                    val request: Request = HttpUtils.post("/mashang/app/login", jsonStr)
                    // Log lines go to HttpLogger. At BASIC level OkHttp logs only the request and
                    // response lines, not the headers or the JSON body holding the password.
                    val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
                    //日志显示级别
                    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                    // A new client is built on each tap. It adds only the 15-second connect
                    // timeout to OkHttp's other default timeouts.
                    val client = OkHttpClient
                        .Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .addNetworkInterceptor(loggingInterceptor)
                        .build()
                    // Both callbacks run on an OkHttp worker thread.
                    client.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            ToastUtils.show(this@LoginActivity, "登陆失败，请重试！")
                        }

                        override fun onResponse(call: Call, response: Response) { //请求成功执行方法
                            val res: String? = response.body()?.string()
                            if (res == null) {
                                ToastUtils.show(this@LoginActivity, "登录失败，请重试");
                                return
                            }
                            val gson = Gson()
                            // A reply that is not valid JSON for LoginResultBean shows the failure
                            // toast and skips saving and navigation.
                            val bean: LoginResultBean = try {
                                gson.fromJson(res, LoginResultBean::class.java)
                            } catch (e: JsonSyntaxException) {
                                ToastUtils.show(this@LoginActivity, "登录失败，请重试")
                                return
                            }
                            if (bean.getCode() == 0) {
                                // The bean is serialized again instead of storing the raw reply,
                                // so only the fields that LoginResultBean declares are kept under
                                // `loginInfo`.
                                SPUtils.put(this@LoginActivity, "loginInfo", Gson().toJson(bean))

                                // Navigation happens only after the login info is saved, so
                                // MainActivity can read it when it opens.
                                homeActivity()
                            } else {
                                ToastUtils.show(this@LoginActivity, bean.getMsg())
                            }
                        }
                    })
                } catch (e: Exception) {
                    // Catches only errors thrown while building the request and client. Errors
                    // inside the async callbacks do not reach here.
                    Log.d("error", "Exception: " + e.message)
                }
            }
        })

    }
}
