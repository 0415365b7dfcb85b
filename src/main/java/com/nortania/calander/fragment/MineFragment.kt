/*
 * Shows a profile screen with a login control and an update check. Tapping update posts a small
 * JSON body to an upgrade endpoint on OkHttp's background thread, parses the reply into UpdateBean
 * with Gson, and, when the installed version name differs from the server's, posts an
 * AppUpdateDialog to the UI thread whose button starts the download through AppUpdateUtils. Each
 * time the fragment resumes, the stored "loginInfo" string in SPUtils is read to fill the name and
 * login labels. onViewCreated installs the default login listener, and the later onResume may
 * replace it with a logout listener.
 */
package com.nortania.calander.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.nortania.calander.LoginActivity
import com.nortania.calander.R
import com.nortania.calander.bean.LoginResultBean
import com.nortania.calander.bean.UpdateBean
import com.nortania.calander.dialog.AppUpdateDialog
import com.nortania.utils.AppUpdateUtils
import com.nortania.utils.SPUtils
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

class MineFragment : Fragment() {
    // support-fragment 28.0.0 has no requireView()
    private fun requireView() = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * The login listener set here only opens LoginActivity; onResume replaces it once a stored
     * token is found.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvMineLogin).setOnClickListener {
            val intent = Intent()
            intent.setClass(context, LoginActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tvMineUpdate).setOnClickListener {
            updateApp()
        }
    }

    private fun updateApp() {
        // This media type labels the POST body built below as UTF-8 JSON.
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val json = JSONObject()
        try {
            json.put("channelSource", "爱奇万年历")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The request body is the one-field JSON object built above.
        val request = Request.Builder().url(" https://api.example/mashang/app/upgradeByAppName")
            .post(RequestBody.create(JSON, json.toString())).build()
        val okHttpClient = OkHttpClient()
        // enqueue runs the callbacks off the main thread, which is why the dialog below is posted
        // through runOnUiThread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                ToastUtils.show(context, "获取验证码失败，请重试！")
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body gives null here, and that case only shows a toast.
                val responseText = response.body()?.string()
                if (responseText == null) {
                    ToastUtils.show(context, "获取验证码失败，请重试！")
                    return
                }
                // The try is used as an expression, so malformed JSON shows a toast and leaves the
                // callback before any field is read.
                val bean = try {
                    Gson().fromJson(responseText, UpdateBean::class.java)
                } catch (e: JsonSyntaxException) {
                    ToastUtils.show(context, "获取验证码失败，请重试！")
                    return
                }
                if (bean.code == 0) {
                    val data = bean.data
                    if (data == null) {
                        ToastUtils.show(context, "获取更新信息失败！")
                        return
                    }
                    // If the fragment has lost its context while the request was in flight, the
                    // safe calls give a null version name, and no dialog is shown.
                    val packageInfo = context?.packageManager?.getPackageInfo(context?.packageName, 0)
                    val packageVersionName = packageInfo?.versionName
                    // Offer the update only when the installed version differs from the server's
                    if (packageVersionName != null && packageVersionName != data.version) {
                        activity?.runOnUiThread {
                            AppUpdateDialog(
                                activity,
                                "发现新版本", data.version,
                                data.createTime, "发现新版本", "",
                                "立即更新", object : AppUpdateDialog.OnButtonClick{
                                    override fun button02ClickListener() {
                                        val downloadLink = data.downloadLink
                                        // An empty download link shows a toast instead of starting
                                        // a download.
                                        if (downloadLink.isEmpty()) {
                                            ToastUtils.show(context, "下载地址异常")
                                            return
                                        }
                                        AppUpdateUtils.downLoadApk(activity, data.downloadLink)
                                    }
                                }
                            ).show()
                        }
                    }
                } else {
                    // For any non-zero code, the server's own message is shown unchanged.
                    ToastUtils.show(context, bean.msg)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The empty-string default stands for "never logged in" and selects the else branch.
        val loginInfo = SPUtils.get(context, "loginInfo", "")
        if (loginInfo.isNotEmpty()) {
            val loginBean = Gson().fromJson(loginInfo, LoginResultBean::class.java)
            val data = loginBean.data
            requireView().findViewById<TextView>(R.id.tvMineName).text = data.userId.toString()
            val token = data.token
            // With an empty token, the name is still filled, but the login label and listener keep
            // whatever they held before.
            if (token.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvMineLogin).text = "退出登录"
                requireView().findViewById<TextView>(R.id.tvMineLogin).setOnClickListener {
                    // Removing the stored entry means that the next onResume, after returning from
                    // LoginActivity without logging in, shows the logged-out labels.
                    SPUtils.remove(context, "loginInfo")
                    val intent = Intent()
                    intent.setClass(context, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvMineName).text = "未登录"
            requireView().findViewById<TextView>(R.id.tvMineLogin).text = "登录"
        }
    }
}
