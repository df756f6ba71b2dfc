/*
 * Gson type token that reads a JSON object as HashMap<String, Object>.
 */
package com.app.cjrjk.fragment;

import java.util.HashMap;

public final class MapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, Object>> {}
