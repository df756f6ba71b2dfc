package com.app.cjrjk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.app.cjrjk.adapter.ShortVideoAdapter
import com.app.cjrjk.base.BaseActivity
import com.app.cjrjk.databinding.ActivityAtlasBinding
import com.gyf.immersionbar.ImmersionBar
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator
import java.nio.charset.Charset
import java.util.concurrent.Executors
import com.google.gson.Gson
import listener.FabClickListener
import com.google.gson.reflect.TypeToken
import http.HttpRequest
import task.LinkCheckTask
import util.HttpCallback
import utils.Utils

class AtlasActivity : BaseActivity<ActivityAtlasBinding>() {
	
	@JvmField
	var listmap = ArrayList<HashMap<String, Any>>()
	lateinit var shortVideoAdapter: ShortVideoAdapter;
	override fun initActivity(bundle: Bundle?) {
		// 沉浸式状态栏设置
		val mStatusBarConfig = ImmersionBar.with(this)
		mStatusBarConfig.fitsSystemWindows(true)
		mStatusBarConfig.statusBarColor(R.color.transparent)
		mStatusBarConfig.navigationBarColor(R.color.white)
		mStatusBarConfig.statusBarDarkFont(false)
		mStatusBarConfig.navigationBarDarkIcon( (resources.configuration.uiMode != 33) )
		mStatusBarConfig.init()
		binding.back.setOnClickListener { onBackClick(it) }
		Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0);
		Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);
		binding.rv.setItemViewCacheSize(9999);
		shortVideoAdapter= ShortVideoAdapter(listmap);
		shortVideoAdapter.setOnItemClickListener { view, item, position -> onItemClick(view, item, position) };
		var animator  = SlideInUpAnimator()
		animator.setAddDuration(200L)
		
		
		
		binding.rv.setItemAnimator(animator);
		binding.rv.adapter = shortVideoAdapter;
		initData()
	}
	
	
	private fun getVideoUrl(api_url: String, requestType: String, headers: HashMap<String, String>?, params: HashMap<String, String>?, body: String?)
	{
		if (requestType.equals(stringDecrypt("", 56))){
			HttpRequest().apply {
				this.headers = headers
				this.params = params
				url = "$api_url$body";
			}.build().enqueue(object : HttpCallback(1) {
				@SuppressLint("SimpleDateFormat")
				override fun onSuccess(id: Int, data: Any?) {
					// 在此接口处理请求结果
					val response = data as String?
					try {
						if (response!!.contains(stringDecrypt(""))) {
							TransitionManager.beginDelayedTransition(
								binding.root,
								Slide(Gravity.BOTTOM).setDuration(400)
							)
							binding.rv.setVisibility(View.VISIBLE);
							binding.fab.setVisibility(View.VISIBLE);
							stringDecrypt("").toPattern().split(Utils.substringBetween(response, stringDecrypt(""), "")).forEach {
								Executors.newCachedThreadPool().execute(LinkCheckTask(this@AtlasActivity,it))
							}
							binding.fab.setOnClickListener(FabClickListener(this@AtlasActivity))
						}
					}catch (e:Exception){
						e.printStackTrace()
					}
				}
				/**
				 * 字符解密
				 */
				private fun stringDecrypt(value: String): String {
					try {
						val length = value.length / 2
						val chars = value.toCharArray()
						val bytes = ByteArray(length)
						for (i in 0 until length) {
							val index = i * 2
							bytes[i] = (("".indexOf(chars[index]) shl 4) or "".indexOf(chars[index + 1])).toByte()
						}
						val k: Byte = 2
						var last = (bytes[0].toInt() xor 0x4d).toByte()
						bytes[0] = last
						for (i in 1 until length) {
							last = (last.toInt() xor bytes[i].toInt() xor k.toInt()).toByte()
							bytes[i] = last
						}
						return kotlin.text.String(bytes, Charset.forName(""))
					} catch (e: Exception) {
						e.printStackTrace()
						return ""
					}
				}
				override fun onError() {
					// 完成后回调
				}
			})
		}
		if (requestType.equals(stringDecrypt("", 56))){
			HttpRequest().apply {
				this.headers = headers
				this.params = params
				url = api_url;
			}.build().enqueue(object : HttpCallback(1) {
				@SuppressLint("SimpleDateFormat")
				override fun onSuccess(id: Int, data: Any?) {
					// 在此接口处理请求结果
					val response = data as String?
					try {
						if (response!!.contains(stringDecrypt(""))) {
							TransitionManager.beginDelayedTransition(
								binding.root,
								Slide(Gravity.BOTTOM).setDuration(400)
							)
							binding.rv.setVisibility(View.VISIBLE);
							binding.fab.setVisibility(View.VISIBLE);
							stringDecrypt("").toPattern().split(Utils.substringBetween(response, stringDecrypt(""), "")).forEach {
								Executors.newCachedThreadPool().execute(LinkCheckTask(this@AtlasActivity,it))
							}
							binding.fab.setOnClickListener(FabClickListener(this@AtlasActivity))
						}
					}catch (e:Exception){
						e.printStackTrace()
					}
				}
				/**
				 * 字符解密
				 */
				private fun stringDecrypt(value: String): String {
					try {
						val length = value.length / 2
						val chars = value.toCharArray()
						val bytes = ByteArray(length)
						for (i in 0 until length) {
							val index = i * 2
							bytes[i] = (("".indexOf(chars[index]) shl 4) or "".indexOf(chars[index + 1])).toByte()
						}
						val k: Byte = 4
						var last = (bytes[0].toInt() xor 0x43).toByte()
						bytes[0] = last
						for (i in 1 until length) {
							last = (last.toInt() xor bytes[i].toInt() xor k.toInt()).toByte()
							bytes[i] = last
						}
						return kotlin.text.String(bytes, Charset.forName(""))
					} catch (e: Exception) {
						e.printStackTrace()
						return ""
					}
				}
				override fun onError() {
					// 完成后回调
				}
			})
		}
	}
	
	
	private fun onBackClick(v: View?) {
		onBackPressed()
	}
	
	private fun onItemClick(view: View?, item: HashMap<String,Any>?, position: Int) {
	}
	
	private fun initData() {
		getVideoUrl(
			FirstActivity.atlas_api.get(intent.getIntExtra(stringDecrypt("", 56),0)).get(stringDecrypt("", 56)).toString(),
			FirstActivity.atlas_api.get(intent.getIntExtra(stringDecrypt("", 56),0)).get(stringDecrypt("", 56)).toString(),
			
			Gson().fromJson<Any>(
				FirstActivity.atlas_api.get(intent.getIntExtra(stringDecrypt("", 56),0)).get(stringDecrypt("", 56)).toString(),
				object :
					TypeToken<HashMap<String, String>?>() {}.type) as HashMap<String, String>?,
			
			Gson().fromJson<Any>(FirstActivity.atlas_api.get(intent.getIntExtra(stringDecrypt("", 56),0)).get(stringDecrypt("", 56)).toString().replace(stringDecrypt("", 56),"${intent.getStringExtra(stringDecrypt("", 56))}"),
				object :
					TypeToken<HashMap<String, String>?>() {}.type) as HashMap<String, String>?,
			intent.getStringExtra(stringDecrypt("", 56))
		)
	}
	
	
	companion object {
		/**
		 * 字符解密
		 */
		@JvmStatic
		fun stringDecrypt(value: String, k1: Int): String {
			try {
				val length = value.length / 2
				val chars = value.toCharArray()
				val bytes = ByteArray(length)
				for (i in 0 until length) {
					val index = i * 2
					bytes[i] = (("".indexOf(chars[index]) shl 4) or "".indexOf(chars[index + 1])).toByte()
				}
				val k: Byte = (k1 xor 0x75).toByte()
				var last = (bytes[0].toInt() xor 0xc).toByte()
				bytes[0] = last
				for (i in 1 until length) {
					last = (last.toInt() xor bytes[i].toInt() xor k.toInt()).toByte()
					bytes[i] = last
				}
				return kotlin.text.String(bytes, Charset.forName(""))
			} catch (e: Exception) {
				e.printStackTrace()
				return ""
			}
		}
	}
	
}
