package com.car.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
