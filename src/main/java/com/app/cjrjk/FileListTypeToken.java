package com.app.cjrjk;

import java.util.ArrayList;
import java.util.HashMap;

import typeinfo.GenericType;

public final class FileListTypeToken extends GenericType<ArrayList<HashMap<String, Object>>> {
}
