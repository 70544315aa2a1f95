package com.melsanor.example.chayicha_ent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
