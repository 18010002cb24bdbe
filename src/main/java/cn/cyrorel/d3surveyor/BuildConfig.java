package cn.cyrorel.d3surveyor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
