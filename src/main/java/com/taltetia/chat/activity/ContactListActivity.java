/*
 * Contact list screen that sets its title and places a new ContactListFragment into the
 * root_contact_list container in initWidget.
 */
package com.taltetia.chat.activity;

import android.os.Bundle;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.chat.fragment.ContactListFragment;

/**
 * 通迅录
 */
public class ContactListActivity extends FbBaseActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contact_list;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("通讯录");
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        ContactListFragment contactListFragment = new ContactListFragment();
        // Adds a fresh fragment each time initWidget runs; the transaction is committed
        // asynchronously.
        getSupportFragmentManager().beginTransaction().add(R.id.root_contact_list, contactListFragment).show(contactListFragment).commit();
    }
}
