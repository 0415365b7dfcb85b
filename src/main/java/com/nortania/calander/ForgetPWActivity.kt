/*
 * Resets a password by phone number in two steps: the user first requests an SMS code, then
 * submits the phone, code and new password. Each step validates its fields, posts a small JSON
 * body to a fixed URL with a new OkHttpClient, and parses the reply into DefaultBean, where code 0
 * means success. A successful SMS request starts `timer`, which keeps the code button disabled for
 * 60 seconds. A successful reset closes the screen. Any other code shows the server's msg.
 * onDestroy cancels the same timer, so no tick touches the views after the screen is gone.
 */
package com.nortania.calander

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.nortania.calander.bean.DefaultBean
import com.nortania.utils.ToastUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ForgetPWActivity : Activity() {
    /**
     * Counts down 60000 ms in 1000 ms steps, so the button label is refreshed about once a second.
     */
    var timer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            //当超出1S时 会调用这个方法
            findViewById<TextView>(R.id.tvForgetYZM).isEnabled = false
            // Integer division drops the remainder, so 45300 ms left shows as 45 and the last
            // ticks show single digits.
            findViewById<TextView>(R.id.tvForgetYZM).setText("已发送(" + millisUntilFinished / 1000 + ")")
        }

        override fun onFinish() {
            // Re-enabling the button lets the user request a new code once the countdown ends.
            findViewById<TextView>(R.id.tvForgetYZM).isEnabled = true
            findViewById<TextView>(R.id.tvForgetYZM).setText("重新获取验证码")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgetpw)
        var ivForgetBack = findViewById<ImageView>(R.id.ivforgetBack)
        ivForgetBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        // A tap only calls getSMS. The button is disabled by the timer, not here, and only after
        // the server confirms the send.
        var getYZM = findViewById<TextView>(R.id.tvForgetYZM)
        getYZM.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                getSMS()
            }
        })

        var tvForgetSure = findViewById<TextView>(R.id.tvForgetSure)
        tvForgetSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                var mobile = findViewById<EditText>(R.id.etForgetPhone)
                val phoneStr = mobile.getText().toString()
                var yzmEdit = findViewById<EditText>(R.id.etForgetYZM)
                val yzmStr = yzmEdit.getText().toString()
                var pwEdit = findViewById<EditText>(R.id.etForgetPW)
                val pwStr = pwEdit.getText().toString()

                // Only emptiness is checked, in the order phone, code, password. The first empty
                // field gets a toast and stops the submit. Format and length are left to the
                // server.
                if (phoneStr.length == 0) {
                    Toast.makeText(this@ForgetPWActivity, "手机号不可为空", Toast.LENGTH_LONG).show()
                    return
                }
                if (yzmStr.length == 0) {
                    Toast.makeText(this@ForgetPWActivity, "验证码不可为空", Toast.LENGTH_LONG).show()
                    return
                }
                if (pwStr.length == 0) {
                    Toast.makeText(this@ForgetPWActivity, "密码不可为空", Toast.LENGTH_LONG).show()
                    return
                }


                // MediaType 设置Content-Type 标头中包含的媒体类型值
                val type = MediaType.parse("application/json; charset=utf-8")

                //创建RequestBody
                val jsonObject = JSONObject()
                // If a put throws, the exception is only logged and the body is still sent with
                // whatever fields were added before it.
                try {
                    jsonObject.put("mobile", phoneStr)
                    jsonObject.put("password", pwStr)
                    jsonObject.put("code", yzmStr)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 创建Request
                val request = Request.Builder()
                    .url("https://api.example/mashang/app/resetPassword")
                    .post(RequestBody.create(type, jsonObject.toString()))
                    .build()

                // Each tap creates a new client with default settings, so no connection pool or
                // timeout setting is shared with other requests.
                val okHttpClient = OkHttpClient()
                //new call
                val call = okHttpClient.newCall(request)
                //请求加入调度
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        ToastUtils.show(this@ForgetPWActivity, "重置密码失败，请重试！")
                    }

                    // Runs on an OkHttp worker thread. Toasts go through ToastUtils.
                    override fun onResponse(call: Call, response: Response) { //请求成功执行方法
                        val res = response.body()?.string()
                        if (res == null) {
                            ToastUtils.show(this@ForgetPWActivity, "重置密码失败，请重试！")
                            return
                        }
                        var gson = Gson()
                        // Malformed JSON is reported with the same message as a missing body, and
                        // the method returns without touching the bean.
                        var bean = try {
                            gson.fromJson(res, DefaultBean::class.java)
                        } catch (e: JsonSyntaxException) {
                            ToastUtils.show(this@ForgetPWActivity, "重置密码失败，请重试！")
                            return
                        }
                        // A code of 0 means the password was reset, and finish closes this screen.
                        // Any other code shows the server's own message.
                        if (bean.getCode() == 0) {
                            finish()
                        } else {
                            ToastUtils.show(this@ForgetPWActivity, bean.getMsg())
                        }
                    }
                })

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so onTick and onFinish do not run findViewById on a destroyed
        // activity.
        timer.cancel()
    }

    /**
     * Sends the SMS code request for the entered phone number. It starts the countdown only when
     * the reply parses and has code 0.
     */
    private fun getSMS() {
        var mobile = findViewById<EditText>(R.id.etForgetPhone)
        val editStr = mobile.getText().toString()
        // The request is not sent without a phone number. Only emptiness is checked here.
        if (editStr.length == 0) {
            Toast.makeText(this, "手机号不可为空", Toast.LENGTH_LONG).show()
            return
        }
        // MediaType 设置Content-Type 标头中包含的媒体类型值
        val type = MediaType.parse("application/json; charset=utf-8")

        //创建RequestBody
        val jsonObject = JSONObject()
        try {
            jsonObject.put("mobile", editStr)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // 创建Request
        val request = Request.Builder()
            .url("https://api.example/mashang/app/sendSms")
            .post(RequestBody.create(type, jsonObject.toString()))
            .build()

        // As with the reset request, a separate client with default settings is built for each
        // send.
        val okHttpClient = OkHttpClient()
        //new call
        val call = okHttpClient.newCall(request)
        //请求加入调度
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                ToastUtils.show(this@ForgetPWActivity, "获取邀请码失败，请重试！")
            }

            override fun onResponse(call: Call, response: Response) { //请求成功执行方法
                val res = response.body()?.string()
                if (res == null) {
                    ToastUtils.show(this@ForgetPWActivity, "获取邀请码失败，请重试！")
                    return
                }
                var gson = Gson()
                var bean = try {
                    gson.fromJson(res, DefaultBean::class.java)
                } catch (e: JsonSyntaxException) {
                    ToastUtils.show(this@ForgetPWActivity, "获取邀请码失败，请重试！")
                    return
                }
                // The countdown starts only after the server accepts the send, so a failed attempt
                // leaves the button enabled for an immediate retry.
                if (bean.getCode() == 0) {
                    timer.start()
                } else {
                    ToastUtils.show(this@ForgetPWActivity, bean.getMsg())
                }
            }
        })
    }
}
