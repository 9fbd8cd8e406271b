// Stand-in for the Megvii (Face++) ID-card quality SDK: com.megvii.idcardquality
// .IDCardQualityLicenseManager. No licence is ever granted (see licensemanager.Manager), so the
// check always refuses.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    private final Context context;

    public IDCardQualityLicenseManager(Context context) {
        this.context = context;
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
