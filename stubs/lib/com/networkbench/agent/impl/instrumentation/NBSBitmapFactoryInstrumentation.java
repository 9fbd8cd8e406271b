// Stand-in for the Tingyun (networkbench) agent's NBSBitmapFactoryInstrumentation: each call does
// what the BitmapFactory call it wraps does.
package com.networkbench.agent.impl.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class NBSBitmapFactoryInstrumentation {

    private NBSBitmapFactoryInstrumentation() {
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        return BitmapFactory.decodeFile(pathName, opts);
    }
}
