/*
 * Requests a short-video API entry chosen by an index passed in the launching intent, then hands
 * each link it finds in the response to a background LinkCheckTask. initActivity sets up the
 * system bars, the rounded cards and the RecyclerView with a ShortVideoAdapter over listmap, and
 * then calls initData. initData reads the chosen entry from FirstActivity.shortvideo_api, parses
 * two of its values as JSON string maps, and passes them to getVideoUrl along with the other
 * fields and an intent extra. getVideoUrl enqueues requests whose callbacks narrow the response by
 * markers, split it with a pattern and start one task per piece. The three decoding helpers share
 * one scheme: hex pairs become bytes, which are then undone by a running XOR chain.
 */
package com.app.cjrjk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.app.cjrjk.adapter.ShortVideoAdapter
import com.app.cjrjk.base.BaseActivity
import com.app.cjrjk.databinding.ActivityShortVideoBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.gyf.immersionbar.ImmersionBar
import util.HttpCallback
import utils.Utils
import java.util.concurrent.Executors
import java.util.regex.Pattern
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import http.HttpRequest
import task.DialogShowListener
import task.LinkCheckTask

class ShortVideoActivity : BaseActivity<ActivityShortVideoBinding>() {
    /**
     * Handed to ShortVideoAdapter in initActivity; this class never adds to it itself.
     */
    private val listmap = ArrayList<HashMap<String, Any>>()
    /**
     * Assigned in initActivity before initData runs, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var shortVideoAdapter: ShortVideoAdapter

    private fun getVideoUrl(
        api: String,
        method: String,
        headers: HashMap<String, String>,
        params: HashMap<String, String>,
        keyword: String?
    ) {
        // Both blocks test method against the same decoded value, so on a match both requests are
        // sent: one to api plus keyword, one to api alone.
        if (method == stringDecrypt("", 126)) {
            val request = HttpRequest()
            request.headers = headers
            request.params = params
            // If keyword is null, the string template inserts the text null.
            request.url = "$api$keyword"
            request.build().enqueue(object : HttpCallback(1) {
                @SuppressLint("SimpleDateFormat")
                override fun onSuccess(id: Int, responseMsg: Any) {
                    // The cast throws ClassCastException for a non-String response, and because it
                    // sits before the try block, that exception is not caught here.
                    val urlResponse: String = responseMsg as String
                    val dialog = MaterialAlertDialogBuilder(context)
                        .setPositiveButton(Utils.decode(""), null)
                        .setNegativeButton(Utils.decode(""), null).create()
                    dialog.setTitle("")
                    dialog.setMessage(urlResponse)
                    dialog.setOnShowListener(DialogShowListener(dialog, context, urlResponse))
                    dialog.show()
                    // The window exists only after show(), so the width is changed afterwards.
                    // Integer division truncates first: 1085 px gives 1085 / 10 * 9 = 972.
                    val attributes = dialog.window!!.attributes
                    attributes.width = context.resources.displayMetrics.widthPixels / 10 * 9
                    dialog.window!!.attributes = attributes
                    dialog.window!!.setWindowAnimations(R.style.DialogAnimation)

                    try {
                        // Without the start marker, the response only appears in the dialog and no
                        // task starts.
                        if (urlResponse.contains(decodeUrlText(""))) {
                            binding.rv.setVisibility(View.VISIBLE)
                                val urls =
                                    Utils.substringBetween(
                                        urlResponse,
                                        decodeUrlText(""),
                                        ""
                                    )
                                    // Pattern.split drops trailing empty strings, so a trailing
                                    // separator adds no task, but an empty leading piece still
                                    // becomes one.
                                    val array = Pattern.compile(decodeUrlText("")).split(urls)
                                    for (ele in array) {
                                        // Each piece runs off the main thread with this activity
                                        // passed in, and a new cached thread pool is made for
                                        // every piece.
                                        val runnable = LinkCheckTask(this@ShortVideoActivity, ele)
                                        val executor = Executors.newCachedThreadPool()
                                        executor.execute(runnable)
                                    }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Request failures are ignored, so no dialog appears and no task starts.
                override fun onError() {
                }

                // Decodes an obfuscated hex string with a rolling XOR key.
                fun decodeUrlText(s: String): String {
                    try {
                        // Two hex characters make one byte, so an odd final character is dropped;
                        // five characters give two bytes.
                        val length = s.length / 2
                        val chars = s.toCharArray()
                        val bytes = ByteArray(length)
                        for (index in 0 until length) {
                            val pos = index * 2
                            // The position of each character in the lookup string supplies four
                            // bits, and the first character of the pair is shifted into the high
                            // half.
                            val high = "".indexOf(chars[pos]) shl 4
                            bytes[index] = ("".indexOf(chars[pos + 1]) or high).toByte()
                        }
                        val key: Byte = 92
                        // Byte 0 is XORed with a fixed constant, and each later byte with the
                        // previous decoded byte and key, so every output depends on all bytes
                        // before it; last 0x41 and input 0x20 give 0x41 xor 0x20 xor 0x5C = 0x3D.
                        // Empty input makes bytes[0] throw, and the catch turns that into an empty
                        // result.
                        var last = (bytes[0].toInt() xor 0x62).toByte()
                        bytes[0] = last
                        for (index in 1 until length) {
                            last = (last.toInt() xor bytes[index].toInt() xor key.toInt()).toByte()
                            bytes[index] = last
                        }
                        // Any failure, including an unknown charset name, is printed and returns
                        // an empty string.
                        return String(bytes, charset(""))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return ""
                    }
                }
            })
        }
        // Unlike the first request, this one uses api without keyword and shows no dialog.
        if (method == stringDecrypt("", 126)) {
            val request = HttpRequest()
            request.headers = headers
            request.params = params
            request.url = "$api"
            request.build()
                .enqueue(object : HttpCallback(1) {
                    @SuppressLint("SimpleDateFormat")
                    override fun onSuccess(id: Int, responseMsg: Any) {
                        val urlResponse: String = responseMsg as String
                        try {
                            if (urlResponse.contains(decodeSegmentText(""))) {
                                binding.rv.setVisibility(View.VISIBLE)
                                val urls = Utils.substringBetween(
                                    urlResponse,
                                    decodeSegmentText(""),
                                    ""
                                )
                                // The split pattern is decoded on every response rather than
                                // stored.
                                val array = Pattern.compile(decodeSegmentText("")).split(urls)
                                for (ele in array) {
                                    val runnable =
                                        LinkCheckTask(this@ShortVideoActivity, ele)
                                    val executor = Executors.newCachedThreadPool()
                                    executor.execute(runnable)
                                }

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError() {
                    }

                    // Decodes an obfuscated hex string with a rolling XOR key.
                    fun decodeSegmentText(s: String): String {
                        try {
                            val length = s.length / 2
                            val chars = s.toCharArray()
                            val bytes = ByteArray(length)
                            for (index in 0 until length) {
                                val pos = index * 2
                                val high = "".indexOf(chars[pos]) shl 4
                                bytes[index] = ("".indexOf(chars[pos + 1]) or high).toByte()
                            }
                            // Same chain as decodeUrlText but with key 2 and first-byte constant
                            // 0x74; last 0x41 and input 0x20 give 0x41 xor 0x20 xor 0x02 = 0x63.
                            val key: Byte = 2
                            var last = (bytes[0].toInt() xor 0x74).toByte()
                            bytes[0] = last
                            for (index in 1 until length) {
                                last = (last.toInt() xor bytes[index].toInt() xor key.toInt()).toByte()
                                bytes[index] = last
                            }
                            return String(bytes, charset(""))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return ""
                        }
                    }
                })

        }
    }


    private fun initData() {
        // A missing extra defaults to 0, which selects the first entry of
        // FirstActivity.shortvideo_api.
        val position = intent.getIntExtra(stringDecrypt("", 126), 0)
        // Headers and params are parsed from JSON text into string maps. For params, a placeholder
        // is first replaced by an intent extra, so that text lands inside the JSON before parsing,
        // and a null extra inserts null. The casts hold because Gson builds a HashMap for that
        // TypeToken.
        getVideoUrl(
            FirstActivity.shortvideo_api.get(position).get(stringDecrypt("", 126))
                .toString(),
            FirstActivity.shortvideo_api.get(position).get(stringDecrypt("", 126))
                .toString(),
            Gson().fromJson<Any>(
                FirstActivity.shortvideo_api.get(position).get(stringDecrypt("", 126))
                    .toString(),
                object : TypeToken<HashMap<String, String>>() {}.type
            ) as HashMap<String, String>,
            Gson().fromJson<Any>(
                FirstActivity.shortvideo_api.get(position).get(stringDecrypt("", 126))
                    .toString().replace(
                    stringDecrypt("", 126),
                    "${intent.getStringExtra(stringDecrypt("", 126))}"
                ),
                object : TypeToken<HashMap<String, String>>() {}.type
            ) as HashMap<String, String>,
            intent.getStringExtra(stringDecrypt("", 126))
        )
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(true)
        immersionBar.statusBarColor(R.color.translara)
        immersionBar.navigationBarColor(R.color.white)
        immersionBar.statusBarDarkFont(false)
        immersionBar.navigationBarDarkIcon(resources.configuration.uiMode != 33)
        // init() applies the settings above, so they must all be set before it is called.
        immersionBar.init()
        binding.back.setOnClickListener {
            onBackPressed()
        }


        // cardOne gets 18 for its first two corner arguments and 0 for the last two, while cardTwo
        // gets 24 for all four.
        Utils.setCorners(
            context,
            binding.cardOne,
            18,
            18,
            0,
            0
        )
        Utils.setCorners(
            context,
            binding.cardTwo,
            24,
            24,
            24,
            24
        )

        // A cache of 9999 keeps almost every item view attached to the RecyclerView instead of
        // sending it to the recycled pool.
        binding.rv.setItemViewCacheSize(9999)
        shortVideoAdapter = ShortVideoAdapter(listmap)
        // Item clicks go to an empty handler, so tapping a row does nothing.
        shortVideoAdapter.setOnItemClickListener { _, _, _ -> }
        val slide = SlideInUpAnimator()
        // Added items slide up over 200 ms.
        slide.setAddDuration(200)
        binding.rv.setItemAnimator(slide)
        binding.rv.adapter = shortVideoAdapter
        // Runs last because the response handlers touch binding.rv, which needs its adapter and
        // animator set first.
        initData()
    }

    companion object {
        // Decodes an obfuscated hex string with a rolling XOR key derived from the given seed.
        @JvmStatic
        fun stringDecrypt(s: String, i: Int): String {
            try {
                val length = s.length / 2
                val chars = s.toCharArray()
                val bytes = ByteArray(length)
                for (index in 0 until length) {
                    val pos = index * 2
                    val high = "".indexOf(chars[pos]) shl 4
                    bytes[index] = ("".indexOf(chars[pos + 1]) or high).toByte()
                }
                // The key is derived from i: with i = 126, 0x7E xor 0x77 = 0x09.
                val key = (i xor 0x77).toByte()
                // The first byte uses constant 0x21, and each later byte is XORed with the
                // previous decoded byte and key.
                var last = (bytes[0].toInt() xor 0x21).toByte()
                bytes[0] = last
                for (index in 1 until length) {
                    last = (last.toInt() xor bytes[index].toInt() xor key.toInt()).toByte()
                    bytes[index] = last
                }
                // A failed charset lookup or empty input lands in the catch and returns an empty
                // string.
                return String(bytes, charset(""))
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }
    }
}
