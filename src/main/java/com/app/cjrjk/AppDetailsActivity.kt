/*
 * Shows one app's details taken from intent extras, then fetches its detail page to fill in the
 * download button label, a description and an image. A click on the download button fetches a
 * second page, cuts a download address out of it and loads that address in the WebView, so the
 * WebView's download listener fires. That listener asks the user whether to download through Aria
 * and open DownActivity, or to hand the link to another app with an intent. initActivity also
 * picks up to five random recommendations from a JSON list extra for AppListAdapter, whose clicks
 * reopen this activity with the same list. Every key, header and label string comes from
 * stringDecrypt or one of the two local helpers, which undo a hex encoding followed by chained
 * XOR.
 */
package com.app.cjrjk

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.app.cjrjk.adapter.AppListAdapter
import com.app.cjrjk.base.BaseActivity
import com.app.cjrjk.databinding.ActivityAppDetailsBinding
import com.arialyy.aria.core.Aria
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.Target
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.gyf.immersionbar.ImmersionBar
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.google.gson.Gson
import http.HttpRequest
import com.google.gson.reflect.TypeToken
import util.HttpCallback
import util.FileUtils
import utils.Utils
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class AppDetailsActivity : BaseActivity<ActivityAppDetailsBinding>() {

    private var url: String? = null // WebView下载监听拿到的下载链接
    /**
     * Replaced in initActivity by the Gson parse of an intent extra, so it is null when that extra
     * is absent. Each recommendation click serializes it back to JSON for the next screen.
     */
    private var list: ArrayList<HashMap<String, Any?>>? = arrayListOf() // 全部推荐
    /**
     * Filled once in initActivity before AppListAdapter is built from it. The adapter's click
     * handler indexes it by the same position as the clicked map.
     */
    private var listmap: ArrayList<HashMap<String, Any?>> = arrayListOf()  // 随机推荐（最多5个）

    /**
     * Fills the name, content and size texts and the icon straight from extras, then starts an
     * asynchronous fetch. The download label, description and info image change only inside that
     * request's onSuccess.
     */
    private fun initData() {
        // 初始化应用基本信息
        binding.name.text = intent.getStringExtra(stringDecrypt("", 53))
        binding.content.text = intent.getStringExtra(stringDecrypt("", 53))
        binding.size.text = intent.getStringExtra(stringDecrypt("", 53))

        // Glide加载应用图标（原始尺寸）
        Glide.with(context)
            .load(intent.getStringExtra(stringDecrypt("", 53)))
            .centerCrop()
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .priority(Priority.IMMEDIATE)
            .transition(DrawableTransitionOptions.withCrossFade(DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true)))
            .into(binding.image)

        // 1. 请求应用详情页面
        val request: HttpRequest = HttpRequest()
        // The added header carries WebSettings.getDefaultUserAgent, the user agent a WebView
        // reports by default, so this page is requested with the same agent a WebView would send.
        request.url = intent.getStringExtra(stringDecrypt("", 53)) // 应用详情接口

        request.addHeader(stringDecrypt("", 53), WebSettings.getDefaultUserAgent(context))

        // 2. 回调处理（onSuccess/onFinish）
        request.build().enqueue(object : HttpCallback(1) {
            @SuppressLint("")
            override fun onSuccess(
                id: Int,
                result: Any?
            ) {
                val json = result as String? // 接口返回的页面内容
                // 2.1 布局变化过渡动画
                TransitionManager.beginDelayedTransition(binding.root, AutoTransition())

                // 2.2 设置下载按钮文字，并判断页面是否含有详情介绍
                val containsInfo = try {
                    // The download label is the text between two markers in the page. If this cut
                    // or json!! throws (json!! throws on a null result), the catch returns from
                    // onSuccess early, so the description and info image keep their layout
                    // defaults.
                    binding.download.text = Utils.substringBetween(
                        json,
                        decryptDetailString(""),
                        decryptDetailString("")
                    )
                    // The boolean picks one of the two image sources below: an image from the page
                    // fragment, or the fallback image from FirstActivity.lanzou.
                    json!!.contains(decryptDetailString(""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }

                // 2.3 根据是否含有详情介绍加载介绍图片
                val priority = Priority.IMMEDIATE
                // Failures from here on are only logged, and the download label already set stays
                // in place.
                try {
                    val filterOptions = DrawableTransitionOptions.withCrossFade(DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))

                    if (containsInfo) {
                        // 2.3.1 截取详情介绍片段
                        val titleUrl = Utils.substringBetween(
                            json,
                            decryptDetailString(""),
                            decryptDetailString("")
                        )

                        // 解析HTML格式描述（去掉图片部分）
                        binding.info.text = HtmlCompat.fromHtml(
                            Utils.substringBetween(
                                titleUrl.replace(titleUrl, "").trim { it <= ' ' },
                                decryptDetailString(""),
                                ""
                            ), HtmlCompat.FROM_HTML_MODE_COMPACT
                        )

                        // When the fragment holds the marker, the image address is cut from the
                        // fragment itself. Otherwise the fallback is the FirstActivity.lanzou
                        // entry at the int extra's index (0 if the extra is missing). An index out
                        // of range throws and is caught below.
                        if (titleUrl.contains(decryptDetailString(""))) {
                            // 片段中带有图片地址，直接加载
                            Glide.with(this@AppDetailsActivity)
                                .load(
                                    Utils.substringBetween(
                                        titleUrl,
                                        "",
                                        decryptDetailString("")
                                    )
                                )
                                .centerCrop()
                                .priority(priority)
                                .transition(filterOptions)
                                .into(binding.infoImage)
                        } else {
                            // 否则用列表中的默认图片
                            Glide.with(this@AppDetailsActivity)
                                .load(FirstActivity.lanzou[intent.getIntExtra(decryptDetailString(""), 0)][decryptDetailString("")])
                                .centerCrop()
                                .priority(priority)
                                .transition(filterOptions)
                                .into(binding.infoImage)
                        }
                    } else {
                        // 2.3.2 没有详情介绍：直接用列表中的默认图片
                        Glide.with(this@AppDetailsActivity)
                            .load(FirstActivity.lanzou[intent.getIntExtra(decryptDetailString(""), 0)][decryptDetailString("")])
                            .centerCrop()
                            .priority(priority)
                            .transition(filterOptions)
                            .into(binding.infoImage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Decodes a hex-like string with the same scheme as stringDecrypt, but with fixed
            // constants: 0x42 for the first byte and 99 as the chaining key. On any exception it
            // logs and returns an empty string.
            private fun decryptDetailString(hex: String): String {
                return try {
                    val len = hex.length / 2
                    val bytes = hex.toCharArray()
                    val bytes2 = ByteArray(len)
                    // Each output byte comes from two input characters. The first character's
                    // position in the lookup string becomes the high four bits and the second's
                    // the low four bits. An odd trailing character is dropped, because len =
                    // length / 2.
                    for (i in 0..<len) {
                        bytes2[i] = ("".indexOf(bytes[i * 2]) shl 4 or "".indexOf(bytes[(i * 2) + 1])).toByte()
                    }
                    // Each decoded byte depends on the previously decoded byte, so bytes must be
                    // processed in order. Example: raw bytes 0x42, 0x63 give 0x42 xor 0x42 = 0,
                    // then 0 xor 0x63 xor 99 = 0.
                    var currentByte = bytes2[0].toInt() xor 0x42
                    bytes2[0] = currentByte.toByte()
                    for (i in 1..<len) {
                        currentByte = currentByte xor bytes2[i].toInt() xor 99
                        bytes2[i] = currentByte.toByte()
                    }
                    // An unknown charset name throws here and ends in the catch. The same happens
                    // with input shorter than two characters, which fails at bytes2[0].
                    String(bytes2, charset(""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }

            // A failed detail fetch leaves only what the extras already filled in.
            override fun onError() {
                // 请求结束，无需处理
            }
        })
    }

    /**
     * Runs in this order: bar styling, corners, initData, WebView listeners, download button, then
     * recommendations. The download listener has to be in place before a download click can lead
     * the WebView to a download.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        // 1. 状态栏/导航栏样式（ImmersionBar）
        val immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(true)
        immersionBar.statusBarColor(R.color.window_bg)
        immersionBar.navigationBarColor(R.color.white)
        immersionBar.statusBarDarkFont(false)
        immersionBar.navigationBarDarkIcon(resources.configuration.uiMode != 33)
        immersionBar.init()

        // 返回按钮点击
        binding.back.setOnClickListener {
            onBackPressed()
        }

        // 2. 界面圆角设置
        Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0)
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24)
        Utils.setCorners(context, binding.bottom, 24, 24, 0, 0)

        // 3. 加载详情数据
        initData()

        // 4. WebView初始化：DownloadListener
        binding.webview.setDownloadListener { downloadUrl, _, _, _, _ ->
            // 记录下载链接
            this@AppDetailsActivity.url = downloadUrl
            // 隐藏加载弹窗（异常捕获处理）
            try {
                // The loading dialog opened by the download button is closed here once the WebView
                // reaches a download. A failure to dismiss is only logged, and the confirmation
                // dialog still appears.
                Utils.loadingDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 创建下载确认对话框（Material风格）
            val dialog: AlertDialog = MaterialAlertDialogBuilder(this@AppDetailsActivity)
                .setPositiveButton(stringDecrypt("", 53), null)
                .setNegativeButton(stringDecrypt("", 53), null)
                .create()
                .apply {
                    // Title and message are set on the built dialog. Both buttons get null
                    // listeners at build time and are wired up in the OnShowListener below.
                    setTitle(stringDecrypt("", 53))
                    setMessage(stringDecrypt("", 53))
                }

            // 对话框按钮点击
            dialog.setOnShowListener {
                // AlertDialog buttons can be looked up only once the dialog is shown, which is why
                // this is done in the OnShowListener. A listener set directly on the button view
                // replaces the dialog's automatic dismissal, so each handler calls dismiss()
                // itself.
                val confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)

                // 确定按钮：启动Aria下载 + 跳转下载页
                confirmButton.setOnClickListener { view: View? ->
                    dialog.dismiss()
                    // Creates an Aria download task for the WebView's URL with the permission and
                    // file-path-occupied checks turned off. An intent extra is stored as the
                    // extend field, and the file path is built from the download folder, the app
                    // string resource and the displayed app name. DownActivity then opens to show
                    // the task.
                    Aria.download(context)
                        .load(downloadUrl)
                        .ignoreCheckPermissions()
                        .ignoreFilePathOccupy()
                        .setExtendField(intent.getStringExtra(stringDecrypt("", 53)))
                        .setFilePath(FileUtils.getDownloadPath() + stringDecrypt("", 53) + getString(R.string.app) + stringDecrypt("", 53) + binding.name.text + stringDecrypt("", 53))
                        .create()
                    startActivity(Intent(context, DownActivity::class.java))
                }

                // 取消按钮：交给系统打开下载链接
                cancelButton.setOnClickListener {
                    dialog.dismiss()
                    // Instead of Aria, the link goes out as an intent carrying a decoded action
                    // and the download URI, for whichever activity handles it.
                    val downloadUri = Uri.parse(downloadUrl)
                    val intent = Intent().apply {
                        action = stringDecrypt("", 53)
                        data = downloadUri
                    }
                    startActivity(intent)
                }
            }

            dialog.show() // 显示对话框
            // 适配对话框宽度（屏幕9/10）
            val layoutParams = dialog.getWindow()!!.getAttributes()
            // The width is set after show() so it applies to the real dialog window. Integer
            // division comes first: 1080 px gives 1080 / 10 * 9 = 972, and 1085 px also gives 108
            // * 9 = 972.
            layoutParams.width = resources.getDisplayMetrics().widthPixels / 10 * 9
            dialog.getWindow()!!.setAttributes(layoutParams)
        }

        // 5. WebView加载URL回调（重定向用WebView打开）
        binding.webview.webViewClient = object : WebViewClient() {
            // Loading every requested URL in this same WebView and returning true keeps redirects
            // inside it. A redirect that ends at a file can therefore still reach the download
            // listener above.
            override fun shouldOverrideUrlLoading(view: WebView, request: String): Boolean {
                view.loadUrl(request) // 用WebView加载重定向URL
                return true // 表示自行处理跳转
            }
        }

        // 6. 主下载按钮
        binding.download.setOnClickListener {
            // 符合条件且本地配置文件不存在时，跳转到任务页
            if (stringDecrypt("", 53) == FirstActivity.lanzou[intent.getIntExtra(stringDecrypt("", 53), 0)][stringDecrypt("", 53)]) {
                // Gate for one kind of lanzou entry: when its field matches a decoded value, a
                // file named by FirstActivity.config must exist under filesDir. If it is missing
                // or is a directory, TaskActivity opens and no request is sent.
                val configPath = context.filesDir.toString() + stringDecrypt("", 53) + FirstActivity.config[stringDecrypt("", 53)]
                if (!(File(configPath).exists() && File(configPath).isFile)) {
                    startActivity(Intent(context, TaskActivity::class.java))
                    return@setOnClickListener
                }
            }
            // The loading dialog opened here is dismissed either by the WebView download listener
            // or by onError below.
            Utils.showLoading(this@AppDetailsActivity)
            val request: HttpRequest = HttpRequest()
            // The page address is an intent extra with one decoded substring replaced by another.
            // The !! throws if that extra is missing.
            request.url = intent.getStringExtra(stringDecrypt("", 53))!!
                .replace(stringDecrypt("", 53), stringDecrypt("", 53))
            request.addHeader(stringDecrypt("", 53), WebSettings.getDefaultUserAgent(this@AppDetailsActivity))
            request.build().enqueue(object : HttpCallback(1) {
                @SuppressLint("")
                override fun onSuccess(id: Int, result: Any?) {
                    val page = result as String?
                    try {
                        // 从页面中拼出真实下载地址，交给WebView触发下载
                        val webview = binding.webview
                        // The final address joins two pieces cut from the page: a prefix and a
                        // tail. Loading it in the WebView starts the redirect and
                        // download-listener chain instead of downloading here.
                        val prefix = Utils.substringBetween(page, decryptDownloadString(""), decryptDownloadString(""))
                        webview.loadUrl(prefix + Utils.substringBetween(page, decryptDownloadString(""), decryptDownloadString("")))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // 解析失败时交给系统打开原链接
                        val uri = Uri.parse(intent.getStringExtra(decryptDownloadString("")).toString())
                        val browserIntent = Intent()
                        browserIntent.action = decryptDownloadString("")
                        browserIntent.data = uri
                        startActivity(browserIntent)
                    }
                }

                // Same decoding scheme as decryptDetailString, but with 0x78 for the first byte
                // and 41 as the chaining key.
                private fun decryptDownloadString(hex: String): String {
                    return try {
                        val len = hex.length / 2
                        val bytes = hex.toCharArray()
                        val bytes2 = ByteArray(len)
                        for (i in 0..<len) {
                            bytes2[i] = ("".indexOf(bytes[i * 2]) shl 4 or "".indexOf(bytes[(i * 2) + 1])).toByte()
                        }
                        var currentByte = bytes2[0].toInt() xor 0x78
                        bytes2[0] = currentByte.toByte()
                        for (i in 1..<len) {
                            currentByte = currentByte xor bytes2[i].toInt() xor 41
                            bytes2[i] = currentByte.toByte()
                        }
                        String(bytes2, charset(""))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }

                // Dismisses the loading dialog that was opened before this request.
                override fun onError() {
                    // 请求结束，关闭加载弹窗
                    Utils.loadingDialog.dismiss()
                }
            })
        }

        // 7. 解析Intent中的应用列表JSON
        @Suppress("UNCHECKED_CAST")
        list = Gson().fromJson<Any?>(
            intent.getStringExtra(stringDecrypt("", 53)),
            object : TypeToken<ArrayList<HashMap<String, Any>>>() {}.type
        ) as ArrayList<HashMap<String, Any?>>?

        // 8. 生成随机推荐（最多5个）
        try {
            // A null list throws at list!!, and an empty list throws at randomIndices[0]. Both are
            // RuntimeExceptions, so the catch below hides the recommendation title and listmap
            // stays empty.
            if (list!!.size < 5) {
                // 列表不足5个：按列表长度随机取下标
                val randomIndices = IntArray(list!!.size) { 0 }
                // The indices start as zeros, but take(i) checks only the slots already chosen, so
                // each new pick is redrawn until it differs from the earlier ones. With fewer than
                // five entries every index is used once in random order: a list of 3 might give
                // [2, 0, 1].
                randomIndices[0] = 0
                for (i in 0..<list!!.size) {
                    var random = (Math.random() * list!!.size).toInt()
                    // Redrawing at random means the last pick can take several tries. For n
                    // entries it succeeds with chance 1/n on each try.
                    while (randomIndices.take(i).contains(random)) {
                        random = (Math.random() * list!!.size).toInt()
                    }
                    randomIndices[i] = random
                }
                for (i in 0..<list!!.size) {
                    val item = HashMap<String, Any?>()
                    // Each copy holds only five fields of the chosen entry. These are the only
                    // fields the adapter and the click handler below can read.
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    listmap.add(item)
                }
            } else {
                // 列表≥5个：随机取5个下标
                val randomIndices = IntArray(5) { 0 }
                randomIndices[0] = 0
                for (i in 0..4) {
                    var random = (Math.random() * list!!.size).toInt()
                    while (randomIndices.take(i).contains(random)) {
                        random = (Math.random() * list!!.size).toInt()
                    }
                    randomIndices[i] = random
                }
                for (i in 0..4) {
                    val item = HashMap<String, Any?>()
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    item.put(stringDecrypt("", 53), list!![randomIndices[i]][stringDecrypt("", 53)])
                    listmap.add(item)
                }
            }
        } catch (exception: RuntimeException) {
            exception.printStackTrace()
            // 列表为空时，隐藏推荐标题
            binding.hot.visibility = View.GONE
        }

        // 9. 配置推荐列表RecyclerView（AppListAdapter）
        val adapter = AppListAdapter(listmap)
        // The clicked map and listmap[position] are the same recommendation. The new screen gets
        // its fields, some combined with decoded text or with a piece of this screen's own extra.
        adapter.setOnItemClickListener { _, map, position ->
            // 推荐项点击：启动新的AppDetailsActivity
            val detailIntent = Intent(context, AppDetailsActivity::class.java).apply {
                putExtra(stringDecrypt("", 53), map[stringDecrypt("", 53)].toString().replace(stringDecrypt("", 53), ""))
                putExtra(stringDecrypt("", 53), map[stringDecrypt("", 53)].toString())
                putExtra(stringDecrypt("", 53), map[stringDecrypt("", 53)].toString())
                putExtra(stringDecrypt("", 53), stringDecrypt("", 53) + map[stringDecrypt("", 53)])
                putExtra(stringDecrypt("", 53), stringDecrypt("", 53) + Utils.substringBetween(intent.getStringExtra(stringDecrypt("", 53)), stringDecrypt("", 53), stringDecrypt("", 53)) + stringDecrypt("", 53) + listmap[position][stringDecrypt("", 53)])
                // Passes the whole parsed list on again, so the next details screen can draw its
                // own recommendations from the same list.
                putExtra(stringDecrypt("", 53), Gson().toJson(list))
            }
            startActivity(detailIntent)
        }
        binding.rv.adapter = adapter
    }

    companion object {
        @JvmStatic
        fun stringDecrypt(hex: String, seed: Int): String {
            return try {
                val len = hex.length / 2
                val bytes = hex.toCharArray()
                val bytes2 = ByteArray(len)
                for (i in 0..<len) {
                    bytes2[i] = ("".indexOf(bytes[i * 2]) shl 4 or "".indexOf(bytes[(i * 2) + 1])).toByte()
                }
                // With seed 53 (0x35) as used throughout this class, key = 0x35 xor 0x4c = 0x79,
                // which is 121.
                val key = seed xor 0x4c // 由传入参数算出的密钥
                var currentByte = bytes2[0].toInt() xor 0x47
                bytes2[0] = currentByte.toByte()
                for (i in 1..<len) {
                    currentByte = currentByte xor bytes2[i].toInt() xor key
                    bytes2[i] = currentByte.toByte()
                }
                String(bytes2, charset(""))
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }
}
