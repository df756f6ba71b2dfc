package com.app.cjrjk;

import java.util.HashMap;

import typeinfo.GenericType;

public final class MapTypeToken extends GenericType<HashMap<String, Object>> {
}
