/*
 * Another capture of the list-of-maps type, letting Gson rebuild that nested structure.
 */
package com.app.cjrjk;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

public final class MapListTypeToken extends TypeToken<ArrayList<HashMap<String, Object>>> {
}
