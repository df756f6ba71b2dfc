/*
 * Loads a paged list of sticker entries from a remote endpoint into a two-column staggered grid,
 * driven by a pull-to-refresh layout. lazyLoad calls autoRefresh, which fires the refresh listener
 * registered in onInitView, so refreshWall runs first: it resets the offset, fetches the first
 * page, parses the JSON array into maps and installs a new adapter and layout manager.
 * loadMoreWall then steps the offset by 100, fetches the next page, appends it to listmap and
 * tells the existing adapter which range was inserted. Both requests build their URL and header
 * from stringDecrypt results, the current offset and the keyword.
 */
package com.app.cjrjk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.adapter.StickerAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentWallBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import http.HttpRequest;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import listener.ItemClickHandler;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import util.HttpCallback;

public class StickerFragment extends BaseFragment<FragmentWallBinding> {

    private HashMap<String, Object> map = new HashMap<>();
    /**
     * Rows from every page loaded since the last refresh; replaced wholesale by refreshWall and
     * grown by loadMoreWall.
     */
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Only the most recently loaded page, kept so its size can give the inserted range.
     */
    private ArrayList<HashMap<String, Object>> listmap1 = new ArrayList<>();
    /**
     * Offset of the page being requested, in steps of 100 (0, 100, 200, ...); reset by refresh and
     * stepped back when a load-more request fails.
     */
    private int pageOffset = 0;
    /**
     * Appended as the last part of the request URL; with the no-argument constructor it is null,
     * which string concatenation writes as the text null.
     */
    private String keyword;

    public StickerFragment() {
        this(null);
    }

    public StickerFragment(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onInitView(Bundle bundle, FragmentWallBinding binding, FragmentActivity activity) {
        // Keeps up to 9999 scrolled-off item views cached instead of rebinding them.
        binding.rv.setItemViewCacheSize(9999);
        // Both listeners capture this binding, so the callbacks update the same RecyclerView and
        // refresh layout.
        binding.srl.setOnRefreshListener(refreshLayout -> refreshWall(binding, refreshLayout));
        binding.srl.setOnLoadMoreListener(refreshLayout -> loadMoreWall(binding, refreshLayout));
    }
    
    @Override
    public void lazyLoad() {
        // Shows the refresh header and fires the refresh listener, so the first page is fetched
        // through refreshWall when the fragment is first shown lazily.
        binding.srl.autoRefresh();
    }
    private void refreshWall(FragmentWallBinding binding,RefreshLayout refreshLayout){
                    // Starts again from the first page so a refresh discards earlier pages.
                    pageOffset = 0;
                    HttpRequest requestBean = new HttpRequest();
                    // URL is a decoded prefix, the offset, a decoded separator and the keyword;
                    // the first request carries offset 0.
                    requestBean.url = stringDecrypt("",2) + pageOffset + stringDecrypt("",2) + keyword;
                    requestBean.addHeader(stringDecrypt("",2), stringDecrypt("",2));
                    requestBean.build().enqueue(new HttpCallback(1) {
                        @Override
                        @SuppressLint("SimpleDateFormat")
                        public final void onSuccess(int id, Object result) {
                            try {
                                // Gson turns the response body into a list of string-keyed maps;
                                // on a syntax error listmap keeps its previous rows and the old
                                // grid stays.
                                listmap = new Gson().fromJson((String) result, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                }.getType());
                                TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());
                                BaseAdapter baseAdapter1 = new StickerAdapter(listmap);
                                baseAdapter1.setOnItemClickListener(new ItemClickHandler(0));
                                // Two vertical columns; GAP_HANDLING_NONE stops the layout manager
                                // from moving items between spans to close gaps.
                                StaggeredGridLayoutManager layoutManager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                layoutManager1.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                                // Removes listeners from earlier refreshes so repeated refreshes
                                // do not stack scroll listeners.
                                binding.rv.clearOnScrollListeners();
                                binding.rv.addOnScrollListener(new StaggeredScrollListener(layoutManager1));
                                binding.rv.setLayoutManager(layoutManager1);
                                binding.rv.setItemAnimator(new DefaultItemAnimator());
                                binding.rv.setAdapter(baseAdapter1);
                                // Ends the refresh animation as a success only after the new
                                // adapter is attached.
                                binding.srl.finishRefresh(true);
                            } catch (JsonSyntaxException | NullPointerException e){
                                e.printStackTrace();
                                // Malformed or null data ends the refresh as a failure without
                                // touching the current adapter.
                                binding.srl.finishRefresh(false);
                            }
                        }

                        @Override
                        public final void onError() {
                            // Request failure only ends the refresh; the offset is already 0, so
                            // the next refresh repeats the same request.
                            binding.srl.finishRefresh(false);
                        }
                    });
    }

    private void loadMoreWall(FragmentWallBinding binding,RefreshLayout refreshLayout){
                      // Next page, 100 entries further
                      pageOffset += 100;
                      HttpRequest requestBean = new HttpRequest();
                      // Same URL form as refreshWall with the advanced offset, e.g. 100 for the
                      // second page.
                      requestBean.url = stringDecrypt("",2) + pageOffset + stringDecrypt("",2) + keyword;
                      requestBean.addHeader(stringDecrypt("",2), stringDecrypt("",2));
                      requestBean.build().enqueue(new HttpCallback(1) {
                          @Override
                          public final void onSuccess(int id, Object result) {
                              try {
                                  listmap1 = new Gson().fromJson((String) result, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                  }.getType());
                                  TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());
                                  // Appends to the list the refresh handed to the adapter.
                                  listmap.addAll(listmap1);
                                  // Start of the inserted range is the new total minus the page
                                  // size: after 100 rows plus a page of 100, it notifies positions
                                  // 100 to 199.
                                  Objects.requireNonNull(binding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - listmap1.size(), listmap1.size());
                                  binding.srl.finishLoadMore(true);
                              } catch (JsonSyntaxException | NullPointerException e) {
                                  e.printStackTrace();
                                  binding.srl.finishLoadMore(false);
                              }
                          }

                          @Override
                          public final void onError() {
                              // Undoes the step so the next load-more asks for the same page
                              // again, e.g. 200 back to 100.
                              pageOffset -= 100;
                              binding.srl.finishLoadMore(false);
                          }
                      });
    }

/** Decodes an encoded string constant. */
public static String stringDecrypt(String str, int i) {
        try {
             // Each output byte is built from two input characters; an odd trailing character is
             // ignored.
             int stringLength = str.length() / 2;
             char[] charArray = str.toCharArray();
             byte[] bytes = new byte[stringLength];
             for (int index = 0; index < stringLength; index++) {
                 int charIndex = index * 2;
                 // High nibble comes from the first character's position in the lookup string, low
                 // nibble from the second's.
                 bytes[index] = (byte) ((((byte) ("".indexOf(charArray[charIndex]) << 4)) | ((byte) "".indexOf(charArray[charIndex + 1]))));
             }
             // The key depends on the caller's argument XORed with a per-class constant.
             byte key = (byte) (i ^ 10);
             byte previous = (byte) (bytes[0] ^ 15);
             bytes[0] = previous;
             for (int index = 1; index < stringLength; index++) {
                 // Each byte is XORed with the previous decoded byte and the key, so bytes must be
                 // decoded in order from the start.
                 previous = (byte) (previous ^ bytes[index] ^ key);
                 bytes[index] = previous;
             }
             // Any failure, including a bad charset name or an index error, is logged and an empty
             // string is returned.
             return new String(bytes, "");
        } catch (Exception e) {
             e.printStackTrace();
             return "";
        }
}
}
