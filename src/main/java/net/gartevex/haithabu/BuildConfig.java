package net.gartevex.haithabu;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
