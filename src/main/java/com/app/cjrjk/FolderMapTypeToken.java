package com.app.cjrjk;

import java.util.HashMap;

import typeinfo.GenericType;

public final class FolderMapTypeToken extends GenericType<HashMap<String, Object>> {
}
