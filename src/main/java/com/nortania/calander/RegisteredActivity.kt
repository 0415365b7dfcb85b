/*
 * Registers a new account by checking that the form's required fields are filled and posting them
 * as JSON with OkHttp. Tapping the code button calls getSMS, which posts the phone number and,
 * when the server accepts it, starts the shared timer that locks the resend button for 60 seconds.
 * Both requests parse the reply into DefaultBean with Gson. A code of 0 counts as success, any
 * other code shows the server's msg, and network, empty-body or parse failures show a retry
 * message. onDestroy cancels the timer so it stops changing the button after the screen is gone.
 */
package com.nortania.calander

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.nortania.calander.bean.DefaultBean
import com.nortania.utils.AppRouter
import com.nortania.utils.ToastUtils

import java.io.IOException

import kotlinx.android.synthetic.main.activity_registered.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class RegisteredActivity : Activity() {

    //验证码重发倒计时，60秒，每秒刷新一次
    var timer = object : CountDownTimer(60000, 1000) {

        // The label shows whole seconds by integer division, so 42,700 ms left reads as 42;
        // disabling on every tick keeps the button off for the whole countdown.
        override fun onTick(millisUntilFinished: Long) {
            tvRegisteredYZM.isEnabled = false
            tvRegisteredYZM.text = "已发送(" + millisUntilFinished / 1000 + ")"
        }

        // Restores the button so the user can ask for another code.
        override fun onFinish() {
            tvRegisteredYZM.isEnabled = true
            tvRegisteredYZM.text = "重新获取验证码"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registered)

        ivRegisteredBack.setOnClickListener {
            finish()
        }
        tvPAgreement.setOnClickListener {
            AppRouter.route(this, AgreementActivity::class.java)
        }
        tvServiceAgreement.setOnClickListener {
            AppRouter.route(this, AgreementActivity::class.java)
        }
        tvRegisteredYZM.setOnClickListener {
            getSMS()
        }
        // Fields are checked in a fixed order and the click returns at the first empty one, so
        // only one problem is reported at a time. The invite code is never checked and may be sent
        // empty.
        tvRgistered.setOnClickListener {
            val idcard = etRegisteredIDCardCode.text.toString()
            val password = etRegisteredPW.text.toString()
            val mobile = etRegisteredPhone.text.toString()
            val username = etRegisteredRealName.text.toString()
            val inviteCode = etRegisteredYQCode.text.toString()
            val code = etRegisteredYZM.text.toString()

            if (mobile.length == 0) {
                //核对是否输入手机号
                Toast.makeText(this, "手机号不可为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (password.length == 0) {
                //核对是否输入密码
                Toast.makeText(this, "密码不可为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (username.length == 0) {
                //核对是否输入真实姓名
                Toast.makeText(this, "真实姓名不可为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (code.length == 0) {
                //核对是否输入验证码
                Toast.makeText(this, "验证码不可为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (idcard.length == 0) {
                //核对是否输入身份证号码
                Toast.makeText(this, "身份证号码不可为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            //发起post请求，注册。
            val JSON = MediaType.parse("application/json; charset=utf-8")
            // All six fields go into the body under the keys the register endpoint reads,
            // including the unchecked invite code.
            val json = JSONObject()
            try {
                json.put("mobile", mobile)
                json.put("code", code)
                json.put("password", password)
                json.put("inviteCode", inviteCode)
                json.put("idcard", idcard)
                json.put("username", username)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val body =
                RequestBody.create(JSON, json.toString())

            val request = Request.Builder()
                .url(" https://app.example/mashang/app/register")
                .post(body)
                .build()

            // enqueue returns at once, and the callbacks below run later on an OkHttp worker
            // thread rather than inside this click handler.
            OkHttpClient().newCall(request).enqueue(object :
                Callback {
                override fun onFailure(call: Call, e: IOException) {
                    ToastUtils.show(this@RegisteredActivity, "注册失败，请重试！")
                }

                override fun onResponse(call: Call, response: Response) {
                    // The reply is null only when the response has no body; that case is reported
                    // as a failed registration.
                    val string = response.body()?.string()
                    if (string == null) {
                        ToastUtils.show(this@RegisteredActivity, "注册失败，请重试！")
                    } else {
                        // A reply that is not valid JSON for DefaultBean shows the failure
                        // message, and the return leaves onResponse without reading result.
                        var result = try {
                            Gson().fromJson(string, DefaultBean::class.java)
                        } catch (e: JsonSyntaxException) {
                            ToastUtils.show(this@RegisteredActivity, "注册失败，请重试！")
                            return
                        }
                        // Success closes the registration screen; any other code leaves the form
                        // as it is and shows the server's msg.
                        if (result.code == 0) {
                            finish()
                        } else {
                            ToastUtils.show(this@RegisteredActivity, result.msg)
                        }
                    }
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks that would otherwise keep writing to the button after the activity
        // is destroyed.
        timer.cancel()
    }

    /**
     * Only an empty phone number is rejected here; its format is left to the server.
     */
    private fun getSMS() {
        val mobile = etRegisteredPhone.text.toString()
        if (mobile.length == 0) {
            //核对是否输入手机号
            Toast.makeText(this, "手机号不可为空", Toast.LENGTH_LONG).show()
            return
        }
        //发起post请求，获取验证码。
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val json = JSONObject()
        try {
            json.put("mobile", mobile)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val body = RequestBody.create(JSON, json.toString())

        val request = Request.Builder()
            .url(" https://app.example/mashang/app/sendSms")
            .post(body)
            .build()

        OkHttpClient().newCall(request).enqueue(object :
            Callback {
            override fun onFailure(call: Call, e: IOException) {
                ToastUtils.show(this@RegisteredActivity, "获取验证码失败，请重试！")
            }

            override fun onResponse(call: Call, response: Response) {
                val string = response.body()?.string()
                if (string == null) {
                    ToastUtils.show(this@RegisteredActivity, "获取验证码失败，请重试！")
                } else {
                    var result = try {
                        Gson().fromJson(string, DefaultBean::class.java)
                    } catch (e: JsonSyntaxException) {
                        ToastUtils.show(this@RegisteredActivity, "获取验证码失败，请重试！")
                        return
                    }
                    if (result.code == 0) {
                        // The countdown starts only after the server reports success, so a failed
                        // request leaves the button usable for a retry.
                        timer.start()
                    } else {
                        ToastUtils.show(this@RegisteredActivity, result.msg)
                    }
                }
            }
        })
    }
}
