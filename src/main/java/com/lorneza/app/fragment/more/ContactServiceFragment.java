/*
 * Shows a contact-service screen with two tappable rows: one starts another installed app at its
 * launcher activity, and the other opens the phone dialer with a number taken from string
 * resources. The rows are looked up and wired only in initViews, which onActivityCreated calls
 * before initData; findViews and initData do nothing here.
 */
package com.lorneza.app.fragment.more;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * 联系客服
 */

public class ContactServiceFragment extends BaseContentFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_contact_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void findViews(View view) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.mine_contacts);
        // The row is fetched by id from the inflated layout and needs no stored field, because
        // nothing else touches it later.
        findViewById(R.id.layout_contact_service_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The package and activity class name the target explicitly. Together with
                // ACTION_MAIN and CATEGORY_LAUNCHER, this opens that app the way its home-screen
                // icon would.
                ComponentName cpn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the other app in its own task rather than on top of this
                // activity's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cpn);
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.layout_contact_service_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent();
                // ACTION_DIAL only fills in the dialer, and the user still presses call, so no
                // call permission is needed.
                localIntent.setAction(Intent.ACTION_DIAL);
                // The "tel:" scheme makes the dialer treat the resource string as the number to
                // show.
                localIntent.setData(Uri.parse("tel:" + getString(R.string.contact_service_phone)));
                startActivity(localIntent);
            }
        });
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Null leaves the base class with no fragment to navigate up to from this screen.
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }
}
