/*
 * Shows a three-tab main screen and, each time it comes to the foreground, checks for an app
 * update and asks the server for the current user. The tab entries and fragments are built lazily
 * from parallel arrays in the same index order and handed to CommonTabLayout, which swaps the
 * fragments into the flContent container. onStart starts the update check, then the user-info
 * request. Both enqueue OkHttp calls whose callbacks read the body, parse it with Gson, and show a
 * toast when the body is missing or cannot be parsed.
 */
package com.nortania.calander

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.nortania.calander.bean.DefaultBean
import com.nortania.calander.bean.TabEntity
import com.nortania.calander.bean.UpdateBean
import com.nortania.calander.dialog.AppUpdateDialog
import com.nortania.calander.fragment.HomeFragment
import com.nortania.calander.fragment.HuangliFragment
import com.nortania.calander.fragment.MineFragment
import com.nortania.utils.AppRouter
import com.nortania.utils.AppUpdateUtils
import com.nortania.utils.HttpUtils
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

class MainActivity : AppCompatActivity() {

    /**
     * Titles, unselected icons, selected icons and fragments are matched by index, so adding a tab
     * means adding an entry at the same position in all four.
     */
    val tabTitles = arrayOf("首页", "黄页", "我的")
    val iconUnselectIds = intArrayOf(
        R.drawable.ic_tab_home_unselect,
        R.drawable.ic_tab_hl_unselect,
        R.drawable.ic_tab_me_unselect
    )
    val iconSelectIds = intArrayOf(
        R.drawable.ic_tab_home_select,
        R.drawable.ic_tab_hl_select,
        R.drawable.ic_tab_me_select
    )

    /**
     * Built on first access in onCreate. Each title takes the icons at its own index, so either
     * icon array being shorter than tabTitles throws ArrayIndexOutOfBoundsException.
     */
    val tabEntities by lazy{
        val list = ArrayList<CustomTabEntity>()
        tabTitles.forEachIndexed { index, s ->
            list.add(TabEntity(s, iconSelectIds[index], iconUnselectIds[index]))
        }
        list
    }
    /**
     * Each fragment is created from its class name. Their order must follow tabTitles so that each
     * tab shows its matching fragment.
     */
    val fragments by lazy {
        val list = ArrayList<Fragment>()
        list.add(Fragment.instantiate(this, HomeFragment::class.java.name))
        list.add(Fragment.instantiate(this, HuangliFragment::class.java.name))
        list.add(Fragment.instantiate(this, MineFragment::class.java.name))
        list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tabLayout: CommonTabLayout = findViewById(R.id.tabLayout)
        tabLayout.setTabData(tabEntities, this, R.id.flContent, fragments)
    }

    override fun onStart() {
        super.onStart()
        // Because this runs in onStart, both requests repeat every time the activity becomes
        // visible again, for example when returning from the login screen.
        updateApp()
        getUserInfo()
    }

    // Sends the user to the login screen when the server answers 401.
    private fun getUserInfo() {
        try {
            // The body sent is an empty JSON object; HttpUtils builds the request from the path.
            val request = HttpUtils.post("/mashang/app/userInfo", JsonObject().toString())
            HttpUtils.instance().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    ToastUtils.show(this@MainActivity, "无法请求到服务，请重试！")
                }

                override fun onResponse(call: Call, response: Response) {
                    val str = response.body()?.string()
                    if (str == null) {
                        ToastUtils.show(this@MainActivity, "无法请求到服务，请重试！")
                        return
                    }
                    val gson = Gson()
                    // The try is used as an expression: it either yields the parsed bean or leaves
                    // onResponse after the toast.
                    val bean = try {
                        gson.fromJson(str, DefaultBean::class.java)
                    } catch (e: JsonSyntaxException) {
                        ToastUtils.show(this@MainActivity, "无法请求到服务，请重试！")
                        return
                    }
                    // Any other code, success included, is ignored here.
                    if (bean.code == 401) {
                        AppRouter.route(this@MainActivity, LoginActivity::class.java)
                    }
                }

            })
        } catch (e: Exception) {
            // This catch only covers building and enqueueing the call. Errors inside the callbacks
            // happen later on another thread and never reach it.
            Log.e("getUserInfo error:", e.message)
        }
    }

    // Offers an update dialog when the installed version differs from the server's latest one.
    private fun updateApp() {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val json = JSONObject()
        try {
            json.put("channelSource", "爱奇万年历")
        } catch (e: JSONException) {
            // A put failure is only printed, and the request is still sent with whatever the
            // object holds.
            e.printStackTrace()
        }
        val body = RequestBody.create(mediaType, json.toString())
        val request = Request.Builder()
            .url(" https://update.example/mashang/app/upgradeByAppName")
            .post(body)
            .build()

        // Uses a new client with OkHttp's default settings rather than the shared instance from
        // HttpUtils.
        val okHttpClient = OkHttpClient()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                ToastUtils.show(this@MainActivity, "检查新版本失败，请重试！")
            }

            override fun onResponse(call: Call, response: Response) {
                val str = response.body()?.string()
                if (str == null) {
                    ToastUtils.show(this@MainActivity, "检查新版本失败，请重试！")
                    return
                }
                val gson = Gson()
                val bean = try {
                    gson.fromJson(str, UpdateBean::class.java)
                } catch (e: JsonSyntaxException) {
                    ToastUtils.show(this@MainActivity, "检查新版本失败，请重试！")
                    return
                }
                // A non-zero code ends the check silently, unlike the parse failures above.
                if (bean.code != 0) {
                    return
                }
                val dataBean = bean.data
                if (dataBean == null) {
                    ToastUtils.show(this@MainActivity, "获取更新信息失败！")
                    return
                }
                // If versionName is null, the check stops without any message.
                val currentVersion = packageManager.getPackageInfo(packageName, 0)?.versionName ?: return
                // This is plain string equality, so any difference shows the dialog. For example,
                // installed "1.2.0" against server "1.1.0" still prompts, while equal strings do
                // nothing.
                if (currentVersion == dataBean.version) return
                // The dialog is built and shown on the main thread because this callback runs on
                // an OkHttp worker thread.
                runOnUiThread {
                    val updateDialog = AppUpdateDialog(
                        this@MainActivity,
                        "发现新版本",
                        dataBean.version,
                        dataBean.createTime,
                        "发现新版本", "",
                        "立即更新",
                        object : AppUpdateDialog.OnButtonClick {
                            override fun button02ClickListener() {
                                // The link is read when the button is clicked. An empty link stops
                                // with a toast instead of starting the download.
                                val link = dataBean.downloadLink;
                                if (link.isEmpty()) {
                                    ToastUtils.show(this@MainActivity, "下载地址异常")
                                    return
                                }
                                AppUpdateUtils.downLoadApk(this@MainActivity, link)
                            }
                        })
                    // Together with the single action button, this keeps a tap outside the dialog
                    // from dismissing it.
                    updateDialog.setCanceledOnTouchOutside(false)
                    updateDialog.show()
                }
            }
        })
    }
}
