package com.app.cjrjk.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/** The wallpaper grid: pictures, as the other wallpaper list shows them. */
public class WallOneAdapter extends HcWallAdapter {
    public WallOneAdapter(ArrayList<HashMap<String, Object>> data) {
        super(data);
    }
}
