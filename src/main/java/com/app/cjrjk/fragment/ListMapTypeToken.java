/*
 * Gson type token that reads a JSON array of objects as ArrayList<HashMap<String, Object>>.
 */
package com.app.cjrjk.fragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class ListMapTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, Object>>> {}
