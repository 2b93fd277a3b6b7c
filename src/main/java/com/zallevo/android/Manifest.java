package com.zallevo.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zallevo.android.permission.C2D_MESSAGE";
    }
}
