package com.app.cjrjk;

public final class R$layout {
}
