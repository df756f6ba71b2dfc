package com.app.cjrjk.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/** The second wallpaper grid: pictures, as the other wallpaper list shows them. */
public class WallTwoAdapter extends HcWallAdapter {
    public WallTwoAdapter(ArrayList<HashMap<String, Object>> data) {
        super(data);
    }
}
