// Stand-in for the Megvii (Face++) licence manager SDK: com.megvii.licensemanager.Manager, which
// fetches licences from Megvii's licence server. That server is not part of this build, so no
// licence is ever granted and the registered managers keep none.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

public class Manager {
    private static final String TAG = "Manager";
    private final Context context;
    private final List<ILicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    public void takeLicenseFromNetwork(String uuid) {
        Log.w(TAG, "no licence server: " + licenseManagers.size() + " licence(s) not granted");
    }
}
