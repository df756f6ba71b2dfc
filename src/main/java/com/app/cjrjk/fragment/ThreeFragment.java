/*
 * Shows a header, a list of entries taken from FirstActivity.inform and an embedded AgentWeb view.
 * onInitView fills the header from FirstActivity.config, rounds the cards, wires the share icon
 * and creates the web view; lazyLoad later builds the list adapter. A tapped entry opens either
 * BrowserActivity or a system intent for its link, depending on one field of its map, and the
 * share icon sends a config value through a chooser. Every map key and intent string comes from
 * stringDecrypt.
 */
package com.app.cjrjk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.app.cjrjk.BrowserActivity;
import com.app.cjrjk.FirstActivity;
import com.app.cjrjk.adapter.InformListAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentThreeBinding;
import com.just.agentweb.AgentWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.Utils;

public class ThreeFragment extends BaseFragment<FragmentThreeBinding> {

    /**
     * Created in onInitView with its view filling binding.web.
     */
    public AgentWeb mAgentWeb;

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public void lazyLoad() {
        try {
             TransitionManager.beginDelayedTransition(binding.getRoot(), new AutoTransition());
             // Adapter reads the shared static list; any exception here is logged and the list
             // stays without an adapter.
             BaseAdapter baseAdapter = new InformListAdapter(FirstActivity.inform);
             baseAdapter.setOnItemClickListener((view, map, position) -> handleItemClick(view, map, position));
             binding.rv.setAdapter(baseAdapter);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    @Override
    public void onInitView(Bundle bundle, FragmentThreeBinding binding, FragmentActivity activity) {
        // String.valueOf turns a missing config key into the text null rather than failing.
        binding.title.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 86))));
        binding.subtitle.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 86))));
        Utils.setCorners(context, binding.cardOne, 12, 12, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);
        binding.iconCard.setOnClickListener(view -> handleShareClick(view));
        // AgentWeb is attached to this fragment and placed inside binding.web with match-parent
        // size before loading.
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(binding.web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).createAgentWeb().ready().go(null);
    }


private void handleItemClick(View view, HashMap map, int position) {
        // Either open the entry in the in-app browser or hand its link to the system
        if (String.valueOf(map.get(stringDecrypt("", 86))).equals(stringDecrypt("", 86))) {
             Intent intent = new Intent(view.getContext(), BrowserActivity.class);
             // BrowserActivity receives two values from the tapped entry as string extras.
             intent.putExtra(stringDecrypt("", 86), String.valueOf(map.get(stringDecrypt("", 86))));
             intent.putExtra(stringDecrypt("", 86), String.valueOf(map.get(stringDecrypt("", 86))));
             startActivity(intent);
        } else {
             // startActivity throws when no app can handle the intent, so the external path is
             // wrapped and failures are only logged.
             try {
                 // The link from the entry's map is parsed as the intent data.
                 Uri uri = Uri.parse(String.valueOf(map.get(stringDecrypt("", 86))));
                 Intent intent2 = new Intent();
                 intent2.setAction(stringDecrypt("", 86));
                 intent2.setData(uri);
                 startActivity(intent2);
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
    }

    private void handleShareClick(View view) {
             Intent intent = new Intent();
             intent.setAction(stringDecrypt("", 86));
             // The shared text is a config value from FirstActivity.
             intent.putExtra(stringDecrypt("", 86), String.valueOf(FirstActivity.config.get(stringDecrypt("", 86))));
             intent.setType(stringDecrypt("", 86));
             // A chooser lets the user pick the target app, with a decoded title.
             startActivity(Intent.createChooser(intent, stringDecrypt("", 86)));
    }


/** Decodes an encoded string constant. */
public static String stringDecrypt(String str, int i) {
        try {
             int stringLength = str.length() / 2;
             char[] charArray = str.toCharArray();
             byte[] bytes = new byte[stringLength];
             for (int index = 0; index < stringLength; index++) {
                 int charIndex = index * 2;
                 bytes[index] = (byte) ((((byte) ("".indexOf(charArray[charIndex]) << 4)) | ((byte) "".indexOf(charArray[charIndex + 1]))));
             }
             // Same decoding as in StickerFragment, with this class's own key constant and
             // first-byte constant.
             byte key = (byte) (i ^ 124);
             byte previous = (byte) (bytes[0] ^ 38);
             bytes[0] = previous;
             for (int index = 1; index < stringLength; index++) {
                 // Chained XOR, so each byte depends on all before it.
                 previous = (byte) (previous ^ bytes[index] ^ key);
                 bytes[index] = previous;
             }
             return new String(bytes, "");
        } catch (Exception e) {
             e.printStackTrace();
             return "";
        }
}
}
